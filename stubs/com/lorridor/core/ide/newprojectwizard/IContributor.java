/*
 * Stand-in for the IDE's new-project wizard; not part of the plug-in.
 */
package com.lorridor.core.ide.newprojectwizard;

import com.lorridor.core.ide.wizard.ui.WizardUI;

import org.eclipse.core.resources.IProject;

/**
 * Called by the new-project wizard once the project exists.
 */
public interface IContributor {

	void projectWasCreated(IProject project, WizardUI wizardUI, WizardInfo info);
}
