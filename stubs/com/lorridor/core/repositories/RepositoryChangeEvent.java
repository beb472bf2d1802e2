/*
 * Stand-in for the IDE's component repositories; not part of the plug-in.
 */
package com.lorridor.core.repositories;

/**
 * A change of the IDE's component repositories.
 */
public class RepositoryChangeEvent {

	/** The kinds of change. */
	public enum ChangeType { REPOSITORY_ADDED, REPOSITORY_REMOVED, REPOSITORY_REMOVED_FROM_DISK, REPOSITORY_MODIFIED }

	private final ChangeType changeType;

	public RepositoryChangeEvent(ChangeType aChangeType) {
		changeType = aChangeType;
	}

	public ChangeType getChangeType() {
		return changeType;
	}
}
