/*
 * Resolves wizard variables from the SDK manifest stored in the static field
 * PExPageValidation.sdkManifest. One variable name yields the SDK build version, another yields
 * the SDK version number, and any other name yields the manifest format version. Returns null when
 * the wizard has no info or no manifest is set.
 */
package com.lorridor.wizard.utils;

import com.lorridor.core.ide.wizard.ui.IDynamicVariable;
import com.lorridor.core.ide.wizard.ui.WizardInfo;
import com.lorridor.core.ide.wizard.ui.WizardUI;
import com.lorridor.core.kpsdk.preferences.descriptors.SdkManifestDescriptor;

import org.eclipse.core.resources.IResource;

public class SdkManifestVersionDynamicVariable implements IDynamicVariable
{
	
	@Override
	public String resolveDynamicVariable(String variable, IResource project, WizardUI wizardUI) 
	{
		WizardInfo wizardInfo = wizardUI.getWizardInfo();
		if(wizardInfo==null){
			return null;
		}
	
		SdkManifestDescriptor sdk = PExPageValidation.sdkManifest;
		
		if(sdk==null){
			return null;
		}
		
		if ("com.lorridor.sdk.ksdk.version".equals(variable))
		{
			return sdk.getSdkBuildVersionValue();
		} 
		else if ("com.lorridor.sdk.api.version".equals(variable))
		{
			return sdk.getSdkVersionNumber();
		}
		else
		{
			// Any unrecognized variable name ends up here, not only a dedicated format-version
			// name.
			return sdk.getManifestFormatVersion();
		}
	}

}
