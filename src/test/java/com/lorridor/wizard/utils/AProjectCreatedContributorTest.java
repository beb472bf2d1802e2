/*
 * Checks what the project-created contributor writes into a temp project folder, on the Host's
 * shared IDE with the sample SDK and processor and no board. Before each test the sample SDK
 * folder must validate and every project condition is set. A test then runs createProject with a
 * compiler and toolchain name and reads back the build settings or the created-file log. The tests
 * cover the gcc, atl and iar toolchains, the perspective choice, the conditions that stop all
 * output, log appending and a missing unevaluated SDK path.
 */
package com.lorridor.wizard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorridor.core.PEApi;
import com.lorridor.core.compiler.BuildSettingsReader;
import com.lorridor.core.ide.newprojectwizard.WizardInfo;
import com.lorridor.core.ide.wizard.ui.WizardUI;
import com.lorridor.wizard.example.WizardExample;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AProjectCreatedContributorTest {

	/**
	 * Project-relative path of the gcc linker script. The atl test expects it again behind a
	 * "${ProjDirPath}/" prefix.
	 */
	private static final String LINKER_FILE = "Project_Settings/Linker_Files/MK64FN1M0xxx12_flash.ld";
	/**
	 * Quoted include path expected in the include option of every toolchain.
	 */
	private static final String CMSIS_PATHS = "\"../SDK/platform/CMSIS/Include\"";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * JUnit builds a new instance for each test, so conditions set by one test never reach
	 * another. The board is "" for none.
	 */
	private final WizardUI wizard = Host.wizard(Host.PROCESSOR, "");
	private final Map<String, String> variables = new HashMap<>();

	@Before
	public void validateTheSdkAndSetTheConditions() {
		// Setup fails at once when the sample SDK does not validate for the processor.
		assertNull(new PExPageValidation().validateImportedFile(Host.SDK, new Object[] {Host.PROCESSOR, ""}));
		for (String theCondition : WizardExample.PROJECT_CONDITIONS) {
			wizard.setCondition(theCondition, true);
		}
		// The unevaluated SDK path has a trailing separator and the evaluated one has none, as in
		// the example.
		variables.put("Processor", Host.PROCESSOR);
		variables.put("SdkCpuId", Host.PROCESSOR);
		variables.put("com.lorridor.sdkpath", Host.SDK.getPath() + File.separator);
		variables.put("com.lorridor.sdkpath.evaluated", Host.SDK.getPath());
	}

	private Properties create(String aCompiler, String aToolchain) throws Exception {
		// Writes the project and then loads .buildsettings.properties from the same temp folder.
		createProject(aCompiler, aToolchain);
		return Host.settings(temp.getRoot());
	}

	private void createProject(String aCompiler, String aToolchain) {
		// The map is updated before a new WizardInfo is built from it, so each call sees its own
		// compiler and toolchain.
		variables.put("com.lorridor.wizard.sdk.compiler.name", aCompiler);
		variables.put("com.lorridor.wizard.sdk.toolchain.name", aToolchain);
		new AProjectCreatedContributor() {
		}.projectWasCreated(Host.project(temp.getRoot()), wizard, new WizardInfo(variables));
	}

	private List<String> log() throws Exception {
		// Reads the log that lists the files created.
		return Files.readAllLines(new File(temp.getRoot(), ".cwGeneratedFileSetLog").toPath());
	}

	@Test
	public void projectGetsTheSdkFilesIncludeAndLinkerSettingsAndSdkPath() throws Exception {
		Properties theSettings = create("gcc", "gcc");
		// The log must hold exactly these five paths in this order, and each must exist as a file.
		List<String> theFiles = List.of(LINKER_FILE, "SDK/platform/CMSIS/Include/core_cm4.h", "SDK/platform/CMSIS/Include/core_cmFunc.h",
				"Project_Settings/Startup_Code/system_MK64F12.c", "Project_Settings/Startup_Code/startup_MK64F12.S");
		assertEquals(theFiles, log());
		for (String theFile : theFiles) {
			assertTrue(theFile, new File(temp.getRoot(), theFile).isFile());
		}
		assertEquals(CMSIS_PATHS, theSettings.get("ilg.gnuarmeclipse.managedbuild.cross.option.c.compiler.include.paths"));
		assertEquals(CMSIS_PATHS, theSettings.get("ilg.gnuarmeclipse.managedbuild.cross.option.cpp.compiler.include.paths"));
		assertEquals("\"MK64FN1M0xxx12_flash.ld\"", theSettings.get("ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.scriptfile"));
		assertEquals(Host.SDK.getPath(), theSettings.get("variable.PROJECT_KSDK_PATH"));
		assertEquals(Host.SDK.getPath(), theSettings.get("linkedResource.PROJECT_KSDK_PATH"));
		// Expected symbols for the sample processor and board.
		assertEquals("CPU_MK64FN1M0VLL12;FRDM_K64F", theSettings.get("ilg.gnuarmeclipse.managedbuild.cross.option.c.compiler.defs"));
	}

	@Test
	public void perspectiveIsHardwareUnlessDefaultOpensItsViewsOnly() throws Exception {
		create("gcc", "gcc");
		// The same folder is used twice: first without the default-perspective condition, then
		// with it.
		assertEquals("HW perspective", PEApi.getOpenedPerspective());
		wizard.setCondition("com.lorridor.wizard.perspective.default.selected", true);
		create("gcc", "gcc");
		assertEquals("SW views", PEApi.getOpenedPerspective());
	}

	@Test
	public void atollicAndIarToolchainsGetTheirOwnOptions() throws Exception {
		Properties theSettings = create("gcc", "atl");
		String theScript = "\"${ProjDirPath}/" + LINKER_FILE + "\"";
		assertEquals(theScript, theSettings.get("com.atollic.truestudio.ldcc.general.scriptfile"));
		assertEquals(theScript, theSettings.get("com.atollic.truestudio.ld.general.scriptfile"));
		assertEquals(CMSIS_PATHS, theSettings.get("com.atollic.truestudio.gcc.directories.select"));
		// Only the first of the two linker script writes changes a setting: the settings are still saved.
		theSettings.remove("com.atollic.truestudio.ldcc.general.scriptfile");
		// Writes the settings back without that key, so the second atl run starts from a file
		// where only the first script setting differs, and the test expects that run to restore
		// it.
		try (Writer theWriter = new FileWriter(new File(temp.getRoot(), BuildSettingsReader.SETTINGS_FILE))) {
			theSettings.store(theWriter, null);
		}
		assertEquals(theScript, create("gcc", "atl").get("com.atollic.truestudio.ldcc.general.scriptfile"));

		// The same folder is reused for iar, which expects an .icf linker file and a lowercase .s
		// startup file.
		theSettings = create("iar", "iar");
		assertEquals("\"${ProjDirPath}/Project_Settings/Linker_Files/MK64FN1M0xxx12_flash.icf\"",
				theSettings.get("iar.arm.toolchain.linker.option.icfFile.v5.4.0"));
		assertEquals(CMSIS_PATHS, theSettings.get("iar.arm.toolchain.compiler.option.incPaths.v5.4.0"));
		assertTrue(new File(temp.getRoot(), "Project_Settings/Startup_Code/startup_MK64F12.s").isFile());
	}

	@Test
	public void sdkNotEnabledOrNotManifestDrivenWritesNothing() throws Exception {
		// With SDK_ENABLED false the folder must stay empty: not even the settings file is
		// written.
		wizard.setCondition(WizardExample.SDK_ENABLED, false);
		createProject("gcc", "gcc");
		assertEquals(0, temp.getRoot().list().length);

		wizard.setCondition(WizardExample.SDK_ENABLED, true);
		// Clearing both manifest-driven conditions leaves only the settings file, holding exactly
		// two entries.
		wizard.setCondition("com.lorridor.condition.projecttype.sdk.manifest.driven", false);
		wizard.setCondition("com.lorridor.condition.sdk.manifest.driven.toolchain", false);
		Properties theSettings = create("gcc", "gcc");
		assertEquals(List.of(".buildsettings.properties"), List.of(temp.getRoot().list()));
		assertEquals(2, theSettings.size());
	}

	@Test
	public void secondProjectRunAppendsToTheCreatedFileLog() throws Exception {
		// Two runs in the same folder: the log grows to ten lines, and the second half repeats the
		// first five.
		create("gcc", "gcc");
		create("gcc", "gcc");
		List<String> theLog = log();
		assertEquals(10, theLog.size());
		assertEquals(theLog.subList(0, 5), theLog.subList(5, 10));
	}

	@Test
	public void unevaluatedSdkPathCreatesNoVariable() throws Exception {
		// Only the unevaluated path is removed; the evaluated one stays, yet neither
		// PROJECT_KSDK_PATH entry may appear.
		variables.remove("com.lorridor.sdkpath");
		Properties theSettings = create("gcc", "gcc");
		assertFalse(theSettings.containsKey("variable.PROJECT_KSDK_PATH"));
		assertFalse(theSettings.containsKey("linkedResource.PROJECT_KSDK_PATH"));
	}
}
