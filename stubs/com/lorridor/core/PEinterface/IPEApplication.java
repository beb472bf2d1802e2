/*
 * Stand-in for the IDE; not part of the plug-in.
 */
package com.lorridor.core.PEinterface;

import com.lorridor.core.repositories.ComponentRepositoryCenter;
import com.lorridor.packages.NullPackageFilter;

import java.io.IOException;
import java.io.InputStream;

/**
 * The IDE's application.
 */
public interface IPEApplication {

	/** @return the paths, relative to the system directory, of the files that match the glob */
	String[] findAllFiles(NullPackageFilter aFilter, String aGlobPattern, int aFlags);

	/** @return the content of a file of the system directory */
	InputStream getSystemFile(NullPackageFilter aFilter, String aPath) throws IOException;

	ComponentRepositoryCenter getComponentRepositoryCenter();
}
