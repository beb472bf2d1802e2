/*
 * Stand-in for the IDE's SDK library; not part of the plug-in.
 */
package com.lorridor.core.kpsdk.preferences;

import java.io.File;
import java.util.Arrays;

/**
 * Finds SDK manifest files.
 */
public class MultipleManifestLoader {

	/**
	 * @return the "*manifest*.xml" files directly in the folder, sorted by name, or null when there
	 *         are none
	 */
	public static File[] findManifestsInDir(String aDir) {
		File[] theManifests = new File(aDir).listFiles(
				(theDir, theName) -> theName.contains("manifest") && theName.endsWith(".xml"));
		if (theManifests == null || theManifests.length == 0) {
			return null;
		}
		Arrays.sort(theManifests);
		return theManifests;
	}
}
