/*
 * Stand-in for the IDE's utility library; not part of the plug-in.
 */
package com.lorridor.utils.text;

/**
 * Text helpers.
 */
public class UtilsText {

	/** @return the text, or "" for null */
	public static String safeString(String aText) {
		return aText == null ? "" : aText;
	}

	/** @return whether the text is null or "" */
	public static boolean isEmpty(String aText) {
		return aText == null || aText.isEmpty();
	}
}
