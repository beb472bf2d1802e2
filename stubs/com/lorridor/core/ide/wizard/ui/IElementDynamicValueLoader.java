/*
 * Stand-in for the IDE's new-project wizard; not part of the plug-in.
 */
package com.lorridor.core.ide.wizard.ui;

import java.util.ArrayList;

/**
 * Gives the value of a wizard element each time it is refreshed.
 */
public interface IElementDynamicValueLoader {

	String getActiveValue(WizardUI wizardUI, Page page, ArrayList<PageInfo.UIElement.ValidationArgument> arglist,
			String uiId, String defaultValue, String condition) throws WizardException;
}
