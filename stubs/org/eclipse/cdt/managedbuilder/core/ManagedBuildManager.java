/*
 * Stand-in for CDT's managed build, which is not served; not part of the plug-in.
 */
package org.eclipse.cdt.managedbuilder.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The project types that the installed toolchains define; the host adds them.
 */
public class ManagedBuildManager {

	private static final Map<String, Map<String, IConfiguration>> PROJECT_TYPES = new HashMap<>();

	/** @return the project type with the id, or null */
	public static IProjectType getProjectType(String aId) {
		Map<String, IConfiguration> theConfigurations = PROJECT_TYPES.get(aId);
		return theConfigurations == null ? null : theConfigurations::get;
	}

	public static void addProjectType(String aId, String... aConfigurationIds) {
		Map<String, IConfiguration> theConfigurations = new HashMap<>();
		for (String theConfigurationId : aConfigurationIds) {
			theConfigurations.put(theConfigurationId, new IConfiguration() {
			});
		}
		PROJECT_TYPES.put(aId, theConfigurations);
	}
}
