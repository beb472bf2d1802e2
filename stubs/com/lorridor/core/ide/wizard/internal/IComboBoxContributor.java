/*
 * Stand-in for the IDE's new-project wizard; not part of the plug-in.
 */
package com.lorridor.core.ide.wizard.internal;

import com.lorridor.core.ide.wizard.ui.WizardUI;

import org.eclipse.swt.widgets.Combo;

/**
 * Acts on a new selection in a combo box.
 */
public interface IComboBoxContributor {

	void performSelectionChangedAction(Combo combo, String ID, WizardUI wizard);
}
