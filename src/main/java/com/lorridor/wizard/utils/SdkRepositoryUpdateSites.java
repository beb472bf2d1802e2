/*
 * Finds SDK manifests reachable from local p2 update sites, and maps SDK build versions to
 * repository names read from wizard XML files. detectSdkFolders climbs from each existing
 * update-site directory to the first directory holding manifests. It loads each such directory
 * once and sorts the results by build version. getSdkRepositoryMapping parses every matching
 * system XML file and hands its root to readSdkMapping, which fills the shared map. The two public
 * methods are static and keep no state between calls.
 */
package com.lorridor.wizard.utils;

import com.lorridor.core.PEApi;
import com.lorridor.core.PEinterface.IPEApplication;
import com.lorridor.core.kpsdk.preferences.MultipleManifestLoader;
import com.lorridor.core.kpsdk.preferences.PEProjectExtenderSDK;
import com.lorridor.core.kpsdk.preferences.descriptors.SdkManifestDescriptor;
import com.lorridor.packages.NullPackageFilter;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.runtime.P2UpdateSites;
import com.lorridor.utils.text.UtilsText;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class SdkRepositoryUpdateSites {

	/**
	 * Detects SDK folders for update sites
	 */
	@NonNull
	public static Collection<SdkManifestDescriptor> detectSdkFolders() {
		
		ArrayList<SdkManifestDescriptor> sdksLoc = new ArrayList<SdkManifestDescriptor>();
		
		// Several update sites can lie under the same manifest directory, so found directories are
		// collected here to load each one only once.
		Set<File> dirSet = new HashSet<File>();
		
		P2UpdateSites p2 = new P2UpdateSites();
		for(File dir:p2.getLocalUpdateSites()) {
			if(dir.exists()){
				boolean isUpdateSite=false;
				// walk up to the first directory containing a manifest
				while(dir!=null) {
					// A non-null result marks this directory as the SDK root. Otherwise climbing
					// goes on until getParentFile returns null above the filesystem root.
					isUpdateSite = MultipleManifestLoader.findManifestsInDir(dir.getAbsolutePath())!=null;
					if(isUpdateSite) {
						break;
					}
					dir = dir.getParentFile();
				}
				if(isUpdateSite){
					/* loop left with dir!=null when manifest found */
					assert dir!=null;
					if(dirSet.contains(dir)){
						continue;
					}
					dirSet.add(dir);
					
					/* If found some above path - add this location to list, unless its manifest does not load */
					SdkManifestDescriptor sdkMan = PEProjectExtenderSDK.manifestLoad(dir.getAbsolutePath());
					// A directory whose manifest fails to load stays in dirSet, so it is not
					// retried for later update sites under it.
					if (sdkMan != null) {
						sdksLoc.add(sdkMan);
					}
				}
			}
		}
		
		/*
		 *  Add elements sorted by SDK build version value
		 */
		Collections.sort(sdksLoc, new Comparator<SdkManifestDescriptor>(){
			@Override
			public int compare(SdkManifestDescriptor arg0, SdkManifestDescriptor arg1) {
				// Versions compare as plain strings, so "10.0" sorts before "2.0".
				return UtilsText.safeString(arg0.getSdkBuildVersionValue()).compareTo(UtilsText.safeString(arg1.getSdkBuildVersionValue()));
			}});
		
		return sdksLoc;
	}
	
	/**
	 * Get mapping from root SDK build version value to related repository name
	 */
	@NonNull
	public static Map<String, String> getSdkRepositoryMapping(){
		
		HashMap<String, String> map = new HashMap<String, String>();
		IPEApplication peApplication = PEApi.getPEApplicationNonNull();
		
		String[] results = peApplication.findAllFiles(NullPackageFilter.SYSTEM_FILES_PACKAGE_FILTER, "Config/PE/CPE/wizard_data/wizards/driver_suite/_sdk_*.xml", 1);
		for (String path: results){
			SAXBuilder builder = new SAXBuilder();
			// With both entity features off, the parser does not resolve external entity
			// references in these files.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc;
			// The stream is closed by try-with-resources. A parse or read error is logged and only
			// that file is skipped, so the remaining files are still read.
			try (InputStream inputStream = peApplication.getSystemFile(NullPackageFilter.SYSTEM_FILES_PACKAGE_FILTER, path)) {
				doc = builder.build(inputStream);
			} catch (JDOMException e) {
				WizardUtilsActivator.logError(e);
				continue;
			} catch (IOException e) {
				WizardUtilsActivator.logError(e);
				continue;
			}
			if(doc==null){
				continue;
			}
			Element rootNode = doc.getRootElement();
			
			assert rootNode!=null;
			// Asserts are usually disabled at run time, so this check is what actually skips a
			// missing root.
			if(rootNode==null){
				continue;
			}
			
			/*
			 * Read SDK mapping from resource stream
			 */
			readSdkMapping(rootNode, map);	
		}
		
		return map;
	}
	
	/**
	 * Read SDK mapping from resource stream
	 */
	private static boolean readSdkMapping(@NonNull Element rootEl, @NonNull HashMap<String, String> map) 
	{
		// Both newProjectExtension/variables and uiExtension/conditions must exist; if either is
		// missing, the method returns false and leaves the map unchanged.
		Element variablesEl = rootEl;
		for(String node: new String[]{"newProjectExtension", "variables"}){
			variablesEl = variablesEl.getChild(node);
			if(variablesEl==null){
				return false;
			}
		}
		
		Element conditionsEl = rootEl;
		for(String node: new String[]{"uiExtension", "conditions"}){
			conditionsEl = conditionsEl.getChild(node);
			if(conditionsEl==null){
				return false;
			}
		}
		
		
		boolean ret = false;
		
		List<Element> variablesList = variablesEl.getChildren("variable");
		for(Element varEl: variablesList){
			assert varEl!=null;
			// Only variables with this name contribute; their value attribute is the repository
			// name stored in the map.
			if(!"com.lorridor.wizard.repository.default".equals(varEl.getAttributeValue("name"))){
				continue;
			}
			final String repositoryFileName = UtilsText.safeString(varEl.getAttributeValue("value"));
			
			// Now find condition element condId, which holds the SDK build version
			final String condId = UtilsText.safeString(varEl.getAttributeValue("conditionId"));
			
			/*
			 * Find condition 
			 * 
			 * <condition id="condition">
			 *    <variableEquals first="..." />
			 * </condition>
			 */
			List<Element> conditionsList = conditionsEl.getChildren("condition");
			for(Element condEl: conditionsList){
				
				if(!condId.equals(condEl.getAttributeValue("id"))){
					continue;
				}
				Element variableEquals = condEl.getChild("variableEquals");
				if(variableEquals==null){
					continue;
				}
				// Example: a variable with conditionId "c1" and value "repoA", plus a condition
				// with id "c1" whose variableEquals has first "2.0", stores 2.0 → repoA. A later
				// entry with the same version replaces it.
				final String sdkBuildVersionValue = variableEquals.getAttributeValue("first");
				if(sdkBuildVersionValue==null){
					continue;
				}
				map.put(sdkBuildVersionValue, repositoryFileName);
				ret = true;
				// Only the first usable condition with the matching id is taken for each variable.
				break;
			}
			
		}

		// True when at least one pair was added from this file.
		return ret;

	}
		
}
