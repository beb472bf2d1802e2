/*
 * Tests PExPageValidation on the Host's IDE, reading its results from the static fields
 * sdkManifest and sdkInCombo. Because those fields are static they persist from one test to the
 * next, so the test that sets sdkInCombo by hand sets it back to null at its end. The tests cover
 * validating an SDK folder, validating an environment variable, choosing in the SDK combo and an
 * SDK folder that differs from the combo's choice.
 */
package com.lorridor.wizard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement;
import com.lorridor.core.ide.wizard.ui.WizardUI;
import com.lorridor.core.kpsdk.preferences.PEProjectExtenderSDK;
import com.lorridor.wizard.example.WizardExample;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PExPageValidationTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * No board is selected.
	 */
	private final WizardUI wizard = Host.wizard(Host.PROCESSOR, "");
	private final PExPageValidation validation = new PExPageValidation();

	@Test
	public void validateImportedFileLoadsTheSdkAndNotifiesTheFolderFieldOnce() {
		// The folder is validated twice, the second time with a board, yet the folder field must
		// be reported modified only once.
		validation.setContext(wizard, new Object[0]);
		assertNull(validation.validateImportedFile(Host.SDK, new Object[] {Host.PROCESSOR, ""}));
		assertEquals("1.3.0", PExPageValidation.sdkManifest.getSdkBuildVersionValue());
		assertNull(validation.validateImportedFile(Host.SDK, new Object[] {Host.PROCESSOR, "FRDM-K64F"}));
		assertEquals(List.of(WizardExample.FOLDER_UI_ID), wizard.getModifiedFields());
	}

	@Test
	public void validateEditTextLoadsTheSdkOfTheVariable() {
		// Expects the environment variable KSDK_EXAMPLE_ROOT to name the sample SDK folder, whose
		// manifest is then loaded and whose field is marked modified.
		assertNull(validation.validateEditText("KSDK_EXAMPLE_ROOT", new ArrayList<>(List.of(Host.PROCESSOR, "FRDM_K64F")), wizard));
		assertEquals(Host.SDK.getPath(), PExPageValidation.sdkManifest.getSdkRootDirectory());
		assertEquals(List.of(WizardExample.ENV_VAR_UI_ID), wizard.getModifiedFields());
	}

	@Test
	public void unknownVariableIsAnError() {
		// An undefined variable gives an error naming it and leaves no SDK loaded.
		assertEquals("ERROR__The environment variable NO_SUCH_SDK_VARIABLE is not defined.",
				validation.validateEditText("NO_SUCH_SDK_VARIABLE", new ArrayList<>(), wizard));
		assertNull(PExPageValidation.sdkManifest);
	}

	@Test
	public void selectingAnSdkChoiceFillsTheFolderAndNoneClearsTheSdk() throws Exception {
		// With the sample SDK as the only update site, choice 0 of the combo is that SDK.
		Host.updateSites(Host.SDK);
		Combo theCombo = combo();
		theCombo.select(0);
		validation.performSelectionChangedAction(theCombo, WizardExample.SDK_COMBO_ID, wizard);
		assertEquals(Host.SDK.getPath(), wizard.getEditFieldText(WizardExample.FOLDER_UI_ID));
		assertEquals(Host.SDK.getPath(), PExPageValidation.sdkInCombo.getSdkRootDirectory());

		// sdkManifest is set by hand so that the "None" choice can be seen clearing both fields.
		PExPageValidation.sdkManifest = PExPageValidation.sdkInCombo;
		// setItems replaces every item, leaving "None" alone at index 0.
		theCombo.setItems("None");
		theCombo.select(0);
		validation.performSelectionChangedAction(theCombo, WizardExample.SDK_COMBO_ID, wizard);
		assertNull(PExPageValidation.sdkManifest);
		assertNull(PExPageValidation.sdkInCombo);
	}

	@Test
	public void sdkChosenInTheComboMustMatchTheValidatedOne() throws Exception {
		// A 1.4.0 SDK with the same device is put in the combo, so validating the 1.3.0 folder
		// must report the mismatch.
		File theOther = Host.sdk(temp.newFolder("KSDK_1.4.0"), "1.4.0", "1.2", "<device name=\"MK64F12\" full_name=\"MK64FN1M0VLL12\"/>");
		PExPageValidation.sdkInCombo = PEProjectExtenderSDK.manifestLoad(theOther.getPath());
		assertEquals("ERROR__The SDK 1.3.0 differs from the SDK 1.4.0 selected in the list.",
				validation.validateImportedFile(Host.SDK, new Object[] {Host.PROCESSOR, ""}));
		// Resets the static field so later tests do not see this SDK.
		PExPageValidation.sdkInCombo = null;
	}

	private Combo combo() throws Exception {
		// Builds the combo the way the example does, from the provider's current choices.
		ArrayList<UIElement.ElementChoice> theChoices = new SdkRepositoryComboProvider().getElementChoices(wizard, new ArrayList<>());
		return wizard.createComboBox(Host.shell(), WizardExample.SDK_COMBO_ID, new UIElement(theChoices));
	}
}
