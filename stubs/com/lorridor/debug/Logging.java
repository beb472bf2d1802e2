/*
 * Stand-in for the IDE's debug logging; not part of the plug-in.
 */
package com.lorridor.debug;

/**
 * Writes log messages to standard error.
 */
public class Logging {

	public static void log(String aMessage, String aPluginId, int aSeverity) {
		System.err.println("[" + aPluginId + "] severity " + aSeverity + ": " + aMessage);
	}
}
