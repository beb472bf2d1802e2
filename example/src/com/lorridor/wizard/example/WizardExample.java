/*
 * Runs the plug-in end to end outside the IDE. main reads up to nine optional arguments, starts an
 * OSGi framework with startFramework, installs manifest-only bundles with installBundle and
 * prepares the IDE state with setUpIde. It then plays the SDK page through one WizardUI that every
 * later step shares: the combo provider fills the SDK choices, PExPageValidation checks the
 * variable and folder fields, and the dynamic conditions and variables are resolved against that
 * wizard. Last, it sets the project conditions, lets the project-created contributor write into
 * the project folder, prints the result and stops the activator, the display and the framework.
 * The tests reuse startFramework, setUpIde and PROJECT_CONDITIONS to set up the same host.
 */
package com.lorridor.wizard.example;

import com.lorridor.configuration.PEConfiguration;
import com.lorridor.core.PEApi;
import com.lorridor.core.ide.newprojectwizard.NewProjectWizardPlugin;
import com.lorridor.core.ide.newprojectwizard.WizardInfo;
import com.lorridor.core.ide.wizard.ui.Page;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement.ElementChoice;
import com.lorridor.core.ide.wizard.ui.PageInfo.UIElement.ValidationArgument;
import com.lorridor.core.ide.wizard.ui.WizardUI;
import com.lorridor.core.kpsdk.preferences.descriptors.SdkManifestDescriptor;
import com.lorridor.core.workspace.FolderProject;
import com.lorridor.utils.runtime.P2UpdateSites;
import com.lorridor.wizard.utils.AProjectCreatedContributor;
import com.lorridor.wizard.utils.EvaluateEnvVarDynamicVariable;
import com.lorridor.wizard.utils.PExPageValidation;
import com.lorridor.wizard.utils.PNEMcuPartSupportCondition;
import com.lorridor.wizard.utils.RepositoryXmlLocationProvider;
import com.lorridor.wizard.utils.SdkCompilerDynamicCondition;
import com.lorridor.wizard.utils.SdkManifestVersionDynamicVariable;
import com.lorridor.wizard.utils.SdkRepositoryComboProvider;
import com.lorridor.wizard.utils.SdkRepositoryUpdateSites;
import com.lorridor.wizard.utils.ToolchainDynamicCondition;
import com.lorridor.wizard.utils.ToolchainDynamicVariable;
import com.lorridor.wizard.utils.WizardUtilsActivator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Does the IDE's part for the plug-in: starts it in an Equinox framework, plays the SDK page of
 * the new-project wizard and creates a project. Arguments, each with the sample as its default: SDK
 * folder, processor, board ("-" for none), compiler, toolchain (gcc, atl or iar), SDK CPU id,
 * empty project folder (made when missing), environment variable of the SDK variable field,
 * version of the debug-probe bundle.
 */
public class WizardExample {

	/**
	 * Id of the SDK combo. The same id creates the combo and is passed to getActiveValue and
	 * performSelectionChangedAction, so all three must agree.
	 */
	public static final String SDK_COMBO_ID = "com.lorridor.wizard.sdk.combo";
	/**
	 * Edit field that choosing an SDK in the combo fills with the SDK folder. The tests expect it
	 * as the one modified field after validateImportedFile.
	 */
	public static final String FOLDER_UI_ID = "com.lorridor.wizard.kpsdk.folder";
	/**
	 * Edit field holding the environment variable name. It is also the suffix of the evaluatedenv_
	 * and unevaluated_ variable names resolved in step 4.
	 */
	public static final String ENV_VAR_UI_ID = "com.lorridor.wizard.kpsdk.variable";
	/**
	 * Symbolic name of the debug-probe bundle, which is installed before the plug-in at the
	 * version given by the ninth argument.
	 */
	public static final String PNE_BUNDLE = "com.pemicro.debug.gdbjtag.pne";
	/**
	 * The two ids go together: setUpIde registers them with ManagedBuildManager, and step 4 joins
	 * them with a comma as one toolchain condition.
	 */
	public static final String GNU_ARM_PROJECT_TYPE = "ilg.gnuarmeclipse.managedbuild.cross.target.elf";
	public static final String GNU_ARM_DEBUG_CONFIGURATION = "ilg.gnuarmeclipse.managedbuild.cross.config.elf.debug";
	/**
	 * Set before the page is played and again in PROJECT_CONDITIONS. With it cleared, the
	 * contributor tests expect no file at all in the project folder.
	 */
	public static final String SDK_ENABLED = "com.lorridor.condition.sdk.enabled";
	/** The conditions of a manifest-driven SDK PE project. */
	public static final String[] PROJECT_CONDITIONS = {SDK_ENABLED, "com.lorridor.condition.projecttype.sdk",
			"com.lorridor.condition.projecttype.sdk.manifest.driven", "com.lorridor.condition.sdk.manifest.driven.toolchain",
			"com.lorridor.condition.isPEProject", "com.lorridor.condition.pePE"};

