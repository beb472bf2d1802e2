/*
 * Stand-in for the IDE's SDK library; not part of the plug-in.
 */
package com.lorridor.core.kpsdk.preferences.descriptors;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * The components of the SDK manifest.
 */
public class SdkComponentsDescriptor {

	private final List<Element> components;

	SdkComponentsDescriptor(List<Element> aComponents) {
		components = aComponents;
	}

	/** @return the component of type "linker", or null */
	public SdkComponentDescriptor getSdkLinkerComponentDescriptor() {
		return component("type", "linker");
	}

	/** @return the component with the given id, or null */
	public SdkComponentDescriptor getSdkComponentDescriptor(String aId) {
		return component("id", aId);
	}

	private SdkComponentDescriptor component(String aAttribute, String aValue) {
		Element theComponent = SdkManifestDescriptor.find(components, aAttribute, aValue);
		return theComponent == null ? null : new SdkComponentDescriptor(theComponent);
	}

	/**
	 * A component of the SDK manifest.
	 */
	public static class SdkComponentDescriptor {

		final Element element;

		SdkComponentDescriptor(Element aComponent) {
			element = aComponent;
		}

		/** @return the "path" of each source, unresolved */
		public List<String> getAllSourcePaths() {
			List<String> thePaths = new ArrayList<>();
			for (Element theSource : SdkManifestDescriptor.children(element, "source")) {
				thePaths.add(theSource.getAttributeValue("path"));
			}
			return thePaths;
		}
	}
}
