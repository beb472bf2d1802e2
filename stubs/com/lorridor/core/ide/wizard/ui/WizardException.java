/*
 * Stand-in for the IDE's new-project wizard; not part of the plug-in.
 */
package com.lorridor.core.ide.wizard.ui;

/**
 * A failure of the wizard.
 */
public class WizardException extends Exception {

	private static final long serialVersionUID = 1L;
}
