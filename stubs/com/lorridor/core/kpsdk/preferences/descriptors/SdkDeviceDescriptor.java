/*
 * Stand-in for the IDE's SDK library; not part of the plug-in.
 */
package com.lorridor.core.kpsdk.preferences.descriptors;

import org.jdom.Element;

/**
 * A device of the SDK manifest.
 */
public class SdkDeviceDescriptor {

	private final String name;

	SdkDeviceDescriptor(Element aDevice) {
		name = aDevice.getAttributeValue("name");
	}

	public String getName() {
		return name;
	}
}
