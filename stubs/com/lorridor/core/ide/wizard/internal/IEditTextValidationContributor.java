/*
 * Stand-in for the IDE's new-project wizard; not part of the plug-in.
 */
package com.lorridor.core.ide.wizard.internal;

import com.lorridor.core.ide.wizard.ui.WizardUI;

import java.util.ArrayList;

/**
 * Validates the text of an edit field.
 */
public interface IEditTextValidationContributor {

	String validateEditText(String editText, ArrayList<String> data, WizardUI wizard);
}
