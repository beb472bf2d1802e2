/*
 * Evaluates a wizard condition whose configuration string has the form "projectType[,configName]".
 * It returns true when CDT managed build knows the project type and, if a configuration name is
 * given, that type also has the named configuration. An empty string or an unknown type gives
 * false.
 */
package com.lorridor.wizard.utils;

import com.lorridor.core.ide.wizard.ui.Condition;
import com.lorridor.core.ide.wizard.ui.IConditionUserEvaluator;
import com.lorridor.utils.text.UtilsText;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

public class ToolchainDynamicCondition implements IConditionUserEvaluator {

	@Override
	public boolean evaluate(Condition.IConditionUIElementHandler conditionUI, String configuration) {
		if(UtilsText.isEmpty(configuration)){
			return false;
		}
		String[] l = configuration.split(",");

		String projectType = l[0];
		// Parts after a second comma are ignored: "a,b,c" checks type a and configuration b.
		String configName = (l.length > 1) ? l[1] : "";

		// Check if toolchain is present
		IProjectType parent = ManagedBuildManager.getProjectType(projectType);
		if (parent == null)
			return false;

		// No toolchain configurations specified
		if (UtilsText.isEmpty(configName)) {
			return true;
		}

		// Check if toolchain configuration is present
		IConfiguration config = parent.getConfiguration(configName);
		if (config != null)
			return true;

		return false;
	}

}
