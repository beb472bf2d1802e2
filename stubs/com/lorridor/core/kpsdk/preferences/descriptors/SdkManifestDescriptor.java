/*
 * Stand-in for the IDE's SDK library; not part of the plug-in.
 */
package com.lorridor.core.kpsdk.preferences.descriptors;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jdom.Element;

/**
 * An SDK manifest: the root element of its XML file and the folder it was loaded from.
 */
public class SdkManifestDescriptor {

	private final String sdkRootDirectory;
	private final Element root;

	public SdkManifestDescriptor(String aSdkRootDirectory, Element aRoot) {
		sdkRootDirectory = aSdkRootDirectory;
		root = aRoot;
	}

	/** @return the SDK folder, with no trailing separator */
	public String getSdkRootDirectory() {
		return sdkRootDirectory;
	}

	public String getSdkBuildVersionValue() {
		return root.getAttributeValue("build_version");
	}

	public String getSdkVersionNumber() {
		return root.getAttributeValue("api_version");
	}

	public String getManifestFormatVersion() {
		return root.getAttributeValue("format_version");
	}

	public List<String> getCompilers() {
		List<String> theCompilers = new ArrayList<>();
		for (Element theCompiler : children(root, "compiler")) {
			theCompilers.add(theCompiler.getAttributeValue("name"));
		}
		return theCompilers;
	}

	/** @return the device whose full name is given, or null */
	public SdkDeviceDescriptor getDeviceByFullName(String aFullName) {
		Element theDevice = find(children(root, "device"), "full_name", aFullName);
		return theDevice == null ? null : new SdkDeviceDescriptor(theDevice);
	}

	public SdkDevicesDescriptor getSdkDevicesDescriptor() {
		return new SdkDevicesDescriptor(children(root, "device"));
	}

	public SdkBoardsDescriptor getSdkBoardsDescriptor() {
		return new SdkBoardsDescriptor(children(root, "board"));
	}

	public SdkComponentsDescriptor getSdkComponentsDescriptor() {
		return new SdkComponentsDescriptor(children(root, "component"));
	}

	public SdkToolchainsDescriptor getSdkToolchainsDescriptor() {
		return new SdkToolchainsDescriptor(children(root, "toolchain"));
	}

	public ManifestHelper getManifestHelper(SdkDeviceDescriptor aDevice, String aCompiler, String aCpuId) {
		return new ManifestHelper(aDevice.getName(), aCompiler, aCpuId);
	}

	/** @return a helper that leaves "$|device|" as it is */
	public ManifestHelper getManifestHelper(String aCpuId, String aCompiler) {
		return new ManifestHelper(null, aCompiler, aCpuId);
	}

	@SuppressWarnings("unchecked")
	static List<Element> children(Element aParent, String aName) {
		return aParent.getChildren(aName);
	}

	/** @return the first element whose attribute has the value, or null */
	static Element find(List<Element> aElements, String aAttribute, String aValue) {
		for (Element theElement : aElements) {
			if (aValue.equals(theElement.getAttributeValue(aAttribute))) {
				return theElement;
			}
		}
		return null;
	}

	/**
	 * Resolves the manifest's variables for one device, compiler and CPU id.
	 */
	public class ManifestHelper {

		private final String device;
		private final String compiler;
		private final String cpuId;

		ManifestHelper(String aDevice, String aCompiler, String aCpuId) {
			device = aDevice;
			compiler = aCompiler;
			cpuId = aCpuId;
		}

		/** @return the text with "$|device|", "$|compiler|" and "$|cpu|" replaced */
		public String resolveVariables(String aText) {
			String theText = aText.replace("$|compiler|", compiler).replace("$|cpu|", cpuId);
			return device == null ? theText : theText.replace("$|device|", device);
		}

		public List<String> resolveVariables(Collection<String> aTexts) {
			List<String> theResolved = new ArrayList<>();
			for (String theText : aTexts) {
				theResolved.add(resolveVariables(theText));
			}
			return theResolved;
		}

		/**
		 * @param aTarget the source's "target" attribute, null for any
		 * @param aType the source's "type" attribute, null for any
		 * @return the absolute paths of the files directly in the matching source folders
		 */
		public List<String> getComponentFiles(SdkComponentsDescriptor.SdkComponentDescriptor aComponent,
				String aTarget, String aType) {
			List<String> theFiles = new ArrayList<>();
			for (Element theSource : children(aComponent.element, "source")) {
				if ((aTarget != null && !aTarget.equals(theSource.getAttributeValue("target")))
						|| (aType != null && !aType.equals(theSource.getAttributeValue("type")))) {
					continue;
				}
				File[] theListed = new File(sdkRootDirectory, resolveVariables(theSource.getAttributeValue("path"))).listFiles(File::isFile);
				if (theListed != null) {
					Arrays.sort(theListed);
					for (File theFile : theListed) {
						theFiles.add(theFile.getPath());
					}
				}
			}
			return theFiles;
		}
	}
}
