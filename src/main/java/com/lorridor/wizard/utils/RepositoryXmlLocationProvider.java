/*
 * Lists the files where a named wizard XML may live: the path in the system directory plus the
 * path in each enabled component repository that holds the file. A static initializer registers
 * one repository listener when the class loads. That listener clears the cached wizards when a
 * repository is added or removed, then ignores further changes until getExternalPaths hands out
 * paths again; pathsReported carries this state between them.
 */
package com.lorridor.wizard.utils;

import com.lorridor.configuration.PEConfiguration;
import com.lorridor.core.PEApi;
import com.lorridor.core.ide.newprojectwizard.NewProjectWizardPlugin;
import com.lorridor.core.ide.wizard.ui.IExternalElementsLocation;
import com.lorridor.core.repositories.IComponentRepository;
import com.lorridor.core.repositories.RepositoryChangeEvent;
import com.lorridor.core.repositories.internal.IRepositoryChangeListener;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Provides locations to control repository XMLs.
 */
public class RepositoryXmlLocationProvider implements IExternalElementsLocation {

    static {
        PEApi.getPEApplicationNonNull().getComponentRepositoryCenter()
                .addRepositoryChangeListener(new RepositoryListener());
    }

    @Override
    public String[] getExternalPaths(String aName) {
        // A set drops duplicate paths; its iteration order, and so the order of the returned
        // array, is not defined.
        final Set<String> aResult = new HashSet<String>();
        
        // Added without an existence check, unlike the repository paths below.
        aResult.add(PEConfiguration.getSystemDirectory() + File.separator + aName);
        
        final Collection<IComponentRepository> aRepositories = PEApi.getPEApplicationNonNull().getComponentRepositoryCenter().getRepositories();
        for (IComponentRepository aRepository : aRepositories) {
			if (!aRepository.getDescriptor().isEnabled()) {
				continue;
			}
			final String aXmlFilePath = aRepository.getLocalPath() + File.separator + aName;
			final File aXmlFile = new File(aXmlFilePath);
			if (aXmlFile.exists()) {
				aResult.add(aXmlFilePath);
			}
		}
        
        // Re-arms the listener, since the wizards now depend on the current repositories.
        pathsReported = true;

        return aResult.toArray(new String[aResult.size()]);
    }
    
    /**
     * Starts true so the first repository change clears the cache.
     */
    static boolean pathsReported = true;

    /**
     * Listens for changes on repositories.
     *
     */
    static class RepositoryListener implements IRepositoryChangeListener {
        @Override
        public void repositoryChanged(RepositoryChangeEvent aEvent) {
            // After one clear, further events are ignored until wizards ask for paths again.
            if (!pathsReported) {
                return; // Do not clear wizard cache again.
            }
            switch (aEvent.getChangeType()) {
            // Added, removed and removed-from-disk share one branch; other change types keep the
            // cache.
            case REPOSITORY_ADDED: // Intentional. We can clear cached wizards.
            case REPOSITORY_REMOVED:
            case REPOSITORY_REMOVED_FROM_DISK:
                pathsReported = false; // Prevent from clearing cache next time.
                NewProjectWizardPlugin.getDefault().clearCachedWizards();
                break;
            default:
                // ignore
            }
        }
    }

}
