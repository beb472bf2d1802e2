/*
 * Stand-in for the IDE's new-project wizard; not part of the plug-in.
 */
package com.lorridor.core.ide.wizard.ui;

/**
 * A wizard condition evaluated by a plug-in.
 */
public interface IConditionUserEvaluator {

	boolean evaluate(Condition.IConditionUIElementHandler conditionUI, String configuration);
}
