package com.lorridor.wizard.utils;

import com.lorridor.core.ide.wizard.ui.WizardUI;
import com.lorridor.core.kpsdk.preferences.MultipleManifestLoader;
import com.lorridor.core.kpsdk.preferences.descriptors.SdkBoardsDescriptor;
import com.lorridor.core.kpsdk.preferences.descriptors.SdkDeviceDescriptor;
import com.lorridor.core.kpsdk.preferences.descriptors.SdkManifestDescriptor;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;
import com.lorridor.utils.text.UtilsText;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Hashtable;

/**
 * Methods for KSDK validation
 */
public class KsdkValidation {

    /**
     * Prefix marking a result as blocking; callers test the start of the returned string, so the
     * value has to stay in step with the literal asserted in PExPageValidation.
     */
    @NonNull public final static String ERROR = "ERROR__";
    /**
     * Prefix marking a result as non-blocking; callers also assert this literal.
     */
    @NonNull public final static String WARNING = "WARNING__";

    @NonNull static final String KSDK_LEGACY_MANIFEST_XML = "Kinetis_SDK_Version.xml";


    /**
     * Checks KSDK path.
     * @return  null if OK, WARNING or ERROR string if not OK
     */
    public static @Nullable String checkSdkPath(@NonNull File aSDKFolder) {
        // A legacy manifest under "doc" only changes which error is reported; on its own it never
        // makes the folder valid.
        final File theLegacySDKFile = new File(new File(aSDKFolder, "doc"), KSDK_LEGACY_MANIFEST_XML);
        final boolean theAnyManifestFound =
                MultipleManifestLoader.findManifestsInDir(aSDKFolder.getAbsolutePath()) != null;


        // A legacy layout with no current manifest gets its own message, so this check has to come
        // before the generic no-SDK check.
        if (theLegacySDKFile.exists() && !theAnyManifestFound) {
        	return ERROR + Messages.getString("KsdkValidation.NotValidSDK");
        }

        if (!theAnyManifestFound) {
            return ERROR + Messages.getString("KsdkValidation.FolderWithNoSDK");
        }

        return null;
    }


    /**
     * Checks KSDK variable.
     * @return  null if OK, WARNING or ERROR string if not OK
     */
    public static @Nullable
	String checkSdkVariable(@Nullable String aVariableName) {
        /// check for and make sure variable is set
        if (aVariableName != null) {

            // Null here means the variable is unknown to this lookup, which is a hard error.
            final String theValue = System.getenv(aVariableName);
            if (theValue == null) {
                return ERROR + MessageFormat.format(Messages.getString("KsdkValidation.UnknownVariable"), aVariableName);
            }
            /**
             * Warning when the variable name does not match the environment with its exact case.
             */
    		String theWarning = null;
    		String theErrorMsg = null;

    		// The map returned by getenv() is looked up by exact key, so a hit above and a miss
    		// here means the name matches only when case is ignored.
    		if (System.getenv().get(aVariableName) == null) {
    			theWarning =
    				WARNING
    				+
    				MessageFormat.format(Messages.getString("KsdkValidation.VariableCaseWarning"), aVariableName);
    		}

    		final File theSDKFolder = new File(theValue);

    		// A path error outranks the case warning, so the warning is returned only when the
    		// folder itself is valid.
    		theErrorMsg = checkSdkPath(theSDKFolder);
    		return theErrorMsg != null ? theErrorMsg : theWarning;
    	}

    	// A null variable name is treated as nothing to check, not as an error.
    	return null;
    }

    /**
     * Validate combination processor and sdk.
     * @param  aProcessorName  name of processor
     * @return  null if OK, WARNING or ERROR string if not OK
     */
    public static @Nullable
	String validateProcessorWithManifest(@NonNull String aProcessorName,
                                      @NonNull SdkManifestDescriptor aManifest) {
        // Only 1.x SDKs are checked further; any other version fails before the device lookup.
        final String theErrorMsg = validateSupportedSdk(aManifest);

        if (theErrorMsg != null) {
            return ERROR + theErrorMsg;
        }

        final SdkDeviceDescriptor theSdkDeviceDescriptor =
                aManifest.getSdkDevicesDescriptor().getSdkDeviceDescriptor(aProcessorName);

        if (theSdkDeviceDescriptor == null) {
            return ERROR + MessageFormat.format(Messages.getString("KsdkValidation.ProcessorNotSupportedByKSDK"), aProcessorName, aManifest.getSdkBuildVersionValue());
        }

        return null;
    }

