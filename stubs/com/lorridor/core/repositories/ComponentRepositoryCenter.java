/*
 * Stand-in for the IDE's component repositories; not part of the plug-in.
 */
package com.lorridor.core.repositories;

import com.lorridor.core.repositories.internal.IRepositoryChangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The IDE's component repositories; adding one tells the listeners.
 */
public class ComponentRepositoryCenter {

	private final List<IComponentRepository> repositories = new ArrayList<>();
	private final List<IRepositoryChangeListener> listeners = new ArrayList<>();

	public void addRepositoryChangeListener(IRepositoryChangeListener aListener) {
		listeners.add(aListener);
	}

	public Collection<IComponentRepository> getRepositories() {
		return repositories;
	}

	/** @return the new repository over the folder */
	public IComponentRepository addRepository(String aLocalPath, boolean aEnabled) {
		IComponentRepository theRepository = new IComponentRepository() {
			@Override
			public Descriptor getDescriptor() {
				return () -> aEnabled;
			}

			@Override
			public String getLocalPath() {
				return aLocalPath;
			}
		};
		repositories.add(theRepository);
		for (IRepositoryChangeListener theListener : listeners) {
			theListener.repositoryChanged(new RepositoryChangeEvent(RepositoryChangeEvent.ChangeType.REPOSITORY_ADDED));
		}
		return theRepository;
	}
}
