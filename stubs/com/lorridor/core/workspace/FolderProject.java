/*
 * Stand-in for the IDE's workspace, which cannot start outside the IDE; not part of the plug-in.
 */
package com.lorridor.core.workspace;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * A project over a folder: its files are the folder's files.
 */
public class FolderProject {

	/** @return a project whose getFile and getLocation work on the folder */
	public static IProject create(File aFolder) {
		return proxy(IProject.class, (theProxy, theMethod, theArgs) -> {
			switch (theMethod.getName()) {
				case "getFile": return file(aFolder, theArgs[0].toString());
				case "getLocation": return Path.fromOSString(aFolder.getAbsolutePath());
				default: throw new UnsupportedOperationException(theMethod.getName());
			}
		});
	}

	private static IFile file(File aFolder, String aRelativePath) {
		File theFile = new File(aFolder, aRelativePath);
		return proxy(IFile.class, (theProxy, theMethod, theArgs) -> {
			switch (theMethod.getName()) {
				case "exists": return theFile.exists();
				case "create": return write(theFile, (InputStream) theArgs[0], StandardOpenOption.CREATE_NEW);
				// Appending here also creates a file that does not exist, since CREATE is passed
				// as well, whereas Eclipse's appendContents fails on a missing file.
				case "appendContents": return write(theFile, (InputStream) theArgs[0], StandardOpenOption.APPEND);
				case "getProjectRelativePath": return Path.fromPortableString(aRelativePath);
				case "getLocation": return Path.fromOSString(theFile.getAbsolutePath());
				case "toString": return aRelativePath;
				default: throw new UnsupportedOperationException(theMethod.getName());
			}
		});
	}

	private static Object write(File aFile, InputStream aContent, StandardOpenOption aOption) throws CoreException {
		try {
			// Missing parent folders are made here, whereas Eclipse's IFile.create fails when the
			// parent folder does not exist.
			aFile.getParentFile().mkdirs();
			Files.write(aFile.toPath(), aContent.readAllBytes(), StandardOpenOption.CREATE, aOption);
			return null;
		} catch (IOException e) {
			throw new CoreException(Status.error("Cannot write " + aFile, e));
		}
	}

	private static <T> T proxy(Class<T> aType, InvocationHandler aHandler) {
		return aType.cast(Proxy.newProxyInstance(FolderProject.class.getClassLoader(), new Class<?>[] {aType}, aHandler));
	}
}
