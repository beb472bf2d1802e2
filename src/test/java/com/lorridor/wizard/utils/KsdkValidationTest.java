/*
 * Tests the static checks of KsdkValidation on SDK manifests loaded with PEProjectExtenderSDK. The
 * manifests are the sample SDK and small ones that Host.sdk writes into temp folders with a chosen
 * build version, format version and content. The tests cover choosing an SDK for a processor,
 * folder checks, refusing SDKs outside 1.x, board name matching and the format versions that skip
 * the board check. A check returns null when valid and an error text starting with "ERROR__" when
 * not.
 */
package com.lorridor.wizard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lorridor.core.kpsdk.preferences.PEProjectExtenderSDK;
import com.lorridor.core.kpsdk.preferences.descriptors.SdkManifestDescriptor;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KsdkValidationTest {

	/**
	 * A device whose full_name is Host.PROCESSOR.
	 */
	private static final String DEVICE = "<device name=\"MK64F12\" full_name=\"MK64FN1M0VLL12\"/>";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final SdkManifestDescriptor sample = PEProjectExtenderSDK.manifestLoad(Host.SDK.getPath());

	private SdkManifestDescriptor sdk(String aName, String aBuildVersion, String aFormatVersion, String aContent) throws Exception {
		// The folder name must differ within one test, because TemporaryFolder.newFolder fails on
		// an existing folder.
		return PEProjectExtenderSDK.manifestLoad(Host.sdk(temp.newFolder(aName), aBuildVersion, aFormatVersion, aContent).getPath());
	}

	@Test
	public void findSupportedSdkTakesTheLastSdkWithTheDevice() throws Exception {
		// The sample and "newer" both have the device, and "newer" is both later in the list and
		// higher in version. "without" is the highest version but lacks the device, so it must not
		// be chosen.
		SdkManifestDescriptor theNewer = sdk("newer", "1.4.0", "1.2", DEVICE);
		SdkManifestDescriptor theWithout = sdk("without", "1.5.0", "1.2", "<device name=\"MKL25Z4\" full_name=\"MKL25Z128VLK4\"/>");
		assertSame(theNewer, KsdkValidation.findSupportedSdk(Host.PROCESSOR, List.of(sample, theNewer, theWithout)));
		// Null when no SDK in the list has the device.
		assertNull(KsdkValidation.findSupportedSdk("MKL43Z256VLH4", List.of(sample, theNewer)));
	}

	@Test
	public void folderWithNoManifestAndTheLegacyLayoutAreErrors() throws Exception {
		File theFolder = temp.newFolder("legacy");
		// An empty folder has no manifest. A manifest with the legacy name under doc/ gives the
		// separate not-valid message instead.
		assertEquals("ERROR__The folder does not contain an SDK: no SDK manifest was found.", KsdkValidation.checkSdkPath(theFolder));
		new File(theFolder, "doc").mkdir();
		new File(theFolder, "doc/" + KsdkValidation.KSDK_LEGACY_MANIFEST_XML).createNewFile();
		assertEquals("ERROR__" + Messages.getString("KsdkValidation.NotValidSDK"), KsdkValidation.checkSdkPath(theFolder));
	}

	@Test
	public void sdksOtherThan1xAreRefused() throws Exception {
		// An SDK 2.0.0 is refused with the same message by both the processor and the board
		// checks.
		SdkManifestDescriptor theSdk2 = sdk("sdk2", "2.0.0", "2.0", DEVICE + "<board pex_name=\"FRDM_K64F\"/>");
		String theError = "ERROR__This version of the SDK is not supported: only SDK 1.x can be used.";
		assertEquals(theError, KsdkValidation.validateProcessorWithManifest(Host.PROCESSOR, theSdk2));
		assertEquals(theError, KsdkValidation.validateBoardWithManifest("FRDM_K64F", theSdk2, true));
		// The processor error names the SDK's build version, here the sample's 1.3.0.
		assertEquals("ERROR__The processor MKL25Z128VLK4 is not supported by the SDK 1.3.0.",
				KsdkValidation.validateProcessorWithManifest("MKL25Z128VLK4", sample));
	}

	@Test
	public void boardNamesMatchWithDashAndUnderscoreSwapped() throws Exception {
		// "FRDM-K64F" matches the sample's board entry, and "TWR_K64F120M" matches a manifest that
		// spells it with dashes.
		assertNull(KsdkValidation.validateBoardWithManifest("FRDM-K64F", sample, true));
		SdkManifestDescriptor theDashed = sdk("dashed", "1.3.0", "1.2", "<board pex_name=\"TWR-K64F120M\"/>");
		assertNull(KsdkValidation.validateBoardWithManifest("TWR_K64F120M", theDashed, true));
		assertEquals("ERROR__The board FRDM-K22F is not supported by the SDK 1.3.0.",
				KsdkValidation.validateBoardWithManifest("FRDM-K22F", sample, true));
	}

	@Test
	public void manifestFormats10And11SkipTheBoardCheck() throws Exception {
		// Manifests of format 1.0 and 1.1 with no boards accept any board when the third argument
		// is true. With false, format 1.1 is checked and the board is refused.
		assertNull(KsdkValidation.validateBoardWithManifest("FRDM-K22F", sdk("f10", "1.0.0", "1.0", ""), true));
		SdkManifestDescriptor theFormat11 = sdk("f11", "1.1.0", "1.1", "");
		assertNull(KsdkValidation.validateBoardWithManifest("FRDM-K22F", theFormat11, true));
		assertEquals("ERROR__The board FRDM-K22F is not supported by the SDK 1.1.0.",
				KsdkValidation.validateBoardWithManifest("FRDM-K22F", theFormat11, false));
	}
}
