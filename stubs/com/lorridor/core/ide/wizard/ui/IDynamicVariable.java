/*
 * Stand-in for the IDE's new-project wizard; not part of the plug-in.
 */
package com.lorridor.core.ide.wizard.ui;

import org.eclipse.core.resources.IResource;

/**
 * A wizard variable whose value is computed by a plug-in.
 */
public interface IDynamicVariable {

	String resolveDynamicVariable(String variable, IResource project, WizardUI wizardUI);
}
