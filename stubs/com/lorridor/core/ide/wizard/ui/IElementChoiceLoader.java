/*
 * Stand-in for the IDE's new-project wizard; not part of the plug-in.
 */
package com.lorridor.core.ide.wizard.ui;

import java.util.ArrayList;

/**
 * Gives the choices of a wizard element.
 */
public interface IElementChoiceLoader {

	ArrayList<PageInfo.UIElement.ElementChoice> getElementChoices(WizardUI wizardUI,
			ArrayList<PageInfo.UIElement.ValidationArgument> arglist) throws WizardException;
}
