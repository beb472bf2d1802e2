/*
 * Stand-in for CDT's managed build, which is not served; not part of the plug-in.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A project type of an installed toolchain.
 */
public interface IProjectType {

	/** @return the configuration with the id, or null */
	IConfiguration getConfiguration(String aId);
}
