/*
 * Stand-in for the IDE's component repositories; not part of the plug-in.
 */
package com.lorridor.core.repositories.internal;

import com.lorridor.core.repositories.RepositoryChangeEvent;

/**
 * Told of each change of the component repositories.
 */
public interface IRepositoryChangeListener {

	void repositoryChanged(RepositoryChangeEvent aEvent);
}
