/*
 * Checks how SDK update sites are traced back to SDKs and how repository files are found in the
 * system directory.
 */
package com.lorridor.wizard.utils;

import static org.junit.Assert.assertEquals;

import com.lorridor.core.kpsdk.preferences.descriptors.SdkManifestDescriptor;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SdkRepositoryUpdateSitesTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void detectSdkFoldersFindsEachSdkAboveItsSitesOnceSortedByVersion() throws Exception {
		File theOlder = Host.sdk(temp.newFolder("older"), "1.2.0", "1.2", "");
		new File(theOlder, "tools/site").mkdirs();
		// An SDK whose manifest does not parse is left out.
		File theBroken = Host.sdk(temp.newFolder("broken"), "1.0.0", "1.2", "<device");
		// The sites are the sample, two folders below the older SDK, an empty folder and the
		// broken SDK. The expected result is the older root once, then the sample, with 1.2.0
		// before 1.3.0.
		Host.updateSites(Host.SDK, new File(theOlder, "tools/site"), new File(theOlder, "tools"), temp.newFolder("none"), theBroken);
		List<String> theRoots = SdkRepositoryUpdateSites.detectSdkFolders().stream()
				.map(SdkManifestDescriptor::getSdkRootDirectory).collect(Collectors.toList());
		assertEquals(List.of(theOlder.getPath(), Host.SDK.getPath()), theRoots);
	}

	@Test
	public void getSdkRepositoryMappingReadsTheWizardFilesOfTheSystemDirectory() {
		// One entry, mapping version 1.3.0 to its repository file name.
		assertEquals(Map.of("1.3.0", "ksdk_1.3.0_repository.xml"), SdkRepositoryUpdateSites.getSdkRepositoryMapping());
	}
}