	public static void main(String[] aArgs) throws Exception {
		// Arrays.copyOf pads the arguments to nine with null, so each argument not given reads as
		// null and arg replaces it with its default. Arguments past the ninth are dropped.
		String[] theArgs = Arrays.copyOf(aArgs, 9);
		String theSdk = arg(theArgs[0], "example/KSDK_1.3.0");
		String theProcessor = arg(theArgs[1], "MK64FN1M0VLL12");
		// "-" gives an empty board, so the board selection id ends right after its prefix, as
		// Host.wizard does with "" in the tests.
		String theBoard = "-".equals(theArgs[2]) ? "" : arg(theArgs[2], "FRDM-K64F");
		String theCompiler = arg(theArgs[3], "gcc");
		String theToolchain = arg(theArgs[4], "gcc");
		String theCpuId = arg(theArgs[5], "MK64FN1M0VLL12");
		// With no seventh argument a fresh temp directory is used. A given path may not exist yet,
		// which is why mkdirs follows; its false result for an existing folder is ignored.
		File theProjectFolder = theArgs[6] == null ? Files.createTempDirectory("project").toFile() : new File(theArgs[6]);
		String theEnvVar = arg(theArgs[7], "KSDK_EXAMPLE_ROOT");
		String thePneVersion = arg(theArgs[8], "2.1.5");
		theProjectFolder.mkdirs();

		System.out.println("== 1. Start the OSGi runtime and the plug-in");
		// The framework must be running before any install, because installBundle needs its bundle
		// context.
		Framework theFramework = startFramework();
		BundleContext theFrameworkContext = theFramework.getBundleContext();
		// The debug-probe bundle is started before the plug-in bundle. Its location is the
		// symbolic name, "_" and the version, so a different ninth argument installs a different
		// bundle.
		installBundle(theFrameworkContext, PNE_BUNDLE, thePneVersion).start();
		Bundle thePluginBundle = installBundle(theFrameworkContext, "com.lorridor.wizard.utils", "1.0.0");
		thePluginBundle.start();
		// The activator is created and started by hand with the plug-in bundle's context because
		// the installed bundle is only a manifest and names no activator. Step 6 stops it with the
		// same context.
		WizardUtilsActivator theActivator = new WizardUtilsActivator();
		theActivator.start(thePluginBundle.getBundleContext());
		System.out.println("Started " + thePluginBundle.getSymbolicName() + " with the debug-probe bundle " + thePneVersion);

		System.out.println("== 2. Set up the IDE");
		// Done before the wizard is built, so the system directory, the SDK folder as local update
		// site, the example repository and the project type are in place for every later step.
		setUpIde(theSdk);
		System.out.println("System directory: " + PEConfiguration.getSystemDirectory());

		System.out.println("== 3. The SDK page");
		WizardUI theWizard = new WizardUI();
		Page thePage = new Page();
		// Both selections go to the same Page. Each id is a prefix plus the value, e.g.
		// "com.lorridor.projectWizard.processor.MK64FN1M0VLL12" with the default processor.
		theWizard.addSimpleUISelection("com.lorridor.projectWizard.processor." + theProcessor, thePage);
		theWizard.addSimpleUISelection("com.lorridor.projectWizard.board." + theBoard, thePage);
		// Only SDK_ENABLED is set for the page. The other project conditions are added in step 5,
		// just before the project is created.
		theWizard.setCondition(SDK_ENABLED, true);
		theWizard.setEditFieldText(ENV_VAR_UI_ID, theEnvVar);
		Map<String, String> theVariables = new HashMap<>();
		theVariables.put("Processor", theProcessor);
		theVariables.put("SdkCpuId", theCpuId);
		// The unevaluated SDK path keeps a trailing separator, and the evaluated one on the next
		// line has none. The contributor tests show that without the unevaluated key no
		// PROJECT_KSDK_PATH variable or linked resource is written.
		theVariables.put("com.lorridor.sdkpath", new File(theSdk).getAbsolutePath() + File.separator);
		theVariables.put("com.lorridor.sdkpath.evaluated", new File(theSdk).getAbsolutePath());
		// Compiler and toolchain names for the contributor. The tests show that toolchain "atl" or
		// "iar" switches the option keys it writes.
		theVariables.put("com.lorridor.wizard.sdk.compiler.name", theCompiler);
		theVariables.put("com.lorridor.wizard.sdk.toolchain.name", theToolchain);
		// The map is filled before WizardInfo is built. The same WizardInfo goes to
		// projectWasCreated in step 5.
		WizardInfo theInfo = new WizardInfo(theVariables);
		theWizard.setWizardInfo(theInfo);

		SdkRepositoryComboProvider theProvider = new SdkRepositoryComboProvider();
		// The choices come from the local update sites set in setUpIde. An empty list is passed
		// in.
		ArrayList<ElementChoice> theChoices = theProvider.getElementChoices(theWizard, new ArrayList<>());
		for (ElementChoice theChoice : theChoices) {
			System.out.println("SDK choice: " + theChoice.getName() + " (" + theChoice.getId() + ")");
		}
		// A real SWT display and shell are needed because createComboBox builds a real Combo. Both
		// are disposed in step 6.
		Display theDisplay = Display.getDefault();
		Shell theShell = new Shell(theDisplay);
		Combo theCombo = theWizard.createComboBox(theShell, SDK_COMBO_ID, new UIElement(theChoices));
		// The argument is the SDK folder's name, e.g. "KSDK_1.3.0" for the default. The combo text
		// printed next shows which choice is then selected.
		theProvider.getActiveValue(theWizard, thePage, arguments(SDK_COMBO_ID, new File(theSdk).getName()), SDK_COMBO_ID, "", SDK_ENABLED);
		System.out.println("Combo selection: " + theCombo.getText());

		PExPageValidation theValidation = new PExPageValidation();
		// setContext must come before the validation calls below. It gets the wizard and no
		// arguments.
		theValidation.setContext(theWizard, new Object[0]);
		// Acts as if the user picked the combo's current item. PExPageValidationTest expects this
		// to write the chosen SDK's folder into FOLDER_UI_ID.
		theValidation.performSelectionChangedAction(theCombo, SDK_COMBO_ID, theWizard);
		System.out.println("SDK folder field: " + theWizard.getEditFieldText(FOLDER_UI_ID));
		// The variable field first, so that the folder's SDK is the one validated last, as when the
		// user browses for the folder.
		System.out.println("Variable " + theEnvVar + ": "
				+ result(theValidation.validateEditText(theEnvVar, new ArrayList<>(List.of(theProcessor, theBoard)), theWizard)));
		// The processor and board are passed as an Object array. As with every validation result
		// here, null means valid and result prints it as "OK".
		System.out.println("SDK folder " + theSdk + ": " + result(theValidation.validateImportedFile(new File(theSdk), new Object[] {theProcessor, theBoard})));
		// Lists the fields the validations marked as modified on the wizard.
		System.out.println("Fields modified: " + theWizard.getModifiedFields());

		System.out.println("== 4. Conditions and variables");
		// The condition is evaluated with no context, only the compiler name as argument.
		System.out.println("SDK has compiler " + theCompiler + ": " + new SdkCompilerDynamicCondition().evaluate(null, theCompiler));
		for (String theName : new String[] {"com.lorridor.sdk.ksdk.version", "com.lorridor.sdk.api.version", "com.lorridor.sdk.manifest.version"}) {
			// One instance per name. Each of the three version names is resolved against the
			// wizard, which holds the SDK validated last.
			System.out.println(theName + " = " + new SdkManifestVersionDynamicVariable().resolveDynamicVariable(theName, null, theWizard));
		}
		// The names are a prefix joined to ENV_VAR_UI_ID, so both resolve the variable field,
		// evaluated or as typed.
		for (String theName : new String[] {"evaluatedenv_" + ENV_VAR_UI_ID, "unevaluated_" + ENV_VAR_UI_ID}) {
			System.out.println(theName + " = " + new EvaluateEnvVarDynamicVariable().resolveDynamicVariable(theName, null, theWizard));
		}
		// The first condition is the project type and debug configuration that setUpIde
		// registered, joined by a comma. The second is not the id registered there, so the output
		// contrasts the two results.
		for (String theCondition : new String[] {GNU_ARM_PROJECT_TYPE + "," + GNU_ARM_DEBUG_CONFIGURATION, "iar.arm.toolchain.project.exe.v5.4.0"}) {
			System.out.println("Toolchain " + theCondition + " installed: " + new ToolchainDynamicCondition().evaluate(null, theCondition));
		}
		for (String theName : new String[] {"com.lorridor.gnuarm.supported", "com.lorridor.iar.supported"}) {
			System.out.println(theName + " = " + new ToolchainDynamicVariable().resolveDynamicVariable(theName, null, theWizard));
		}
		// Evaluated with both arguments null, so the answer rests only on the installed
		// debug-probe bundle.
		System.out.println("Debug probe supports MCU parts: " + new PNEMcuPartSupportCondition().evaluate(null, null));
		// RepositoryXmlLocationProviderTest expects the file in the system directory plus the one
		// in each enabled repository, here the example repository.
		System.out.println("Repository XML paths: " + Arrays.toString(new RepositoryXmlLocationProvider().getExternalPaths("ksdk_1.3.0_repository.xml")));
		NewProjectWizardPlugin.getDefault().getCachedWizards().put("driver_suite", new Object());
		System.out.println("Cached wizards: " + NewProjectWizardPlugin.getDefault().getCachedWizards().keySet());
		// Adds the SDK folder itself as an enabled repository. This is the repository change that
		// clears the cache.
		PEApi.getPEApplicationNonNull().getComponentRepositoryCenter().addRepository(new File(theSdk).getAbsolutePath(), true);
		System.out.println("Cached wizards after a repository was added: " + NewProjectWizardPlugin.getDefault().getCachedWizards().keySet());
		// Prints each SDK folder found, with its root and build version.
		for (SdkManifestDescriptor theSdkFound : SdkRepositoryUpdateSites.detectSdkFolders()) {
			System.out.println("SDK found: " + theSdkFound.getSdkRootDirectory() + ", version " + theSdkFound.getSdkBuildVersionValue());
		}
		System.out.println("SDK repository mapping: " + SdkRepositoryUpdateSites.getSdkRepositoryMapping());

		System.out.println("== 5. Create the project in " + theProjectFolder);
		// All six conditions are set true. The contributor tests show that clearing SDK_ENABLED
		// writes nothing, and clearing the manifest-driven ones writes only the build settings.
		for (String theCondition : PROJECT_CONDITIONS) {
			theWizard.setCondition(theCondition, true);
		}
		IProject theProject = FolderProject.create(theProjectFolder);
		// An empty anonymous subclass is used, as in the tests. It gets the wizard and the
		// WizardInfo built above, so it sees their conditions and variables.
		new AProjectCreatedContributor() {
		}.projectWasCreated(theProject, theWizard, theInfo);
		// try-with-resources closes the directory stream of Files.walk. Sorting makes the listing
		// order stable.
		try (Stream<Path> theFiles = Files.walk(theProjectFolder.toPath())) {
			theFiles.filter(Files::isRegularFile).sorted().forEach(theFile -> System.out.println("Created " + theProjectFolder.toPath().relativize(theFile)));
		}
		// The created-file log is printed in file order, which is the order the files were
		// created.
		print(new File(theProjectFolder, ".cwGeneratedFileSetLog"), false);
		// The settings are sorted because Properties.store writes keys in hash order. print drops
		// "#" lines, which removes the date comment that store writes.
		print(new File(theProjectFolder, ".buildsettings.properties"), true);
		// The contributor tests expect "HW perspective" unless the default-perspective condition
		// is set.
		System.out.println("Perspective: " + PEApi.getOpenedPerspective());

		System.out.println("== 6. Stop");
		// The activator is stopped with the same context it was started with. The next line prints
		// its static context afterwards.
		theActivator.stop(thePluginBundle.getBundleContext());
		System.out.println("Plug-in context after stop: " + WizardUtilsActivator.getContext());
		// The shell is disposed before its display, and both before the framework is stopped.
		theShell.dispose();
		theDisplay.dispose();
		theFramework.stop();
		// Waits up to ten seconds for the framework to stop. The result is not checked.
		theFramework.waitForStop(10000);
		System.out.println("Framework stopped");
	}

