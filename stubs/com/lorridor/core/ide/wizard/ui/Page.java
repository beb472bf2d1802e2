/*
 * Stand-in for the IDE's new-project wizard; not part of the plug-in.
 */
package com.lorridor.core.ide.wizard.ui;

/**
 * A page of the wizard.
 */
public class Page {
}
