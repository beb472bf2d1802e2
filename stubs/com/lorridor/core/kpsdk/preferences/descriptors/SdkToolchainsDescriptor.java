/*
 * Stand-in for the IDE's SDK library; not part of the plug-in.
 */
package com.lorridor.core.kpsdk.preferences.descriptors;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * The toolchains of the SDK manifest.
 */
public class SdkToolchainsDescriptor {

	private final List<Element> toolchains;

	SdkToolchainsDescriptor(List<Element> aToolchains) {
		toolchains = aToolchains;
	}

	/** @return the toolchain with the given id, or null */
	public SdkToolchainDescriptor getSdkToolchainDescriptor(String aId) {
		Element theToolchain = SdkManifestDescriptor.find(toolchains, "id", aId);
		return theToolchain == null ? null : new SdkToolchainDescriptor(theToolchain);
	}

	/**
	 * A toolchain of the SDK manifest, with its options.
	 */
	public static class SdkToolchainDescriptor {

		private final Element element;

		SdkToolchainDescriptor(Element aToolchain) {
			element = aToolchain;
		}

		public String getCompiler() {
			return element.getAttributeValue("compiler");
		}

		/** @return the options of the given variant and those of no variant */
		public List<SdkOption> getOptionsForVariant(String aVariant) {
			List<SdkOption> theOptions = new ArrayList<>();
			for (Element theOption : SdkManifestDescriptor.children(element, "option")) {
				String theVariant = theOption.getAttributeValue("variant");
				if (theVariant == null || theVariant.equals(aVariant)) {
					theOptions.add(new SdkOption(theOption));
				}
			}
			return theOptions;
		}
	}
}
