/*
 * Checks that configureToolchainForSDKProject writes a manifest's toolchain options into a
 * project's build settings. Each test goes through configure, which runs the call on a project at
 * the temporary folder's root, saves the settings and reads them back. Because the reader loads
 * the saved file when it is made, later calls in one test start from what earlier calls wrote. The
 * Atollic fragment goes into SDKs made on the fly, to test how ldcc linker options are copied to
 * ld ids.
 */
package com.lorridor.wizard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorridor.core.compiler.BuildSettingsReader;
import com.lorridor.core.kpsdk.preferences.PEProjectExtenderSDK;
import com.lorridor.core.kpsdk.preferences.descriptors.SdkManifestDescriptor;

import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SdkProjectConfigurationTest {

	/**
	 * Id of the compiler's other-flags option, whose value differs between stationery and
	 * non-stationery projects.
	 */
	private static final String OTHER = "ilg.gnuarmeclipse.managedbuild.cross.option.c.compiler.other";
	/**
	 * Toolchain entry put into the made-up manifests: one ld option and three ldcc options, with
	 * the script file holding the $|cpu| placeholder.
	 */
	private static final String ATOLLIC = "<toolchain id=\"atl\" compiler=\"gcc\">"
			+ "<option id=\"com.atollic.truestudio.ld.misc.linkerflags\" type=\"string\" value=\"-own\"/>"
			+ "<option id=\"com.atollic.truestudio.ldcc.misc.linkerflags\" type=\"string\" value=\"-specs\"/>"
			+ "<option id=\"com.atollic.truestudio.ldcc.general.scriptfile\" type=\"string\" value=\"$|cpu|.ld\"/>"
			+ "<option id=\"com.atollic.truestudio.ldcc.optimization.do_garbage\" type=\"boolean\" value=\"true\"/></toolchain>";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final SdkManifestDescriptor sample = PEProjectExtenderSDK.manifestLoad(Host.SDK.getPath());

	/**
	 * Asserts the returned changed flag before saving, so a call that should find nothing to
	 * change fails the test if it reports a change.
	 */
	private Properties configure(boolean aStationery, String aToolchain, SdkManifestDescriptor aSdk, boolean aChanged) throws Exception {
		BuildSettingsReader theReader = new BuildSettingsReader(Host.project(temp.getRoot()));
		assertEquals(aChanged, SdkProjectConfiguration.configureToolchainForSDKProject(aStationery, Host.PROCESSOR, aToolchain, aSdk, theReader));
		theReader.saveBuildInfo(true);
		return Host.settings(temp.getRoot());
	}

	@Test
	public void toolchainOptionsOfTheManifestAreWrittenResolved() throws Exception {
		Properties theSettings = configure(true, "gcc", sample, true);
		assertEquals("CPU_MK64FN1M0VLL12;FRDM_K64F", theSettings.get("ilg.gnuarmeclipse.managedbuild.cross.option.c.compiler.defs"));
		assertEquals("ilg.gnuarmeclipse.managedbuild.cross.option.optimization.level.none",
				theSettings.get("ilg.gnuarmeclipse.managedbuild.cross.option.optimization.level"));
		assertEquals("true", theSettings.get("ilg.gnuarmeclipse.managedbuild.cross.option.optimization.functionsections"));
		// A second run over the saved settings must report no change, and a keil toolchain is
		// expected to report none as well.
		configure(true, "gcc", sample, false);
		configure(true, "keil", sample, false);
	}

	@Test
	public void stationeryProjectsTakeTheNonPeVariant() throws Exception {
		assertEquals("-fno-common -mcpu=cortex-m4", configure(true, "gcc", sample, true).get(OTHER));
		assertEquals("-fno-common", configure(false, "gcc", sample, true).get(OTHER));
	}

	@Test
	public void ldccOptionsAreMirroredToLdFor1xSdksOnly() throws Exception {
		// Each SDK needs its own folder name, because TemporaryFolder.newFolder fails on a name
		// that already exists.
		Properties theSettings = configure(true, "atl", PEProjectExtenderSDK.manifestLoad(Host.sdk(temp.newFolder("sdk1"), "1.3.0", "1.2", ATOLLIC).getPath()), true);
		// $|cpu| resolves to MK64FN1M0VLL12, giving MK64FN1M0VLL12.ld under the ld id. The ld
		// linker flags keep their own -own rather than the ldcc -specs.
		assertEquals("MK64FN1M0VLL12.ld", theSettings.get("com.atollic.truestudio.ld.general.scriptfile"));
		assertEquals("true", theSettings.get("com.atollic.truestudio.ld.optimization.do_garbage"));
		assertEquals("-own", theSettings.get("com.atollic.truestudio.ld.misc.linkerflags"));

		// Removes the settings of the 1.3.0 run; otherwise the ld ids it wrote would still be read
		// back, and the 2.0.0 assertions could not tell copying from leftovers.
		assertTrue(temp.getRoot().toPath().resolve(".buildsettings.properties").toFile().delete());
		theSettings = configure(true, "atl", PEProjectExtenderSDK.manifestLoad(Host.sdk(temp.newFolder("sdk2"), "2.0.0", "1.2", ATOLLIC).getPath()), true);
		assertNull(theSettings.get("com.atollic.truestudio.ld.general.scriptfile"));
		assertFalse(theSettings.containsKey("com.atollic.truestudio.ld.optimization.do_garbage"));
	}
}
