/*
 * Stand-in for the IDE's new-project wizard; not part of the plug-in.
 */
package com.lorridor.core.ide.newprojectwizard;

import java.util.HashMap;
import java.util.Map;

/**
 * The new-project wizard's plug-in, with the wizards it has read and keeps.
 */
public class NewProjectWizardPlugin {

	private static final NewProjectWizardPlugin DEFAULT = new NewProjectWizardPlugin();

	private final Map<String, Object> cachedWizards = new HashMap<>();

	public static NewProjectWizardPlugin getDefault() {
		return DEFAULT;
	}

	/** @return the wizards read so far, by id */
	public Map<String, Object> getCachedWizards() {
		return cachedWizards;
	}

	public void clearCachedWizards() {
		cachedWizards.clear();
	}
}
