/*
 * Runs after the wizard creates a project: it stores the SDK location as a project build variable,
 * copies linker, CMSIS header and startup files named by the SDK manifest into the project, and
 * writes toolchain-specific build options for them. It then records every copied resource in a log
 * file inside the project and, for PE projects, opens a perspective or its views. Wizard
 * conditions are read through WizardUI, and variable values are evaluated in a VariablesScope
 * nested with the WizardInfo variables. The manifest is read from the static
 * PExPageValidation.sdkManifest, so the manifest-driven steps do nothing unless that field is set
 * when this runs. Build options are saved once, and only if some write reported a change.
 */
package com.lorridor.wizard.utils;

import com.lorridor.core.PEApi;
import com.lorridor.core.compiler.BuildSettingsReader;
import com.lorridor.core.ide.newprojectwizard.IContributor;
import com.lorridor.core.ide.newprojectwizard.WizardInfo;
import com.lorridor.core.ide.wizard.internal.VariablesScope;
import com.lorridor.core.ide.wizard.ui.WizardException;
import com.lorridor.core.ide.wizard.ui.WizardUI;
import com.lorridor.core.kpsdk.preferences.descriptors.SdkComponentsDescriptor;
import com.lorridor.core.kpsdk.preferences.descriptors.SdkDeviceDescriptor;
import com.lorridor.core.kpsdk.preferences.descriptors.SdkManifestDescriptor;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;
import com.lorridor.utils.files.UtilsFile;
import com.lorridor.utils.text.UtilsText;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Abstract base class for contributors executed after the project was created.
 * 
 *
 */
public abstract class AProjectCreatedContributor implements IContributor {

	/**
	 * Project-relative target folders; each ends with a slash because file names and relative
	 * paths are appended directly to them.
	 */
	@NonNull
	private static final String LINKER_PATH		= "Project_Settings/Linker_Files/";
	@NonNull
	private static final String STARTUP_PATH	= "Project_Settings/Startup_Code/";
	@NonNull
	private static final String SDK_PATH		= "SDK/";
	
	/**Used when compiler name is not specified */
	@NonNull
	private static final String GCC_COMPILER_NAME = "gcc";
	
	/**
	 * Toolchain names matched against the evaluated toolchain variable; any other value, including
	 * this default, takes the GNU ARM option branch.
	 */
	@NonNull
	private static final String DEFAULT_SDK_TOOLCHAIN_NAME = "gcc";
	@NonNull
	private static final String ATOLLIC_TOOLCHAIN_NAME	= "atl";
	@NonNull
	private static final String IAR_TOOLCHAIN_NAME = "iar";
	
	/**
	 * Besides being evaluated, the raw literal is compared with the result of evaluating it,
	 * because an undefined variable comes back unchanged.
	 */
	@NonNull static final String COM_LORRIDOR_SDKPATH = "${com.lorridor.sdkpath}";
	@NonNull static final String COM_LORRIDOR_SDKPATH_EVALUATED = "${com.lorridor.sdkpath.evaluated}";
	/**
	 * Used as the name of both the CDT string variable and the linked-resource path variable.
	 */
	@NonNull private static final String PROJECT_KSDK_PATH 	= "PROJECT_KSDK_PATH";
	
	@NonNull
	private static final String COM_LORRIDOR_CONDITION_SDK_ENABLED = "com.lorridor.condition.sdk.enabled";
	@NonNull
	private static final String COM_LORRIDOR_CONDITION_PE_PE = "com.lorridor.condition.pePE";
	
	@NonNull
	private static final String COM_LORRIDOR_CONDITION_IS_PE_PROJECT = "com.lorridor.condition.isPEProject";
	@NonNull
	private static final String COM_LORRIDOR_CONDITION_SDK_PROJECT = "com.lorridor.condition.projecttype.sdk";
	@NonNull
	private static final String COM_LORRIDOR_CONDITION_MANIFEST_DRIVEN = "com.lorridor.condition.projecttype.sdk.manifest.driven";
	@NonNull
	private static final String COM_LORRIDOR_CONDITION_MANIFEST_DRIVEN_TOOLCHAIN = "com.lorridor.condition.sdk.manifest.driven.toolchain";
	
