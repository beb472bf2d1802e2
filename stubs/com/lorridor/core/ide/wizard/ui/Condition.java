/*
 * Stand-in for the IDE's new-project wizard; not part of the plug-in.
 */
package com.lorridor.core.ide.wizard.ui;

/**
 * A condition of the wizard.
 */
public class Condition {

	/** The UI element that asks for a condition. */
	public interface IConditionUIElementHandler {
	}
}
