/*
 * Stand-in for the IDE's SDK library; not part of the plug-in.
 */
package com.lorridor.core.kpsdk.preferences.descriptors;

import java.util.List;

import org.jdom.Element;

/**
 * A toolchain option of the SDK manifest.
 */
public class SdkOption {

	/** The kinds of option, from the "type" attribute. */
	public enum Type { BOOLEAN, STRING, ENUM, STRING_LIST, UNKNOWN }

	private final Element element;

	SdkOption(Element aOption) {
		element = aOption;
	}

	public Type getType() {
		switch (String.valueOf(element.getAttributeValue("type"))) {
			case "boolean": return Type.BOOLEAN;
			case "string": return Type.STRING;
			case "enum": return Type.ENUM;
			case "stringList": return Type.STRING_LIST;
			default: return Type.UNKNOWN;
		}
	}

	public String getId() {
		return element.getAttributeValue("id");
	}

	public String getValue() {
		return element.getAttributeValue("value");
	}

	public boolean getBooleanValue() {
		return Boolean.parseBoolean(getValue());
	}

	/** @return the texts of the "value" children */
	public String[] getValues() {
		List<Element> theValues = SdkManifestDescriptor.children(element, "value");
		String[] theTexts = new String[theValues.size()];
		for (int i = 0; i < theTexts.length; i++) {
			theTexts[i] = theValues.get(i).getText();
		}
		return theTexts;
	}
}
