/*
 * Reports whether the installed PNE debug bundle is version 2.1.5 or newer, keeping the answer in
 * a static Boolean that every later evaluation returns.
 */
package com.lorridor.wizard.utils;

import com.lorridor.core.ide.wizard.ui.Condition;
import com.lorridor.core.ide.wizard.ui.IConditionUserEvaluator;
import com.lorridor.utils.Nullable;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Checks if current PNE plugin supports MCU part database.
 * 
 */
public class PNEMcuPartSupportCondition implements IConditionUserEvaluator {

    /**
     * Version of PNE plugin in which appeared MCU part support
     */
    private static final Version PNE_GDB_JTAG_VERSION_WITH_MCU_PART_SUPPORT = new Version(2, 1, 5);
    
    /**
     * Cached result of the PNE version check.
     */
    private static @Nullable Boolean modernPnE = null;
    
    @SuppressWarnings("null")
    @Override
    public boolean evaluate(Condition.IConditionUIElementHandler conditionUI, String configuration) {
        // Only a result from a real version check is cached; a missing bundle or version returns
        // false uncached, so the next evaluation looks again.
        if (modernPnE != null) {
            return modernPnE.booleanValue();
        }

        final Bundle theBundle = Platform.getBundle("com.pemicro.debug.gdbjtag.pne");
        if (theBundle == null) {
            return false;
        }

        final Version theVersion = theBundle.getVersion();
        if (theVersion == null) {
            return false;
        }

        // Version.compareTo orders by major, minor, micro, then qualifier: 2.1.4 gives false,
        // 2.1.5 and 2.2.0 give true.
        if (theVersion.compareTo(PNE_GDB_JTAG_VERSION_WITH_MCU_PART_SUPPORT) >= 0) {
            modernPnE = Boolean.TRUE;
            return true;
        }
        modernPnE = Boolean.FALSE;
        
        return false;
    }

}
