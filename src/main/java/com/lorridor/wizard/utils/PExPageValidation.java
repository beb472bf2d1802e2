/*
 * Validates the SDK location a user gives on the wizard page, either as a browsed folder or as the
 * name of an environment variable, against the chosen processor or board and against the SDK
 * picked in a combo box. Both validation paths first clear the static sdkManifest and refill it
 * only when a manifest loads, so classes such as SdkCompilerDynamicCondition always read the SDK
 * of the latest validation. Results are null when valid, or a message starting with the ERROR or
 * WARNING prefix from KsdkValidation. The combo handler records its SDK in sdkInCombo and copies
 * its root into the folder field, so later validations compare the two SDKs. The static
 * prevSdkFile is shared by both paths and tells when the path actually changed.
 */
package com.lorridor.wizard.utils;

import com.lorridor.core.ide.wizard.internal.IBrowseValidationContributor;
import com.lorridor.core.ide.wizard.internal.IComboBoxContributor;
import com.lorridor.core.ide.wizard.internal.IEditTextValidationContributor;
import com.lorridor.core.ide.wizard.ui.PageInfo;
import com.lorridor.core.ide.wizard.ui.WizardUI;
import com.lorridor.core.kpsdk.preferences.PEProjectExtenderSDK;
import com.lorridor.core.kpsdk.preferences.descriptors.SdkManifestDescriptor;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;
import com.lorridor.utils.text.UtilsText;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Combo;

/**
 * Validation class to validate user editable fields on PEx Project Page.
 */
public class PExPageValidation implements IBrowseValidationContributor, IEditTextValidationContributor, IComboBoxContributor {

    /**
     * ID of "import KSDK folder" UI element.
     */
    private static final String FOLDER_UI_ID = "com.lorridor.wizard.kpsdk.folder";

    /**
     * ID of "KPSDK Root" env variable UI element.
     */
    private static final String ENV_VAR_UI_ID = "com.lorridor.wizard.kpsdk.variable";

    /**
     * KSDK which is selected by user. This object has to be filled after successful KSDK validation.
     */
    public static @Nullable SdkManifestDescriptor sdkManifest = null;

    /**
     * WizardUI for selected editable UI element, can be notified and evolve etc.
     */
    private @Nullable WizardUI wizardUIRef;

    /**
     * KSDK which is selected in combo. This object has to be filled after every SDK select in combo.
     */
    static @Nullable SdkManifestDescriptor sdkInCombo;


    /**
     * Resets the static state left by an earlier wizard; with prevSdkFile null, the first
     * validated path always counts as a change.
     */
    public PExPageValidation() {
        sdkManifest = null;
        prevSdkFile = null;
    }

    @SuppressWarnings("null")
    public String validateImportedFile(File file, Object[] args) {
        // Pins the literal prefixes that the returned messages begin with to the KsdkValidation
        // constants.
        assert "ERROR__".equals(KsdkValidation.ERROR);
        assert "WARNING__".equals(KsdkValidation.WARNING);

        // Reads the field once so the null check and the notify call further down use the same
        // reference.
        final WizardUI theWizardUIRefLoc = wizardUIRef;

        // Cleared before any check, so a null file or a failed path check leaves no stale SDK for
        // other readers.
        sdkManifest = null;
        if (file == null) {
            return null;
        }

        String processorName = null;
        String boardName = null;
        // Processor is expected at index 0 and board at index 1; with empty args the processor
        // stays null and only the path is checked.
        if (args.length > 0) {
            processorName = args[0].toString();
            boardName = args[1].toString();
        }

        // The manifest is loaded only when the path is valid and a processor is known; if loading
        // returns null, no further check runs and the result stays null.
        String error = KsdkValidation.checkSdkPath(file);
        if ((null == error) && (null != processorName)) {
            sdkManifest = getSdkManifest(file);
            SdkManifestDescriptor sdkManifestLoc = sdkManifest;
            if (null != sdkManifestLoc) {
                // A non-empty board name takes precedence over the processor: the board is checked
                // against the manifest (skipped for manifest format 1.0 and 1.1 because of the
                // true flag), then the wizard's board support condition.
                if (!UtilsText.isEmpty(boardName)) {
                    assert (null != boardName);
                    error = KsdkValidation.validateBoardWithManifest(boardName, sdkManifestLoc, true);

                    if (null == error) {
                        // Relies on setContext having stored the wizard before this validation
                        // runs.
                        assert (null != wizardUIRef);
                        error = KsdkValidation.validateBoardPebsSdkVersion(boardName, sdkManifestLoc, wizardUIRef);
                    }
                } else {
                    error = KsdkValidation.validateProcessorWithManifest(processorName, sdkManifestLoc);
                }
                // The combo SDK is compared only after the board or processor passed; a different
                // build version becomes the error.
                if (null == error) {
                    final SdkManifestDescriptor sdkInComboLoc = sdkInCombo;
                    if (null != sdkInComboLoc) {
                        error = KsdkValidation.validateTwoSdks(sdkInComboLoc, sdkManifestLoc);
                    }
                }
            }
        }

        // The folder field is reported as modified only when the path differs from the last one,
        // so validating the same path again does not notify the wizard twice.
        if (null != theWizardUIRefLoc && !file.equals(prevSdkFile)) {
            prevSdkFile = file;
            theWizardUIRefLoc.editFieldModified(FOLDER_UI_ID);
        }
        // Recorded even when the wizard reference is null, so the next call compares against this
        // path.
        prevSdkFile = file;

        return error;
    }

