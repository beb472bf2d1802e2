/*
 * Checks SdkRepositoryComboProvider, which turns the registered SDK update sites into the SDK
 * combo's choices and picks a choice by name. elementChoices registers the sample SDK and two
 * made-up ones, KSDK_1.0.0 with no device and KSDK_1.4.0 for MKL25Z4 only, then asks for the
 * choices. The wizard's processor and board decide which choices are kept. The last test shows
 * getActiveValue setting the combo text and the wizard's ksdk.id. selection.
 */
package com.lorridor.wizard.utils;

import static org.junit.Assert.assertEquals;

import com.lorridor.core.ide.wizard.ui.Page;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement.ElementChoice;
import com.lorridor.core.ide.wizard.ui.WizardUI;
import com.lorridor.wizard.example.WizardExample;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.widgets.Combo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SdkRepositoryComboProviderTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static List<String> names(List<ElementChoice> aChoices) {
		return aChoices.stream().map(ElementChoice::getName).collect(Collectors.toList());
	}

	private ArrayList<ElementChoice> elementChoices(WizardUI aWizard) throws Exception {
		Host.updateSites(Host.SDK, Host.sdk(temp.newFolder("KSDK_1.0.0"), "1.0.0", "1.1", ""),
				Host.sdk(temp.newFolder("KSDK_1.4.0"), "1.4.0", "1.2", "<device name=\"MKL25Z4\" full_name=\"MKL25Z128VLK4\"/>"));
		return new SdkRepositoryComboProvider().getElementChoices(aWizard, new ArrayList<>());
	}

	private List<String> choices(WizardUI aWizard) throws Exception {
		return names(elementChoices(aWizard));
	}

	@Test
	public void choicesAreTheSdksOfTheProcessorAndThoseOfOldManifestFormats() throws Exception {
		// The sample SDK appears as KSDK_1.3.0. KSDK_1.4.0, whose only device is MKL25Z4, is left
		// out, while KSDK_1.0.0, which declares no device, stays.
		assertEquals(List.of("KSDK_1.0.0", "KSDK_1.3.0"), choices(Host.wizard(Host.PROCESSOR, "")));
		// Listing also fills the static sdkMappingTable: the key "ksdk.id." + "1.3.0" +
		// "KSDK_1.3.0" maps to the sample's folder path.
		assertEquals(Host.SDK.getPath(), SdkRepositoryComboProvider.sdkMappingTable.get("ksdk.id.1.3.0KSDK_1.3.0"));
	}

	@Test
	public void boardSelectsTheSdksOfTheBoard() throws Exception {
		assertEquals(List.of("KSDK_1.0.0", "KSDK_1.3.0"), choices(Host.wizard("", "FRDM-K64F")));
	}

	@Test
	public void freeModeListsEverySdk() throws Exception {
		// With neither a processor nor a board, every registered SDK is listed.
		assertEquals(List.of("KSDK_1.0.0", "KSDK_1.3.0", "KSDK_1.4.0"), choices(Host.wizard("", "")));
	}

	@Test
	public void sdkFoldersOfTheSameNameGetTheirRootAppended() throws Exception {
		// Both folders are named SDK, so each name gets its full path in parentheses to keep the
		// two apart.
		File theFirst = Host.sdk(new File(temp.newFolder("a"), "SDK"), "1.3.0", "1.2", "");
		File theSecond = Host.sdk(new File(temp.newFolder("b"), "SDK"), "1.3.1", "1.2", "");
		Host.updateSites(theFirst, theSecond);
		assertEquals(List.of("SDK (" + theFirst + ")", "SDK (" + theSecond + ")"),
				names(new SdkRepositoryComboProvider().getElementChoices(Host.wizard("", ""), new ArrayList<>())));
	}

	@Test
	public void getActiveValueSelectsTheNamedSdkAndStarTheLast() throws Exception {
		WizardUI theWizard = Host.wizard("", "");
		UIElement theElement = new UIElement(new ArrayList<>());
		Combo theCombo = theWizard.createComboBox(Host.shell(), WizardExample.SDK_COMBO_ID, theElement);
		// The choices come after the combo was made: getActiveValue has to refresh its items.
		theElement.getElementChoices().addAll(elementChoices(theWizard));
		// A listener of an anonymous class, which has no canonical name, is passed over.
		theCombo.addMouseListener(new MouseAdapter() {
		});
		SdkRepositoryComboProvider theProvider = new SdkRepositoryComboProvider();
		Page thePage = new Page();

		// Naming KSDK_1.3.0 returns "", sets the combo text and adds the selection
		// "ksdk.id.1.3.0KSDK_1.3.0", whose part after the prefix is read back.
		assertEquals("", theProvider.getActiveValue(theWizard, thePage, WizardExample.arguments(WizardExample.SDK_COMBO_ID, "KSDK_1.3.0"),
				WizardExample.SDK_COMBO_ID, "", WizardExample.SDK_ENABLED));
		assertEquals("KSDK_1.3.0", theCombo.getText());
		assertEquals("1.3.0KSDK_1.3.0", theWizard.getWizardSelection("ksdk.id."));

		// The star picks the last item, KSDK_1.4.0, and leaves no selection under ksdk.id., so the
		// earlier selection is gone.
		theProvider.getActiveValue(theWizard, thePage, WizardExample.arguments(WizardExample.SDK_COMBO_ID, "*"),
				WizardExample.SDK_COMBO_ID, "", WizardExample.SDK_ENABLED);
		assertEquals("KSDK_1.4.0", theCombo.getText());
		assertEquals("", theWizard.getWizardSelection("ksdk.id."));
	}
}
