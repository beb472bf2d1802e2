/*
 * Stand-in for the IDE; not part of the plug-in.
 */
package com.lorridor.configuration;

/**
 * The IDE's configuration.
 */
public class PEConfiguration {

	/** The system property that names the IDE's system directory. */
	public static final String SYSTEM_DIRECTORY_PROPERTY = "com.lorridor.systemDirectory";

	public static String getSystemDirectory() {
		return System.getProperty(SYSTEM_DIRECTORY_PROPERTY);
	}
}