    private static @Nullable SdkManifestDescriptor getSdkManifest(@NonNull File file) {
        return PEProjectExtenderSDK.manifestLoad(file.getAbsolutePath());
    }

    /**
     * Validates the name of an environment variable holding the SDK root; data carries the
     * processor at index 0 and the board at index 1.
     */
    @SuppressWarnings("null")
    public String validateEditText(String editText, ArrayList<String> data, WizardUI wizard) {
        assert "ERROR__".equals(KsdkValidation.ERROR);
        assert "WARNING__".equals(KsdkValidation.WARNING);

        String processorName = null;
        String boardName = null;
        sdkManifest = null;

        if (!data.isEmpty()) {
            processorName = data.get(0);
            boardName = data.get(1);
        }

        // A case-mismatch WARNING is also non-null, so it is returned as is and stops the manifest
        // load below.
        String error = KsdkValidation.checkSdkVariable(editText);
        if ((null == error) && (null != processorName)) {
            // The variable is known to be set here, because checkSdkVariable returns an error for
            // an unset one.
            final File file = new File(System.getenv(editText));
            sdkManifest = getSdkManifest(file);
            SdkManifestDescriptor sdkManifestLoc = sdkManifest;
            if (null != sdkManifestLoc) {
                if (!UtilsText.isEmpty(boardName)) {
                    assert (null != boardName);
                    error = KsdkValidation.validateBoardWithManifest(boardName, sdkManifestLoc, true);

                    if (null == error) {
                        error = KsdkValidation.validateBoardPebsSdkVersion(boardName, sdkManifestLoc, wizard);
                    }
                } else {
                    error = KsdkValidation.validateProcessorWithManifest(processorName, sdkManifestLoc);
                }
                if (null == error) {
                    final SdkManifestDescriptor sdkInComboLoc = sdkInCombo;
                    if (null != sdkInComboLoc) {
                        error = KsdkValidation.validateTwoSdks(sdkInComboLoc, sdkManifestLoc);
                    }
                    // Unlike the folder path, the variable field is reported as modified only
                    // after the board or processor passed, and through the wizard passed in, not
                    // the stored one.
                    if (wizard != null && !file.equals(prevSdkFile)) {
                        prevSdkFile = file;
                        wizard.editFieldModified(ENV_VAR_UI_ID);
                    }
                }
            }
            // Updated whenever a manifest load was attempted, even if a later check failed.
            prevSdkFile = file;
        }
        return error;
    }

    @SuppressWarnings("null")
    @Override
    public void setContext(WizardUI wizardUI, Object[] uiData) {
        // Stores the wizard used by validateImportedFile; the UI data is not used.
        wizardUIRef = wizardUI;
    }

    /**
     * Static, so the folder path and the variable path share one last-seen location across all
     * instances.
     */
    static File prevSdkFile = null;

    /**
     * Set while fields are rewritten below, so selection events raised by that rewrite are ignored
     * instead of recursing.
     */
    boolean lockedComboEvents = false;

    @Override
    public void performSelectionChangedAction(Combo combo, String ID, WizardUI wizard) {
        // Stays null for "None", for a name with no matching choice and for a choice that carries
        // no SDK.
        sdkInCombo = null;
        // "None" also drops the validated SDK, so conditions reading sdkManifest see no SDK.
        if ("None".equals(combo.getText())) {
            sdkManifest = null;
            return;
        }

        final PageInfo.UIElement theUI = wizard.getElementUpdate(ID);
        if (theUI == null) {
            return;
        }

        final ArrayList<PageInfo.UIElement.ElementChoice> theChoices = theUI.getElementChoices();
        if (theChoices == null) {
            return;
        }

        // Choices are matched by display name; only the first match is handled, then the loop
        // stops.
        for (PageInfo.UIElement.ElementChoice aChoice: theChoices) {
            if (aChoice.getName().equals(combo.getText())) {
                if (aChoice instanceof SdkRepositoryComboProvider.SdkElementChoice) {
                    SdkRepositoryComboProvider.SdkElementChoice theSdkChoice = (SdkRepositoryComboProvider.SdkElementChoice) aChoice;
                    final String theCurrFolderLoc = wizard.getEditFieldText(FOLDER_UI_ID);
                    final String theNewFolderLoc = theSdkChoice.sdkManifest.getSdkRootDirectory();
                    // Writes the folder only when it differs from the SDK root, leaving an
                    // unchanged field untouched.
                    if (theCurrFolderLoc == null || !theCurrFolderLoc.equals(theNewFolderLoc)) {
                        wizard.setEditFieldText(FOLDER_UI_ID, theNewFolderLoc);
                    }
                    // Kept for validateTwoSdks, which compares it with the SDK validated from the
                    // folder or variable.
                    sdkInCombo = theSdkChoice.sdkManifest;
                } else {
                	// For a choice without an SDK, both fields are written back with their own
                	// text; the finally block releases the lock even if a write throws.
                	if (!lockedComboEvents) try {
                		lockedComboEvents = true;
	                    // Re-set the fields; the lock guards against re-entrant selection events.
	                    final String theCurrFolderLoc = wizard.getEditFieldText(FOLDER_UI_ID);
	                    if (theCurrFolderLoc != null) {
	                        wizard.setEditFieldText(FOLDER_UI_ID, theCurrFolderLoc);
	                    }
		                final String theCurrVarLoc = wizard.getEditFieldText(ENV_VAR_UI_ID);
		                if (theCurrVarLoc != null) {
		                    wizard.setEditFieldText(ENV_VAR_UI_ID, theCurrVarLoc);
		                }
                	} finally {
                		lockedComboEvents = false;
                	}
                }
                break;
            }
        }
    }
}
