/*
 * Checks the wizard's dynamic variables and conditions. Several of them read the manifest that
 * PExPageValidation keeps in its static sdkManifest after validating an SDK, so validateTheSample
 * has to run first, and one test sets that field to null to start empty. The debug-probe condition
 * caches its result in a private static field, which the helper clears by reflection before each
 * evaluation.
 */
package com.lorridor.wizard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorridor.core.ide.newprojectwizard.WizardInfo;
import com.lorridor.core.ide.wizard.ui.WizardUI;
import com.lorridor.wizard.example.WizardExample;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.osgi.framework.Bundle;

public class WizardConditionsTest {

	private final WizardUI wizard = Host.wizard(Host.PROCESSOR, "");

	private static void validateTheSample() {
		// A null result means the sample SDK passed validation for the processor with no board.
		assertNull(new PExPageValidation().validateImportedFile(Host.SDK, new Object[] {Host.PROCESSOR, ""}));
	}

	@Test
	public void evaluateEnvVarReadsTheVariableOfTheField() {
		wizard.setEditFieldText("field", "KSDK_EXAMPLE_ROOT");
		EvaluateEnvVarDynamicVariable theVariable = new EvaluateEnvVarDynamicVariable();
		// The evaluatedenv_ prefix plus the field id gives the value of the environment variable
		// named in the field, here the sample's path. The unevaluated_ prefix gives the name as
		// ${NAME}, and a bare id or an unknown prefix gives null.
		assertEquals(Host.SDK.getPath(), theVariable.resolveDynamicVariable("evaluatedenv_field", null, wizard));
		assertEquals("${KSDK_EXAMPLE_ROOT}", theVariable.resolveDynamicVariable("unevaluated_field", null, wizard));
		assertNull(theVariable.resolveDynamicVariable("field", null, wizard));
		assertNull(theVariable.resolveDynamicVariable("other_field", null, wizard));
	}

	@Test
	public void sdkManifestVersionsOfTheValidatedSdk() {
		validateTheSample();
		SdkManifestVersionDynamicVariable theVariable = new SdkManifestVersionDynamicVariable();
		// The result is null while the wizard has no WizardInfo, even after validation; an empty
		// variable map is enough to get values.
		assertNull(theVariable.resolveDynamicVariable("com.lorridor.sdk.ksdk.version", null, wizard));
		wizard.setWizardInfo(new WizardInfo(Map.of()));
		assertEquals("1.3.0", theVariable.resolveDynamicVariable("com.lorridor.sdk.ksdk.version", null, wizard));
		assertEquals("1.3", theVariable.resolveDynamicVariable("com.lorridor.sdk.api.version", null, wizard));
		assertEquals("1.2", theVariable.resolveDynamicVariable("com.lorridor.sdk.manifest.version", null, wizard));
	}

	@Test
	public void sdkCompilerConditionHoldsForTheCompilersOfTheValidatedSdk() {
		PExPageValidation.sdkManifest = null;
		assertFalse(new SdkCompilerDynamicCondition().evaluate(null, "gcc"));
		validateTheSample();
		assertTrue(new SdkCompilerDynamicCondition().evaluate(null, "gcc"));
		assertTrue(new SdkCompilerDynamicCondition().evaluate(null, "iar"));
		assertFalse(new SdkCompilerDynamicCondition().evaluate(null, "keil"));
	}

	/**
	 * Clears the cached answer, installs and starts a debug-probe bundle of the given version (or
	 * none for null), evaluates, then uninstalls the bundle so later calls start without it.
	 */
	private static boolean pneSupportsMcuParts(String aVersion) throws Exception {
		Field theCache = PNEMcuPartSupportCondition.class.getDeclaredField("modernPnE");
		theCache.setAccessible(true);
		theCache.set(null, null);
		Bundle theBundle = aVersion == null ? null : WizardExample.installBundle(Host.CONTEXT, WizardExample.PNE_BUNDLE, aVersion);
		if (theBundle != null) {
			theBundle.start();
		}
		boolean theResult = new PNEMcuPartSupportCondition().evaluate(null, null);
		if (theBundle != null) {
			theBundle.uninstall();
		}
		return theResult;
	}

	@Test
	public void debugProbeFrom215SupportsMcuParts() throws Exception {
		// 2.1.5 is the boundary: the next test expects 2.1.4 to fail.
		assertTrue(pneSupportsMcuParts("2.1.5"));
	}

	@Test
	public void debugProbeBelow215OrMissingDoesNot() throws Exception {
		assertFalse(pneSupportsMcuParts("2.1.4"));
		assertFalse(pneSupportsMcuParts(null));
	}

	@Test
	public void toolchainConditionNeedsTheProjectTypeAndTheConfiguration() {
		ToolchainDynamicCondition theCondition = new ToolchainDynamicCondition();
		// The argument is a project type, optionally followed by a comma and a configuration. The
		// type alone passes; a release configuration, an IAR type or "" do not.
		assertTrue(theCondition.evaluate(null, WizardExample.GNU_ARM_PROJECT_TYPE + "," + WizardExample.GNU_ARM_DEBUG_CONFIGURATION));
		assertTrue(theCondition.evaluate(null, WizardExample.GNU_ARM_PROJECT_TYPE));
		assertFalse(theCondition.evaluate(null, WizardExample.GNU_ARM_PROJECT_TYPE + ",release"));
		assertFalse(theCondition.evaluate(null, "iar.arm.toolchain.project.exe.v5.4.0"));
		assertFalse(theCondition.evaluate(null, ""));
	}

	@Test
	public void toolchainVariableTellsWhetherTheToolchainIsInstalled() {
		ToolchainDynamicVariable theVariable = new ToolchainDynamicVariable();
		// The variable resolves to OK or ERROR for each toolchain, and of the three asked here
		// only gnuarm gives OK.
		assertEquals("OK", theVariable.resolveDynamicVariable("com.lorridor.gnuarm.supported", null, wizard));
		assertEquals("ERROR", theVariable.resolveDynamicVariable("com.lorridor.iar.supported", null, wizard));
		assertEquals("ERROR", theVariable.resolveDynamicVariable("com.lorridor.keil.supported", null, wizard));
	}
}
