/*
 * Tests RepositoryXmlLocationProvider against the component repositories of the Host IDE. The
 * first test checks which repository XML paths it reports; the second checks how a repository
 * change empties the new-project plugin's wizard cache.
 */
package com.lorridor.wizard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorridor.core.PEApi;
import com.lorridor.core.ide.newprojectwizard.NewProjectWizardPlugin;
import com.lorridor.core.repositories.ComponentRepositoryCenter;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RepositoryXmlLocationProviderTest {

	private static final String NAME = "ksdk_1.3.0_repository.xml";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final RepositoryXmlLocationProvider provider = new RepositoryXmlLocationProvider();
	private final ComponentRepositoryCenter repositories = PEApi.getPEApplicationNonNull().getComponentRepositoryCenter();

	@Test
	public void externalPathsAreTheSystemFileAndThoseOfEnabledRepositories() throws Exception {
		// Forces Host's initializer, which sets the system directory and adds the example
		// repository that the expected set holds.
		Host.start();
		File theDisabled = temp.newFolder();
		assertTrue(new File(theDisabled, NAME).createNewFile());
		// The file exists, but its repository is added disabled, so its path must not be reported.
		repositories.addRepository(theDisabled.getPath(), false);
		// Comparing as sets ignores order. Set.of throws on a duplicate element, so a path
		// reported twice also fails the test.
		assertEquals(Set.of(new File("example/system/" + NAME).getAbsolutePath(), new File("example/repository/" + NAME).getAbsolutePath()),
				Set.of(provider.getExternalPaths(NAME)));
	}

	@Test
	public void repositoryChangeClearsTheWizardCacheOnceUntilThePathsAreAskedFor() throws Exception {
		// The paths are asked for first, so the next repository change empties the cache.
		provider.getExternalPaths(NAME);
		Map<String, Object> theCache = NewProjectWizardPlugin.getDefault().getCachedWizards();
		theCache.put("wizard", this);
		repositories.addRepository(temp.newFolder().getPath(), true);
		assertTrue(theCache.isEmpty());
		theCache.put("wizard", this);
		// A second change without asking for the paths again leaves the cache entry in place.
		repositories.addRepository(temp.newFolder().getPath(), true);
		assertEquals(1, theCache.size());
		// Asking for the paths again makes the next change clear the cache once more.
		provider.getExternalPaths(NAME);
		repositories.addRepository(temp.newFolder().getPath(), true);
		assertTrue(theCache.isEmpty());
	}
}
