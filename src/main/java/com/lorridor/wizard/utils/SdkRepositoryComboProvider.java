package com.lorridor.wizard.utils;

import com.lorridor.core.ide.wizard.ui.IElementChoiceLoader;
import com.lorridor.core.ide.wizard.ui.IElementDynamicValueLoader;
import com.lorridor.core.ide.wizard.ui.Page;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement.ElementChoice;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement.ValidationArgument;
import com.lorridor.core.ide.wizard.ui.WizardException;
import com.lorridor.core.ide.wizard.ui.WizardUI;
import com.lorridor.core.kpsdk.preferences.descriptors.SdkManifestDescriptor;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;
import com.lorridor.utils.text.UtilsText;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.internal.SWTEventListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Provides SDK choices for wizard combo boxes, inside pages
 * 
 * 
 */
public class SdkRepositoryComboProvider implements IElementDynamicValueLoader, IElementChoiceLoader {

    /**
     * Prefix of every choice ID; the ID continues with the SDK build version and the displayed
     * choice name.
     */
    private static final String KSDK_CHOICE_ID_PREFIX = "ksdk.id.";

    /**
     * Loaded on first use by detectSdkFolders() and then reused for this instance.
     */
    @Nullable
    private Collection<SdkManifestDescriptor> sdks;

    // maps choice ID to SDK root directory, filled by getElementChoices()
    @NonNull
    static Hashtable<String, String> sdkMappingTable = new Hashtable<String, String>();

    /**
     * Callback every time that the combo box with the IDs is refreshed
     * 
     * @return empty string, or null when the combo box is not found
     */
    @Override
    public String getActiveValue(WizardUI wizardUI, Page page, ArrayList<ValidationArgument> arglist, String uiId, String defaultValue,
            String condition) throws WizardException {
        
        /*
         * 	Selects the item of the combo box (first argument) whose text
         *	equals the second argument; "*" selects the last item.
         */
        
        if (wizardUI == null || !wizardUI.evaluateConditionID(condition)) {
            // An empty string is returned both when the condition is false and when the argument
            // count is wrong; only a missing combo gives null.
            return "";
        }

        if (arglist.size() != 2) {
            return "";
        }
        final String currentComboID = arglist.get(0).getValue();
        final String nameToSearch = arglist.get(1).getValue();

        Combo comboUI = wizardUI.getComboBoxById(currentComboID);
        if (comboUI == null) {
            return null;
        }

        /* reset combo selection */
        comboUI.select(0);
        Event event = new Event();
        event.data = "WIZARD_WIDGET_CREATED";
        comboUI.notifyListeners(SWT.Selection, event);

        /* FORCE refresh combo contains -beg */
        refreshComboChoices(comboUI);
        UIElement ui = wizardUI.getElementUpdate(currentComboID);
        if (ui != null) {
            // Every choice is first removed from the wizard selection, so at most the choices
            // named nameToSearch end up selected.
            for (ElementChoice ch : ui.getElementChoices()) {
                wizardUI.removeSimpleUISelection(ch.getId());
                if (nameToSearch.equals(ch.getName())) {
                    /* now select the choice in the wizard business back-end node */
                    wizardUI.addSimpleUISelection(ch.getId(), page);
                }
            }
        }
        /* FORCE refresh combo contains -end */

        int sel = 0;
        if (comboUI != null) {

            String[] items = comboUI.getItems();
            // "*" picks the last item; an exact match in the loop below still wins over it. With
            // no match the first item (index 0) is selected.
            if ("*".equals(nameToSearch)) {
                sel = items.length - 1;
            }

            for (int i = 0; i < items.length; ++i) {
                String item = items[i];
                if (nameToSearch.equals(item)) {
                    sel = i;
                    break;
                }
            }
            comboUI.select(sel);
            event = new Event();
            event.data = "WIZARD_WIDGET_CREATED";
            comboUI.notifyListeners(SWT.Selection, event);
            return "";
        }
        return "";
    }
    
