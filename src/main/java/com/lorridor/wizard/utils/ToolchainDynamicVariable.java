/*
 * Answers "OK" or "ERROR" for three fixed variable names. Each name is tied to one CDT
 * managed-build project type and one configuration ID, and OK means ManagedBuildManager knows
 * both. Unknown names are printed to standard output and give ERROR. The project and wizard
 * arguments are not used.
 */
package com.lorridor.wizard.utils;

import com.lorridor.core.ide.wizard.ui.IDynamicVariable;
import com.lorridor.core.ide.wizard.ui.WizardUI;
import com.lorridor.utils.NonNull;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IResource;

/**
 * Dynamic variable telling whether a toolchain is installed
 * 
 * Supported variables:
 * 
 * 1 com.lorridor.cwmcu.mcf.supported 2 com.lorridor.iar.supported 3 com.lorridor.gnuarm.supported
 */
public class ToolchainDynamicVariable implements IDynamicVariable {

	@NonNull
	private static final String VALUE_OK        = "OK";
	@NonNull
	private static final String VALUE_ERROR     = "ERROR";
	
	@Override
	public String resolveDynamicVariable(String variable, IResource project, WizardUI wizardUI) {
		
		// Each recognized branch assigns both IDs, and the final else returns early, so both are
		// definitely assigned for the lookups below.
		final String toolchainConfigID;
		final String toolchainTypeID;
		
		if ("com.lorridor.cwmcu.mcf.supported".equals(variable)) {
			toolchainConfigID = "com.freescale.coldfire.toolchain.configuration";
			toolchainTypeID = "com.freescale.coldfire.toolchain.projecttype";
		} else if ("com.lorridor.iar.supported".equals(variable)) {
			// Select configuration "Debug"
			toolchainConfigID = "iar.arm.toolchain.project.exe.configuration.debug.v5.4.0";
			toolchainTypeID = "iar.arm.toolchain.project.exe.v5.4.0";
		} else if ("com.lorridor.gnuarm.supported".equals(variable)) {
			toolchainConfigID = "ilg.gnuarmeclipse.managedbuild.cross.config.elf.debug";
			toolchainTypeID = "ilg.gnuarmeclipse.managedbuild.cross.target.elf";
		} else {
			System.out.println("Unknown variable " + variable);
			return VALUE_ERROR;
		}
		// If the project type is not registered, the result is the same ERROR given for an unknown
		// variable name.
		IProjectType pt = ManagedBuildManager.getProjectType(toolchainTypeID);
		if (pt == null)
			return VALUE_ERROR;

		// The configuration is looked up inside the project type, so a configuration ID registered
		// only under another type still gives ERROR.
		final IConfiguration toolchainConfig = pt.getConfiguration(toolchainConfigID);
		if(toolchainConfig!=null){
			return VALUE_OK;
		}
		
		return VALUE_ERROR;
	}

}
