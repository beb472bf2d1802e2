/*
 * Stand-in for the IDE's build settings; not part of the plug-in.
 */
package com.lorridor.core.compiler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IProject;

/**
 * The build settings of a project, kept in the properties file {@value #SETTINGS_FILE} in the
 * project folder. Options are stored under their ids, path lists joined by ';', CDT variables
 * under "variable." and linked resources under "linkedResource.". The boolean arguments that
 * the IDE passes on to its build system are not used here.
 */
public class BuildSettingsReader {

	public static final String SETTINGS_FILE = ".buildsettings.properties";

	private final File file;
	private final Properties settings = new Properties();

	public BuildSettingsReader(IProject aProject) {
		file = new File(aProject.getLocation().toFile(), SETTINGS_FILE);
		if (file.exists()) {
			try (InputStream theIn = new FileInputStream(file)) {
				settings.load(theIn);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** @return whether the stored value changed */
	public boolean writeStringOption(String aId, String aValue, boolean aFlag) {
		return !aValue.equals(settings.setProperty(aId, aValue));
	}

	/** @return whether the stored value changed */
	public boolean writeBooleanOption(String aId, boolean aValue) {
		return writeStringOption(aId, String.valueOf(aValue), false);
	}

	/**
	 * Removes the paths of aRemove from the list, then adds those of aAdd that it lacks.
	 * @return whether the stored value changed
	 */
	public boolean modifyIncludePath(String aId, String[] aRemove, String[] aAdd, boolean aFlag) {
		String theStored = settings.getProperty(aId, "");
		List<String> thePaths = new ArrayList<>(theStored.isEmpty() ? List.of() : Arrays.asList(theStored.split(";")));
		if (aRemove != null) {
			thePaths.removeAll(Arrays.asList(aRemove));
		}
		if (aAdd != null) {
			for (String thePath : aAdd) {
				if (!thePaths.contains(thePath)) {
					thePaths.add(thePath);
				}
			}
		}
		return writeStringOption(aId, String.join(";", thePaths), false);
	}

	/** Writes the settings file. */
	public void saveBuildInfo(boolean aFlag) {
		try (OutputStream theOut = new FileOutputStream(file)) {
			settings.store(theOut, "Build settings");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Sets a CDT build variable and writes the settings file. */
	public void setCdtStringVariable(String aName, String aValue, boolean aFlag) {
		settings.setProperty("variable." + aName, aValue);
		saveBuildInfo(false);
	}

	/** Sets the path of a linked resource and writes the settings file. */
	public void setLinkedResourcePath(String aName, String aPath) {
		settings.setProperty("linkedResource." + aName, aPath);
		saveBuildInfo(false);
	}
}