    private void refreshComboChoices(@NonNull Combo comboUI) {
        // Sending a null mouse-down to the wizard's own list listener makes it rebuild the combo
        // items.
        Listener[] listeners = comboUI.getListeners(SWT.MouseDown);
        if (listeners == null) {
            return;
        }

        for (Listener l : listeners) {
            if (l instanceof TypedListener) {
                TypedListener tl = (TypedListener) l;
                SWTEventListener eventListener = tl.getEventListener();
                /*
                 * The event listener does not have a public class, it is internal, in class
                 * "WizardFlatListMouseListener". Check it by the class name (the canonical name is null for anonymous classes)
                 */
                if (eventListener instanceof MouseListener
                        && eventListener.getClass().getName().contains("WizardFlatListMouseListener")) {
                    ((MouseListener) eventListener).mouseDown(null);
                }
            }
        }
    }

    /**
     * Get available choices for the shown combo boxes
     * 
     * @param wizardUI - for example, to use valid selection from the wizard UI
     */
    @Override
    public ArrayList<ElementChoice> getElementChoices(WizardUI wizardUI, ArrayList<ValidationArgument> arglist) throws WizardException {

        String selectedProcessorName = "";
        String selectedBoardName = "";

        if (wizardUI != null) {
            // Empty selections for both processor and board mean "free mode", where every SDK is
            // offered.
            selectedProcessorName = wizardUI.getWizardSelection("com.lorridor.projectWizard.processor.");
            selectedBoardName = wizardUI.getWizardSelection("com.lorridor.projectWizard.board.");

            assert selectedProcessorName != null;
            assert selectedBoardName != null;
        }

        /*
         * When we have a board or CPU choice we are not in free mode otherwise free
         */
        final boolean isDeviceSelect = !(UtilsText.isEmpty(selectedProcessorName) && UtilsText.isEmpty(selectedBoardName));

        ArrayList<ElementChoice> choices = new ArrayList<ElementChoice>();

        Collection<SdkManifestDescriptor> sdkFolderList = detectSdkFolders();

        /* Create short names (if possible) */
        Hashtable<String, Boolean> shortNames = KsdkValidation.getManifestShortNames(sdkFolderList);

        for (SdkManifestDescriptor sdkMan : sdkFolderList) {
            File f = new File(sdkMan.getSdkRootDirectory());
            String choiceName = f.getName();
            
            // Example: two SDKs in different folders both named "SDK_2.0" both get " (<root
            // directory>)" appended when the short name is not marked usable.
            if (!Boolean.TRUE.equals(shortNames.get(choiceName))) {
                // short name is not usable, append the SDK root directory
                choiceName += MessageFormat.format(" ({0})", sdkMan.getSdkRootDirectory());
            }

            SdkElementChoice ch = new SdkElementChoice(KSDK_CHOICE_ID_PREFIX + sdkMan.getSdkBuildVersionValue() + choiceName, choiceName, true);

            String verManifManifest = sdkMan.getManifestFormatVersion();
            // Manifest formats "1.0" and "1.1" carry no device data to filter on, so such SDKs are
            // always listed.
            boolean isCompatibleManifestFormat = !("1.0".equals(verManifManifest) || "1.1".equals(verManifManifest));

            /* Old manifest format or no device selected - show all */
            if (!isCompatibleManifestFormat || !isDeviceSelect) {
                choices.add(ch);
            } else if (!UtilsText.isEmpty(selectedProcessorName) && KsdkValidation.validateProcessorWithManifest(selectedProcessorName, sdkMan) == null) {
                choices.add(ch);
            } else if (!UtilsText.isEmpty(selectedBoardName) && (KsdkValidation.validateBoardWithManifest(selectedBoardName, sdkMan, true) == null)) {
                choices.add(ch);
            }

            // Set for every SDK, including ones not added to the choices.
            ch.sdkManifest = sdkMan;

            /*
             * Also fill mapping table
             */
            sdkMappingTable.put(ch.getId(), sdkMan.getSdkRootDirectory());
        }
        return choices;
    }

    static class SdkElementChoice extends ElementChoice {

        protected SdkManifestDescriptor sdkManifest;

        public SdkElementChoice(String choiceId, String choiceName, boolean isRuntime) {
            super(choiceId, choiceName, isRuntime);
            assert isRuntime;
        }
    }

    /**
     * Detect SDK folders
     */
    @NonNull
    private synchronized Collection<SdkManifestDescriptor> detectSdkFolders() {
        // Synchronized so concurrent first calls scan the update sites only once.
        Collection<SdkManifestDescriptor> sdksLoc = sdks;
        if (sdksLoc == null) {
            sdksLoc = sdks = SdkRepositoryUpdateSites.detectSdkFolders();
        }
        return sdksLoc;
    }

}