	/**
	 * Starts an Equinox framework and the Eclipse runtime in it, as the IDE does at start-up.
	 */
	public static Framework startFramework() throws Exception {
		// Storage goes to a fresh temp directory, so each run starts with an empty bundle cache.
		Map<String, String> theConfiguration = new HashMap<>();
		theConfiguration.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
		// A daemon thread, so that the JVM ends after a failure too.
		theConfiguration.put("osgi.framework.activeThreadType", "daemon");
		// Takes the first FrameworkFactory that ServiceLoader finds on the class path. next()
		// throws NoSuchElementException when there is none.
		Framework theFramework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(theConfiguration);
		theFramework.start();
		// The Eclipse runtime is started only after the framework, because it needs the
		// framework's bundle context.
		InternalPlatform.getDefault().start(theFramework.getBundleContext());
		return theFramework;
	}

	/**
	 * Installs a bundle that is just a manifest.
	 */
	public static Bundle installBundle(BundleContext aContext, String aSymbolicName, String aVersion) throws Exception {
		// Manifest-Version is set first among the main attributes. The OSGi headers follow, and
		// Bundle-ManifestVersion 2 marks an OSGi R4 manifest.
		Manifest theManifest = new Manifest();
		Attributes theAttributes = theManifest.getMainAttributes();
		theAttributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		theAttributes.putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
		theAttributes.putValue(Constants.BUNDLE_SYMBOLICNAME, aSymbolicName);
		theAttributes.putValue(Constants.BUNDLE_VERSION, aVersion);
		ByteArrayOutputStream theJar = new ByteArrayOutputStream();
		// The JarOutputStream constructor writes the manifest as the jar's first entry, and
		// closing at once leaves a jar with that entry alone.
		new JarOutputStream(theJar, theManifest).close();
		// The location is name_version. Under OSGi, installing a location already installed
		// returns the existing bundle rather than a second one.
		return aContext.installBundle(aSymbolicName + "_" + aVersion, new ByteArrayInputStream(theJar.toByteArray()));
	}

