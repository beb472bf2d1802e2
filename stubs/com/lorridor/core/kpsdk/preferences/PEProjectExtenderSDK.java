/*
 * Stand-in for the IDE's SDK library; not part of the plug-in.
 */
package com.lorridor.core.kpsdk.preferences;

import com.lorridor.core.kpsdk.preferences.descriptors.SdkManifestDescriptor;

import java.io.File;
import java.io.IOException;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Loads SDK manifests.
 */
public class PEProjectExtenderSDK {

	/**
	 * @return the first manifest in the SDK folder, or null when there is none or it does not parse
	 */
	public static SdkManifestDescriptor manifestLoad(String aSdkDir) {
		File[] theManifests = MultipleManifestLoader.findManifestsInDir(aSdkDir);
		if (theManifests == null) {
			return null;
		}
		try {
			return new SdkManifestDescriptor(new File(aSdkDir).getAbsolutePath(),
					new SAXBuilder().build(theManifests[0]).getRootElement());
		} catch (JDOMException | IOException e) {
			return null;
		}
	}
}
