/*
 * Stand-in for the IDE's new-project wizard; not part of the plug-in.
 */
package com.lorridor.core.ide.wizard.ui;

/**
 * Tells where the wizard finds the XML files of a name.
 */
public interface IExternalElementsLocation {

	String[] getExternalPaths(String aName);
}
