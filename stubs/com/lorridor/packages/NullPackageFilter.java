/*
 * Stand-in for the IDE; not part of the plug-in.
 */
package com.lorridor.packages;

/**
 * A package filter that lets every file through.
 */
public class NullPackageFilter {

	/** The filter of the files in the system directory. */
	public static final NullPackageFilter SYSTEM_FILES_PACKAGE_FILTER = new NullPackageFilter();
}
