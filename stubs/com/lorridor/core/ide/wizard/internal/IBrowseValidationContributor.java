/*
 * Stand-in for the IDE's new-project wizard; not part of the plug-in.
 */
package com.lorridor.core.ide.wizard.internal;

import com.lorridor.core.ide.wizard.ui.WizardUI;

import java.io.File;

/**
 * Validates the file or folder chosen in a browse field.
 */
public interface IBrowseValidationContributor {

	String validateImportedFile(File file, Object[] args);

	void setContext(WizardUI wizardUI, Object[] uiData);
}
