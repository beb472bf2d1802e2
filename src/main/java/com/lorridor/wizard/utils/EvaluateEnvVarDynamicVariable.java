/*
 * Resolves wizard dynamic variables named "<operation>_<fieldId>" by reading the named edit field
 * and returning either an unevaluated "${text}" reference or the process environment variable
 * named by that text.
 */
package com.lorridor.wizard.utils;

import com.lorridor.core.ide.wizard.ui.IDynamicVariable;
import com.lorridor.core.ide.wizard.ui.WizardUI;
import com.lorridor.utils.NonNull;

import org.eclipse.core.resources.IResource;

/**
 * Evaluate environment variable from wizard field.
 */
public class EvaluateEnvVarDynamicVariable implements IDynamicVariable {

	@NonNull
	private static final String OPERATION_EVALUATED_ENV_VAR		= "evaluatedenv";	
	@NonNull
	private static final String OPERATION_UNEVALUATED			= "unevaluated";	
	
	public EvaluateEnvVarDynamicVariable() {
		super();
	}
	
	@Override
	public String resolveDynamicVariable(String variable, IResource project, WizardUI wizardUI) {
		
		// Splits at the first underscore. Example: "evaluatedenv_pathField" with field text HOME
		// returns System.getenv("HOME"); a missing field, an unknown operation or no underscore
		// gives null.
		int ind = variable.indexOf('_');
		if (ind == -1) {
			return null;
		}
		String operation = variable.substring(0, ind);
		String id = variable.substring(ind + 1);
		
		String text = wizardUI.getEditFieldText(id);
		
		if (text != null) {
			
			if (OPERATION_UNEVALUATED.equals(operation)) {
				return "${" + text + "}";
			} else if (OPERATION_EVALUATED_ENV_VAR.equals(operation)) {
				return System.getenv(text);
			}
			
		}
		
		return null;
	}

}
