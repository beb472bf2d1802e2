/*
 * Stand-in for the IDE's utility library; not part of the plug-in.
 */
package com.lorridor.utils.files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * File helpers.
 */
public class UtilsFile {

	/** @return the path with '\' turned into '/' */
	public static String convertToEclipsePathFormat(String aPath) {
		return aPath.replace('\\', '/');
	}

	/** @return the last segment of the path */
	public static String getFileNameWithExtension(String aPath) {
		String thePath = convertToEclipsePathFormat(aPath);
		return thePath.substring(thePath.lastIndexOf('/') + 1);
	}

	/**
	 * Copies the file to the place of aTarget in the project, making its folders.
	 */
	public static void copyFile(File aSource, IFile aTarget, IProject aProject) throws IOException {
		File theTarget = aTarget.getLocation().toFile();
		theTarget.getParentFile().mkdirs();
		Files.copy(aSource.toPath(), theTarget.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
