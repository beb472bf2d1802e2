/*
 * Stand-in for the IDE's SDK library; not part of the plug-in.
 */
package com.lorridor.core.kpsdk.preferences.descriptors;

import java.util.List;

import org.jdom.Element;

/**
 * The devices of the SDK manifest.
 */
public class SdkDevicesDescriptor {

	private final List<Element> devices;

	SdkDevicesDescriptor(List<Element> aDevices) {
		devices = aDevices;
	}

	/** @return the device with the given name or full name, or null */
	public SdkDeviceDescriptor getSdkDeviceDescriptor(String aName) {
		Element theDevice = SdkManifestDescriptor.find(devices, "name", aName);
		if (theDevice == null) {
			theDevice = SdkManifestDescriptor.find(devices, "full_name", aName);
		}
		return theDevice == null ? null : new SdkDeviceDescriptor(theDevice);
	}
}
