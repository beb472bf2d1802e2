/*
 * Returns true when the configuration equals a compiler listed by the SDK currently held in
 * PExPageValidation.sdkManifest, and false when no SDK has been validated.
 */
package com.lorridor.wizard.utils;

import com.lorridor.core.ide.wizard.ui.Condition;
import com.lorridor.core.ide.wizard.ui.IConditionUserEvaluator;
import com.lorridor.core.kpsdk.preferences.descriptors.SdkManifestDescriptor;

import java.util.List;

/**
 * Checks compiler for a selected SDK.
 */
public class SdkCompilerDynamicCondition implements IConditionUserEvaluator {
    @Override
    public boolean evaluate(Condition.IConditionUIElementHandler conditionUI, String configuration) {
        // A null configuration trips the assert when assertions are on, and gives false otherwise.
        if (configuration == null) {
            assert false;
            return false;
        }

        final SdkManifestDescriptor theSdk = PExPageValidation.sdkManifest;
        if (theSdk == null) {
            return false;
        }

        final List<String> theCompilers = theSdk.getCompilers();
        for (String theComp: theCompilers) {
            // The match is exact and case-sensitive.
            if (configuration.equals(theComp)) {
                return true;
            }
        }
        return false;
    }
}
