package com.lorridor.wizard.utils;

import com.lorridor.utils.NonNull;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the plug-in, read from messages.properties.
 */
public class Messages {

	@NonNull
	private static final String BUNDLE_NAME = "com.lorridor.wizard.utils.messages";

	/**
	 * Loaded once when the class is first used; a missing properties file fails that
	 * initialization.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * @return the text of the key, or "!key!" when the key is missing
	 */
	public static @NonNull String getString(@NonNull String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key gives "!key!" rather than an exception, e.g. "!Foo!" for "Foo".
			return '!' + key + '!';
		}
	}
}
