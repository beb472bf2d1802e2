/*
 * Stand-in for the IDE's utility library; not part of the plug-in.
 */
package com.lorridor.utils.runtime;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The IDE's local update sites, here the folders listed in the system property
 * {@value #LOCAL_UPDATE_SITES_PROPERTY}, separated by the path separator.
 */
public class P2UpdateSites {

	public static final String LOCAL_UPDATE_SITES_PROPERTY = "com.lorridor.p2.localUpdateSites";

	public List<File> getLocalUpdateSites() {
		List<File> theSites = new ArrayList<>();
		for (String thePath : System.getProperty(LOCAL_UPDATE_SITES_PROPERTY, "").split(File.pathSeparator)) {
			if (!thePath.isEmpty()) {
				theSites.add(new File(thePath));
			}
		}
		return theSites;
	}
}
