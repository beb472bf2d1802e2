/*
 * Stand-in for CDT's managed build, which is not served; not part of the plug-in.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A build configuration of a project type.
 */
public interface IConfiguration {
}