	/**
	 * 
	 * Contributor is executed right after project creation. 
	 * Here we apply default settings to driver projects in New Project Wizard.
	 * 
	 * 
	 */
	@Override
	public void projectWasCreated(IProject project, WizardUI wizardUI, WizardInfo info) {
		
		// A null project skips every step.
		if (project != null) {
			assert wizardUI != null;
			assert info != null;
			
			
			createBuildVariables(project, wizardUI, info);
			
			Collection<IResource> createdResources = configureBuildTools(project, wizardUI, info);
			
			// An empty result writes no log, so no empty log file is created.
			if (!createdResources.isEmpty()) {
				updateCreatedFileLog(project, createdResources);
			}
			
			boolean projectPEx = wizardUI.evaluateConditionID(COM_LORRIDOR_CONDITION_IS_PE_PROJECT);
			boolean projectTypePE = wizardUI.evaluateConditionID(COM_LORRIDOR_CONDITION_PE_PE);

			
			boolean perspHW = wizardUI.evaluateConditionID("com.lorridor.wizard.perspective.HW.selected");
			boolean perspSW = wizardUI.evaluateConditionID("com.lorridor.wizard.perspective.SW.selected");
			boolean perspDefault = wizardUI.evaluateConditionID("com.lorridor.wizard.perspective.default.selected");
			// The HW condition read above is replaced: HW is chosen unless SW or default was
			// selected. Example: SW selected in a PE-type project gives openPEViews(false, false);
			// in a non-PE-type project the first argument is always true.
			if (projectPEx) {
				perspHW = !perspSW && !perspDefault;
				openPEViews(!projectTypePE || perspHW, perspDefault);
			}
		}

	}
	
