/*
 * Stand-in for the IDE's new-project wizard; not part of the plug-in.
 */
package com.lorridor.core.ide.wizard.internal;

import com.lorridor.core.ide.wizard.ui.WizardException;
import com.lorridor.core.ide.wizard.ui.WizardUI;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Nested scopes of wizard variables, the innermost first.
 */
public class VariablesScope {

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

	private final Deque<Map<String, String>> scopes = new ArrayDeque<>();

	public VariablesScope(WizardUI aWizardUI) {
	}

	public void enterNestedScope(Map<String, String> aVariables) {
		scopes.push(aVariables);
	}

	public void leaveNestedScope() {
		scopes.pop();
	}

	/**
	 * @return the text with each "${name}" defined in the scopes replaced by its value; unknown
	 *         ones stay as they are
	 */
	public String evaluateString(String aText) throws WizardException {
		Matcher theMatcher = VARIABLE.matcher(aText);
		StringBuilder theResult = new StringBuilder();
		while (theMatcher.find()) {
			String theValue = theMatcher.group();
			for (Map<String, String> theScope : scopes) {
				if (theScope.containsKey(theMatcher.group(1))) {
					theValue = theScope.get(theMatcher.group(1));
					break;
				}
			}
			theMatcher.appendReplacement(theResult, Matcher.quoteReplacement(theValue));
		}
		return theMatcher.appendTail(theResult).toString();
	}
}
