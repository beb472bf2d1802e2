package com.lorridor.wizard.utils;

import com.lorridor.core.compiler.BuildSettingsReader;
import com.lorridor.core.kpsdk.preferences.descriptors.SdkManifestDescriptor;
import com.lorridor.core.kpsdk.preferences.descriptors.SdkOption;
import com.lorridor.core.kpsdk.preferences.descriptors.SdkToolchainsDescriptor;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.text.UtilsText;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Configures toolchain for SDK project
 * 
 */
public class SdkProjectConfiguration {

	/**
	 * Configures toolchain options for SDK project from the SDK manifest
	 * 
	 * @return true if build settings changed
	 */
	public static boolean configureToolchainForSDKProject(
		boolean isStationery,
		@NonNull
		String sdkCpuId, @NonNull
		String toolchainID, @NonNull
		SdkManifestDescriptor sdkManifest,
		@NonNull
		BuildSettingsReader buildSettingsReader) {
		boolean changed = false;

		SdkToolchainsDescriptor.SdkToolchainDescriptor sdkToolchain = sdkManifest.getSdkToolchainsDescriptor().getSdkToolchainDescriptor(toolchainID);
		if (sdkToolchain != null) {

			SdkManifestDescriptor.ManifestHelper manifestHelper = sdkManifest.getManifestHelper(sdkCpuId, sdkToolchain.getCompiler());

			// Stationery projects take the "NpwNonPe" option variant, all others "NpwPe".
			Collection<SdkOption> options = sdkToolchain.getOptionsForVariant(isStationery ? "NpwNonPe" : "NpwPe");

			String sdkVersion = sdkManifest.getSdkBuildVersionValue();
			// IDs written from the manifest so far; a mirrored LD option is skipped once its own
			// ID has been written.
			Set<String> alreadyWrittenIDs = new HashSet<String>();
			for (SdkOption opt : options) {
				switch (opt.getType()) {
					case BOOLEAN: {
						String optID = opt.getId();
						changed |= buildSettingsReader.writeBooleanOption(optID, opt.getBooleanValue());
						alreadyWrittenIDs.add(optID);

						/*
						 * For SDK versions starting with "1.", the LDCC garbage
						 * collection option is also copied to the LD option, unless the
						 * LD option was already written.
						 */
						if(sdkVersion!=null && sdkVersion.startsWith("1.") &&
								"com.atollic.truestudio.ldcc.optimization.do_garbage".equals(optID) &&
								!alreadyWrittenIDs.contains("com.atollic.truestudio.ld.optimization.do_garbage")){
							// The LD option gets the same boolean value as the LDCC
							// garbage-collection option.
							changed |= buildSettingsReader.writeBooleanOption("com.atollic.truestudio.ld.optimization.do_garbage", opt.getBooleanValue());
						}
						break;
					}
					case STRING:
					case ENUM: {

						String newValue = manifestHelper.resolveVariables(opt.getValue());
						String optID = opt.getId();
						changed |= buildSettingsReader.writeStringOption(optID, newValue, false);
						alreadyWrittenIDs.add(optID);
						
						/*
						 * For SDK versions starting with "1.", selected LDCC linker options
						 * are also copied to the matching LD linker options (list of pairs),
						 * unless the LD option was already written.
						 */

						if (optID != null && optID.contains(".ldcc.") && sdkVersion!=null && sdkVersion.startsWith("1.")) {

							// bases[j] is copied to targets[j], so both arrays must stay the same
							// length and in matching order.
							String[] bases = { "com.atollic.truestudio.ldcc.general.scriptfile",
								"com.atollic.truestudio.ldcc.misc.linkerflags",
								"com.atollic.truestudio.ldcc.optimization.malloc_page_size" };

							String[] targets = { "com.atollic.truestudio.ld.general.scriptfile",
								"com.atollic.truestudio.ld.misc.linkerflags",
								"com.atollic.truestudio.ld.optimization.malloc_page_size" };

							if(!(bases.length == targets.length)){
								assert false;  // Check Array values and repair
							}
							
							for(int j = 0; j < bases.length; j++){
								if(bases[j].equals(optID)){
									String optionTargetID = targets[j];
									if(!alreadyWrittenIDs.contains(optionTargetID)){
										changed |= buildSettingsReader.writeStringOption(optionTargetID, newValue, false);
									}
									break;
								}
							}
						}
						break;
					}
					case STRING_LIST: {
						String[] arr = opt.getValues();
						String[] arrResolved = new String[arr.length];
						for (int i = 0; i < arr.length; i++) {
							// Null entries become empty strings before variable resolution, so the
							// resolved array has no nulls.
							arrResolved[i] = manifestHelper.resolveVariables(UtilsText.safeString(arr[i]));
						}
						changed |= buildSettingsReader.modifyIncludePath(opt.getId(), null, arrResolved, false);
						break;
					}
					case UNKNOWN:
						assert false;
						break;
					default:
						assert false;
						break;
				}
			}
		}
		// True if any single write reported a change; false when the toolchain ID is not in the
		// manifest.
		return changed;
	}
}