	/**
	 * 
	 * Configures Eclipse build tools.
	 * 
	 * @param project
	 * @param wizardUI
	 * @param wizardInfo
	 * @return a set of copied files. Useful when bookkeeping generated file set.
	 */
	@NonNull 
	private static Collection<IResource> configureBuildTools(
			@NonNull IProject project, @NonNull WizardUI wizardUI, @NonNull WizardInfo wizardInfo) {
		
		// Collector passed to the copy helpers; it receives only files whose copy did not throw.
		Collection<IResource> createdFileSet = new ArrayList<>();
		
		boolean sdkEnabled = wizardUI.evaluateConditionID(COM_LORRIDOR_CONDITION_SDK_ENABLED);
		boolean sdkProject = wizardUI.evaluateConditionID(COM_LORRIDOR_CONDITION_SDK_PROJECT);
		boolean manifestDriven = wizardUI.evaluateConditionID(COM_LORRIDOR_CONDITION_MANIFEST_DRIVEN);
		boolean manifestDrivenToolchain = wizardUI.evaluateConditionID(COM_LORRIDOR_CONDITION_MANIFEST_DRIVEN_TOOLCHAIN);
		
		VariablesScope scope = new VariablesScope(wizardUI);
		scope.enterNestedScope(wizardInfo.getVariables());
		
		String processor;
		try {
			// A failed evaluation is logged and leaves an empty processor name, so no manifest
			// device is looked up by a real name.
			processor = UtilsText.safeString(scope.evaluateString("${Processor}"));
		} catch (WizardException e) {
			WizardUtilsActivator.logError(e);
			processor = "";
		}

		String sdkCpuId;		
		try {
			sdkCpuId = UtilsText.safeString(scope.evaluateString("${SdkCpuId}"));
		} catch (WizardException e) {
			WizardUtilsActivator.logError(e);
			sdkCpuId = "";
		}
		
		String toolchainName;
		String compilerName;
		try {
			compilerName = UtilsText.safeString(scope.evaluateString("${com.lorridor.wizard.sdk.compiler.name}"));
			// A result still starting with "${" means the variable was not resolved, so gcc is
			// used instead; a failed evaluation also falls back to gcc, without logging.
			if(compilerName.startsWith("${")){
				compilerName = GCC_COMPILER_NAME;
			}
		} catch (WizardException e) {
			compilerName = GCC_COMPILER_NAME;
		}
		
		try {
			toolchainName = UtilsText.safeString(scope.evaluateString("${com.lorridor.wizard.sdk.toolchain.name}"));
			if(toolchainName.startsWith("${")){
				toolchainName = DEFAULT_SDK_TOOLCHAIN_NAME;
			}
		} catch (WizardException e) {
			toolchainName = DEFAULT_SDK_TOOLCHAIN_NAME;
		}
		
		// Both the SDK condition and one of the manifest-driven conditions are required; otherwise
		// nothing is copied or written and the collector comes back empty.
		if (sdkEnabled && (manifestDriven || manifestDrivenToolchain)) {
			
			final SdkManifestDescriptor manifest = PExPageValidation.sdkManifest;
			BuildSettingsReader prefsReader = new BuildSettingsReader(project);
		
			boolean changedSettings = false;
			
			if (manifest != null) {
		
				if (sdkProject) {
					
					// The processor must match a manifest device by full name; if none matches, no
					// files are copied, but the toolchain step below still runs.
					SdkDeviceDescriptor cpuDevice = manifest.getDeviceByFullName(processor);
					
					if (cpuDevice != null) {
						
						SdkManifestDescriptor.ManifestHelper manifestHelper = manifest.getManifestHelper(cpuDevice, compilerName, sdkCpuId);

						/**
						 * 
						 * Configure linker script and add all files to the project
						 * 
						 */
						SdkComponentsDescriptor.SdkComponentDescriptor linkerSources = manifest.getSdkComponentsDescriptor().getSdkLinkerComponentDescriptor();
						if (linkerSources != null) {
							
							Collection<String> linkerFiles = manifestHelper.getComponentFiles(linkerSources, "flash", null);
							
							// The returned array has one slot per source file, in source order.
							String[] linkerFilesArr = copyFilesToProject(project, linkerFiles, LINKER_PATH, createdFileSet);
							// Emptiness is checked on the source collection, not on the copied
							// names.
							if (!linkerFiles.isEmpty()) {
								// Quotes are added in place, so each name now starts with a quote
								// character that the option builders below strip with
								// substring(1).
								addQuotes(linkerFilesArr);
								if(ATOLLIC_TOOLCHAIN_NAME.equals(toolchainName)){
									/**Add linker file path to Atollic configuration*/
									if (linkerFilesArr.length > 0) {
										// Worked example: copied name foo.ld becomes "\"foo.ld\"",
										// substring(1) gives foo.ld" and the option value is
										// "${ProjDirPath}/Project_Settings/Linker_Files/foo.ld"
										// with a quote at each end. Only the first linker file is
										// used for this toolchain and for IAR.
										changedSettings = prefsReader.writeStringOption(
												"com.atollic.truestudio.ldcc.general.scriptfile", "\"${ProjDirPath}/" + LINKER_PATH + linkerFilesArr[0].substring(1), false);
										changedSettings =prefsReader.writeStringOption(
												"com.atollic.truestudio.ld.general.scriptfile", "\"${ProjDirPath}/" + LINKER_PATH + linkerFilesArr[0].substring(1), false) || changedSettings;
									}
								} else if(IAR_TOOLCHAIN_NAME.equals(toolchainName)) {
									changedSettings = prefsReader.writeStringOption(
											"iar.arm.toolchain.linker.option.icfFile.v5.4.0", "\"${ProjDirPath}/" + LINKER_PATH + linkerFilesArr[0].substring(1), false);
								} else {
									// The GNU ARM linker option receives the whole quoted array,
									// not just the first file.
									changedSettings = prefsReader.modifyIncludePath(
											"ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.scriptfile", null, linkerFilesArr, false) || changedSettings;
								}
								
							} else {
								WizardUtilsActivator.logAppend(IStatus.ERROR, "No linker files defined. Probably invalid KSDK manifest", null);
							}
							
						}
						
						/**
						 * 
						 * Configure include paths and add header files into the project
						 * 
						 */
						SdkComponentsDescriptor.SdkComponentDescriptor cmsisSources = manifest.getSdkComponentsDescriptor().getSdkComponentDescriptor("CMSIS_Include");
						if (cmsisSources != null) {

							// Paths are resolved by the manifest helper, then made relative to the
							// project's SDK folder. Example: CMSIS/Include becomes
							// "../SDK/CMSIS/Include" with surrounding quotes.
							Collection<String> compilerPaths = manifestHelper.resolveVariables(cmsisSources.getAllSourcePaths());
							if (compilerPaths != null) {
								String[] compilerPathsArr = compilerPaths.toArray(new String[]{});
								
								for (int i = 0 ; i < compilerPathsArr.length; i++) {
									compilerPathsArr[i] = "../" + SDK_PATH + compilerPathsArr[i];
								}
								
								addQuotes(compilerPathsArr);
								
								if(ATOLLIC_TOOLCHAIN_NAME.equals(toolchainName)){
									changedSettings = prefsReader.modifyIncludePath(
											"com.atollic.truestudio.gcc.directories.select", null, compilerPathsArr, false) || changedSettings;
								} else if(IAR_TOOLCHAIN_NAME.equals(toolchainName)){
									changedSettings = prefsReader.modifyIncludePath(
											"iar.arm.toolchain.compiler.option.incPaths.v5.4.0", null, compilerPathsArr, false) || changedSettings;
								} else {
									changedSettings = prefsReader.modifyIncludePath(
											"ilg.gnuarmeclipse.managedbuild.cross.option.c.compiler.include.paths", null, compilerPathsArr, false) || changedSettings;
									changedSettings = prefsReader.modifyIncludePath(
											"ilg.gnuarmeclipse.managedbuild.cross.option.cpp.compiler.include.paths", null, compilerPathsArr, false) || changedSettings;
								}
							}
							
							// Header files keep their directory layout below the SDK root, so they
							// land under SDK/ in the same relative places the include paths above
							// point to.
							Collection<String> cmsisHeaderFiles = manifestHelper.getComponentFiles(cmsisSources, null, null);
							if (cmsisHeaderFiles != null) {
								String sdkRootDirectory = manifest.getSdkRootDirectory();
								assert sdkRootDirectory != null;
								
								copyFilesToProjectPreservePath(project, cmsisHeaderFiles, SDK_PATH, sdkRootDirectory, createdFileSet);
							}
							
						}
						
						
						/**
						 * 
						 * Configure Startup code and add files into the project
						 * 
						 */
						SdkComponentsDescriptor.SdkComponentDescriptor startupSources = manifest.getSdkComponentsDescriptor().getSdkComponentDescriptor("startup_startup");
						if (startupSources != null) {
							Collection<String> startupFiles = manifestHelper.getComponentFiles(startupSources, null, null);
							
							String[] startupFilesArr = copyFilesToProject(project, startupFiles, STARTUP_PATH, createdFileSet);
							// Unlike the linker case, this checks the returned array, which has
							// the same length as the source collection.
							if (startupFilesArr.length == 0) {
								WizardUtilsActivator.logAppend(IStatus.ERROR, "No start-up files defined. Probably invalid KSDK manifest", null);
							}
						}						
						
					}
				}
				
				// Toolchain setup runs whenever the manifest is present and the toolchain
				// condition holds, whether or not this is an SDK project or a device was found.
				if (manifestDrivenToolchain) {
					changedSettings = SdkProjectConfiguration.configureToolchainForSDKProject(
							sdkProject, sdkCpuId, toolchainName, manifest, prefsReader) || changedSettings;
				}		
			}
			
			// Build settings are persisted only when at least one write reported a change.
			if (changedSettings) {
				prefsReader.saveBuildInfo(true);
			}
		}	
		
		return createdFileSet;
	}
	
	
	/**
	 * 
	 * Creates log with files that were created via KSDK wizard, leave it to the project. 
	 * The log is used for safe cleaning up / deletion of code when using KSDK wizard 
	 * for modification of existing project
	 * 
	 * @param project
	 * @param files copied files
	 */
	static void updateCreatedFileLog(@NonNull IProject project, @NonNull Collection<IResource> files) {

		try {
			// Log file in the project root; each line is one portable project-relative path of a
			// copied file.
			IFile file = project.getFile(".cwGeneratedFileSetLog");
			StringBuffer buffer = new StringBuffer();
			
			for (IResource res : files) {
				String line = res.getProjectRelativePath().toPortableString();
				
				// Entries are separated by newlines, with none after the last one.
				if (buffer.length() > 0) {
					buffer.append("\n");
				}
				
				buffer.append(line);
			}
			
			// Because the existing log has no trailing newline, appended entries are prefixed with
			// one. Example: a log ending in "a.h" plus new entry b.h gives "a.h\nb.h".
			if (file.exists()) {
				buffer.insert(0, "\n");
			}
			
			if (file.exists()) {
				// Bytes use the platform default charset. A CoreException on create or append is
				// caught and ignored, so the log may be left unwritten without notice.
				file.appendContents(new ByteArrayInputStream(buffer.toString().getBytes()), true, true, new NullProgressMonitor());
			} else {
				file.create(new ByteArrayInputStream(buffer.toString().getBytes()), true, new NullProgressMonitor());
			}
			
		} catch (CoreException e) {}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	
	/**Utility methods. */
	
	
	static void addQuotes(@NonNull String []stringArray) {
		// Wraps each element in double quotes, modifying the caller's array in place; an empty
		// array is left unchanged.
		for (int i = 0; i < stringArray.length; i++) { 
		 
			stringArray[i] = ("\"" + stringArray[i] + "\""); 
			
		}
		
	}

	/**
	 * Copies each source file under targetProjectDir, keeping its path relative to sdkBasePath.
	 * Each source path is assumed to start with sdkBasePath plus one separator character. Example:
	 * base /sdk and source /sdk/CMSIS/Include/core.h give project file SDK/CMSIS/Include/core.h.
	 */
	private static void copyFilesToProjectPreservePath(@NonNull IProject project, @NonNull Collection<String> srcFiles, @NonNull String targetProjectDir, 
			@NonNull String sdkBasePath, @NonNull Collection<IResource> createdResourcesSetCollector) {
		
		for (String srcFile : srcFiles) {
			try {
				
				String relativeName = srcFile.substring(sdkBasePath.length() + 1);
				relativeName = UtilsFile.convertToEclipsePathFormat(relativeName);
				
				// Drops a leading slash left by the conversion so the target path has no double
				// slash after targetProjectDir.
				if (relativeName.startsWith(String.valueOf('/'))) {
					relativeName = relativeName.substring(1);
				}
				
				IFile dstFile = project.getFile(targetProjectDir + relativeName);
				
				UtilsFile.copyFile(new File(srcFile), dstFile, project);
				
				// A resource is collected only after its copy succeeds; an IOException is logged
				// and the loop goes on to the next file.
				createdResourcesSetCollector.add(dstFile);
				
			} catch (IOException e) {
				
				WizardUtilsActivator.logError(e);
				
			}
		}
		
	}

	@NonNull
	private static String[] copyFilesToProject(@NonNull IProject project, 
			@NonNull Collection<String> srcFiles, @NonNull String targetProjectDir, @NonNull Collection<IResource> createdResourcesSetCollector) {
		
		// The name is stored before the copy is attempted, so the array also holds names of files
		// whose copy failed.
		String[] filesArr = new String[srcFiles.size()];
		int i = 0;
		for (String srcFile : srcFiles) {
			try {
				
				String nameWithExtension = UtilsFile.getFileNameWithExtension(srcFile);
				filesArr[i++] = nameWithExtension;
				
				IFile dstFile = project.getFile(targetProjectDir + nameWithExtension);
				
				UtilsFile.copyFile(new File(srcFile), dstFile, project);
				
				createdResourcesSetCollector.add(dstFile);
				
			} catch (IOException e) {
				
				WizardUtilsActivator.logError(e);
				
			}
		}
		return filesArr;
	}
	
	
	/**
	 * Removes one trailing File.separator. Example on Windows: C:\sdk\ becomes C:\sdk. Values
	 * starting with "${" are returned unchanged, which keeps the unresolved-variable comparison in
	 * createBuildVariables working.
	 */
	@Nullable 
	static String removeTrailingBackSlash(@Nullable String path) {
		
		if (path == null) {
			return null;
		}
		
		if (path.startsWith("${")) {
			//do not remove any characters if the evaluation failed
			return path;
		}
		
		if (path.endsWith(File.separator)) {
			return path.substring(0, path.length() - 1);
		}
		
		return path;
	}
	
	
	/**
	 * 
	 * Create build variables in accordance with project type settings.
	 * 
	 * @param project
	 * @param wizardUI
	 * @param wizardInfo
	 */
	void createBuildVariables(@NonNull IProject project, @NonNull WizardUI wizardUI, @NonNull WizardInfo wizardInfo) {
		
		// Nothing is created unless the SDK condition holds.
		boolean sdkEnabled = wizardUI.evaluateConditionID(COM_LORRIDOR_CONDITION_SDK_ENABLED);
		
		if (!sdkEnabled) {
			return;
		}

		
		VariablesScope scope = new VariablesScope(wizardUI);
		scope.enterNestedScope(wizardInfo.getVariables());

		/**
		 * 
		 * Create CDT variable pointing to SDK location for current project
		 */
		String sdkPath = null;
		try {
			sdkPath = removeTrailingBackSlash(scope.evaluateString(COM_LORRIDOR_SDKPATH));
			// Skipped when evaluation returned the variable literal unchanged, meaning no SDK path
			// is defined. The CDT variable gets the plain path; the linked-resource path uses the
			// evaluated variant.
			if (sdkPath != null && !COM_LORRIDOR_SDKPATH.equals(sdkPath)) {
				BuildSettingsReader reader = new BuildSettingsReader(project);
				reader.setCdtStringVariable(PROJECT_KSDK_PATH, sdkPath, false);
				reader.setLinkedResourcePath(
						PROJECT_KSDK_PATH, 
						removeTrailingBackSlash(scope.evaluateString(COM_LORRIDOR_SDKPATH_EVALUATED)));
			}
		} catch (WizardException e) {
			/**Do nothing - SDK path could not be evaluated */
		}	
		
		scope.leaveNestedScope();

	}
	
	/**
	 * With viewsOnly set, only the views are opened; otherwise the full perspective is opened.
	 * hwPerspective selects the HW rather than the SW variant in both cases.
	 */
	protected void openPEViews(boolean hwPerspective, boolean viewsOnly) {
		if (viewsOnly) {
			PEApi.perspectiveOpenViewsOnly(hwPerspective);
		}
		else
		{
			PEApi.perspectiveOpen(hwPerspective);
		}
	}
}