    /**
     * Validate combination board and sdk.
     * @param  aBoardName   name of board
     * @param  a12AndNewerSDKOnly  If this flag is 'true' validation is skipped for manifest format versions 1.0 and 1.1.
     * @return  null if OK, WARNING or ERROR string if not OK
     */
    public static @Nullable
	String validateBoardWithManifest(@NonNull String aBoardName,
                                  @NonNull SdkManifestDescriptor aManifest,
                                  boolean a12AndNewerSDKOnly) {
        final String theErrorMsg = validateSupportedSdk(aManifest);

        if (theErrorMsg != null) {
            return ERROR + theErrorMsg;
        }
        
        // With the flag set, manifest formats 1.0 and 1.1 pass without any board lookup.
        if (a12AndNewerSDKOnly
                && ("1.0".equals(aManifest.getManifestFormatVersion())
                        || "1.1".equals(aManifest.getManifestFormatVersion()))) {
            return null;
        }

        SdkBoardsDescriptor.SdkBoardDescriptor theSdkBoardDescriptor =
                aManifest.getSdkBoardsDescriptor().getSdkBoardDescriptorByPexName(aBoardName);

        // Fallback lookups try the board name with '-' swapped for '_' and then the reverse, so
        // "FRDM-K64F" also matches "FRDM_K64F".
        if (theSdkBoardDescriptor == null) {
            theSdkBoardDescriptor =
                    aManifest.getSdkBoardsDescriptor().getSdkBoardDescriptorByPexName(UtilsText.safeString(aBoardName.replace('-', '_')));
        }

        if (theSdkBoardDescriptor == null) {
            theSdkBoardDescriptor =
                    aManifest.getSdkBoardsDescriptor().getSdkBoardDescriptorByPexName(UtilsText.safeString(aBoardName.replace('_', '-')));
        }

        if (theSdkBoardDescriptor == null) {
            return ERROR + MessageFormat.format(Messages.getString("KsdkValidation.BoardNotSupported"), aBoardName, aManifest.getSdkBuildVersionValue());
        }

        return null;
    }
    
    /**
     * Validate board PEBS support for selected SDK.
     * @param  aBoardName   name of board
     * @return  null if OK, WARNING or ERROR string if not OK
     */
    public static @Nullable
	String validateBoardPebsSdkVersion(@NonNull String aBoardName,
                                  @NonNull SdkManifestDescriptor aManifest,
                                  @NonNull WizardUI aWizardUI) {
    	
        // The wizard condition decides the result; the board name and SDK version are used only
        // for the message.
        boolean theErrorCondition = 
        	aWizardUI.evaluateConditionID("com.lorridor.condition.boardpebs.sdk.version.error");
        if (theErrorCondition) {
            return ERROR + MessageFormat.format(
            		Messages.getString("KsdkValidation.PExBoardSupportNotSupportingKSDK"),
            		aBoardName, 
            		aManifest.getSdkBuildVersionValue());
        }
        return null;       
    }

    /**
     * Checks if two SDKs are consistent.
     * @param  aRequiredSdk   required SDK
     * @param  aSelectedSdk   SDK to match with required SDK
     * @return  null if SDKs match, ERROR string if they do not
     */
    public static @Nullable
	String validateTwoSdks(@NonNull SdkManifestDescriptor aRequiredSdk,
                              @NonNull SdkManifestDescriptor aSelectedSdk) {
        final String theReqSdkVersion = aRequiredSdk.getSdkBuildVersionValue();
		// A required SDK with no build version matches any selected SDK.
		if (theReqSdkVersion != null
                && !theReqSdkVersion.equals(aSelectedSdk.getSdkBuildVersionValue())) {

            return ERROR + MessageFormat.format(Messages.getString("KsdkValidation.DiffSdkSelected"), aRequiredSdk.getSdkBuildVersionValue(), aSelectedSdk.getSdkBuildVersionValue());
        }

        return null;
    }


    /**
     * Tests if sdk is suported by PEx (KSDK 1.x only)
     * @return  null if OK, error message without prefix if not OK
     */
    public static @Nullable
	String validateSupportedSdk(@NonNull SdkManifestDescriptor aManifest) {
        final String theSdkVersion = aManifest.getSdkBuildVersionValue();
        // A manifest without a build version is accepted; only a known version that does not start
        // with "1." is rejected.
        if (theSdkVersion != null && !theSdkVersion.startsWith("1.")) {
        	return Messages.getString("KsdkValidation.SDKNotSupported");
        }
        return null;
    }

    /**
     * Finds the last SDK that contains the required device.
     * @param  aChipName   name of device
     * @param  aSdkLocations list of possible SDKs
     * @return null if no SDK contains specified device
     */
    public static @Nullable
	SdkManifestDescriptor findSupportedSdk(@NonNull String aChipName,
            @NonNull Collection<SdkManifestDescriptor> aSdkLocations) {
        SdkManifestDescriptor theSdkManifest = null;
        // No break: each match overwrites the last one, so the result is the last supported SDK in
        // iteration order.
        for(SdkManifestDescriptor aSdkTmp : aSdkLocations){
            assert (aSdkTmp != null);
            if (validateProcessorWithManifest(aChipName, aSdkTmp) == null) {
        		theSdkManifest = aSdkTmp;
        	}
        }
        return theSdkManifest;
    }

    /**
     * Compute short names for all given SDKs. Result is a hashtable of entries (short name, unique).
     */
    public static @NonNull
	Hashtable<String, Boolean> getManifestShortNames(
            @NonNull Collection<SdkManifestDescriptor> aSdkManifestList) {
    	
        final Hashtable<String, Boolean> theShortNames = new Hashtable<>();
        
        for (SdkManifestDescriptor aSdkManifest : aSdkManifestList) {
            final File theSdkDir = new File(aSdkManifest.getSdkRootDirectory());
            final String theName = theSdkDir.getName();
            // The value is true only the first time a directory name is seen; a second SDK with
            // the same folder name sets it to false.
            theShortNames.put(theName, theShortNames.containsKey(theName) ? false : true);
        }
        
        return theShortNames;
    }
}
