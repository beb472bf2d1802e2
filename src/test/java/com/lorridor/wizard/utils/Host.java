package com.lorridor.wizard.utils;

import com.lorridor.core.ide.wizard.ui.Page;
import com.lorridor.core.ide.wizard.ui.WizardUI;
import com.lorridor.core.workspace.FolderProject;
import com.lorridor.utils.runtime.P2UpdateSites;
import com.lorridor.wizard.example.WizardExample;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;

/**
 * The host of the tests: the OSGi runtime and the IDE set up once, as the example does.
 */
class Host {

	/**
	 * Absolute, so it compares equal to the paths the code under test returns.
	 */
	static final File SDK = new File("example/KSDK_1.3.0").getAbsoluteFile();
	static final String PROCESSOR = "MK64FN1M0VLL12";
	static final BundleContext CONTEXT;

	static {
		try {
			CONTEXT = WizardExample.startFramework().getBundleContext();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		WizardExample.setUpIde(SDK.getPath());
	}

	/** Sets up the host, which the class does once when it is first used. */
	static void start() {
	}

	/** @return a wizard with the processor and board selected (empty for none), SDK page set up */
	static WizardUI wizard(String aProcessor, String aBoard) {
		WizardUI theWizard = new WizardUI();
		theWizard.addSimpleUISelection("com.lorridor.projectWizard.processor." + aProcessor, new Page());
		theWizard.addSimpleUISelection("com.lorridor.projectWizard.board." + aBoard, new Page());
		theWizard.setCondition(WizardExample.SDK_ENABLED, true);
		return theWizard;
	}

	/** Makes the folders the IDE's local update sites. */
	static void updateSites(File... aFolders) {
		// Replaces the whole property, including the sample SDK set by setUpIde; two folders on
		// Unix read "a:b".
		System.setProperty(P2UpdateSites.LOCAL_UPDATE_SITES_PROPERTY,
				Arrays.stream(aFolders).map(File::getPath).collect(Collectors.joining(File.pathSeparator)));
	}

	/** Writes an SDK manifest with the given versions and content into the folder. */
	static File sdk(File aFolder, String aBuildVersion, String aFormatVersion, String aContent) throws IOException {
		aFolder.mkdirs();
		// format_version and build_version come from the arguments; api_version is always 1.
		Files.writeString(new File(aFolder, "ksdk_manifest.xml").toPath(), "<manifest format_version=\"" + aFormatVersion
				+ "\" build_version=\"" + aBuildVersion + "\" api_version=\"1\">" + aContent + "</manifest>");
		return aFolder;
	}

	static IProject project(File aFolder) {
		return FolderProject.create(aFolder);
	}

	/** @return the build settings kept in the project folder */
	static Properties settings(File aProjectFolder) throws IOException {
		Properties theSettings = new Properties();
		try (Reader theReader = new FileReader(new File(aProjectFolder, ".buildsettings.properties"))) {
			theSettings.load(theReader);
		}
		return theSettings;
	}

	static Shell shell() {
		return new Shell(Display.getDefault());
	}
}
