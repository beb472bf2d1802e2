/*
 * Stand-in for the IDE; not part of the plug-in.
 */
package com.lorridor.core;

import com.lorridor.configuration.PEConfiguration;
import com.lorridor.core.PEinterface.IPEApplication;
import com.lorridor.core.repositories.ComponentRepositoryCenter;
import com.lorridor.packages.NullPackageFilter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Entry to the IDE: its application and its perspectives.
 */
public class PEApi {

	private static final IPEApplication APPLICATION = new Application();

	private static String openedPerspective;

	public static IPEApplication getPEApplicationNonNull() {
		return APPLICATION;
	}

	public static void perspectiveOpen(boolean aHardware) {
		openedPerspective = (aHardware ? "HW" : "SW") + " perspective";
		System.out.println("Opened the " + openedPerspective);
	}

	public static void perspectiveOpenViewsOnly(boolean aHardware) {
		openedPerspective = (aHardware ? "HW" : "SW") + " views";
		System.out.println("Opened the " + openedPerspective);
	}

	/** @return what was opened last, such as "HW perspective" or "SW views", or null */
	public static String getOpenedPerspective() {
		return openedPerspective;
	}

	/**
	 * The application over the system directory.
	 */
	private static class Application implements IPEApplication {

		private final ComponentRepositoryCenter repositoryCenter = new ComponentRepositoryCenter();

		@Override
		public String[] findAllFiles(NullPackageFilter aFilter, String aGlobPattern, int aFlags) {
			Path theRoot = Paths.get(PEConfiguration.getSystemDirectory());
			PathMatcher theMatcher = FileSystems.getDefault().getPathMatcher("glob:" + aGlobPattern);
			try (Stream<Path> thePaths = Files.walk(theRoot)) {
				return thePaths.map(theRoot::relativize).filter(theMatcher::matches).sorted()
						.map(Path::toString).toArray(String[]::new);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public InputStream getSystemFile(NullPackageFilter aFilter, String aPath) throws IOException {
			return new FileInputStream(Paths.get(PEConfiguration.getSystemDirectory(), aPath).toFile());
		}

		@Override
		public ComponentRepositoryCenter getComponentRepositoryCenter() {
			return repositoryCenter;
		}
	}
}