	/**
	 * Sets up the IDE: the sample system directory, the SDK folder as a local update site, one
	 * enabled component repository and the GNU ARM toolchain.
	 */
	public static void setUpIde(String aSdk) {
		// Relative paths resolve against the working directory, so the example and the tests must
		// run from the folder that holds example/.
		System.setProperty(PEConfiguration.SYSTEM_DIRECTORY_PROPERTY, new File("example/system").getAbsolutePath());
		// Only the given SDK folder becomes a local update site. Host.updateSites shows the
		// property can hold several folders joined by the path separator.
		System.setProperty(P2UpdateSites.LOCAL_UPDATE_SITES_PROPERTY, new File(aSdk).getAbsolutePath());
		// The second argument true adds the repository as enabled. The provider test expects only
		// enabled repositories to contribute paths.
		PEApi.getPEApplicationNonNull().getComponentRepositoryCenter().addRepository(new File("example/repository").getAbsolutePath(), true);
		ManagedBuildManager.addProjectType(GNU_ARM_PROJECT_TYPE, GNU_ARM_DEBUG_CONFIGURATION);
	}

	/**
	 * Wraps each value in its own ValidationArgument, in order. For example,
	 * arguments(SDK_COMBO_ID, "KSDK_1.3.0") gives a list of two.
	 */
	public static ArrayList<ValidationArgument> arguments(String... aValues) {
		ArrayList<ValidationArgument> theArguments = new ArrayList<>();
		for (String theValue : aValues) {
			theArguments.add(new ValidationArgument(theValue));
		}
		return theArguments;
	}

	/**
	 * Only null falls back to the default. An empty string is kept as it is.
	 */
	private static String arg(String aValue, String aDefault) {
		return aValue == null ? aDefault : aValue;
	}

	/**
	 * Validations return null when the input is valid and an error text otherwise.
	 */
	private static String result(String aError) {
		return aError == null ? "OK" : aError;
	}

	/**
	 * Prints a header ending in ": none" when the file is missing. Otherwise it prints the lines
	 * not starting with "#", sorted only when aSorted is true.
	 */
	private static void print(File aFile, boolean aSorted) throws IOException {
		System.out.println("-- " + aFile.getName() + (aFile.exists() ? ":" : ": none"));
		if (aFile.exists()) {
			Stream<String> theLines = Files.readAllLines(aFile.toPath()).stream().filter(theLine -> !theLine.startsWith("#"));
			(aSorted ? theLines.sorted() : theLines).forEach(System.out::println);
		}
	}
}
