/*
 * Stand-in for the IDE's new-project wizard; not part of the plug-in.
 */
package com.lorridor.core.ide.wizard.ui;

/**
 * What the wizard knows of itself; the new-project wizard extends it with its variables.
 */
public class WizardInfo {
}
