/*
 * Stand-in for the IDE's new-project wizard; not part of the plug-in.
 */
package com.lorridor.core.ide.newprojectwizard;

import java.util.Map;

/**
 * What the new-project wizard knows, with the variables it has set.
 */
public class WizardInfo extends com.lorridor.core.ide.wizard.ui.WizardInfo {

	private final Map<String, String> variables;

	public WizardInfo(Map<String, String> aVariables) {
		variables = aVariables;
	}

	public Map<String, String> getVariables() {
		return variables;
	}
}
