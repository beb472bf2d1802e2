/*
 * Stand-in for the IDE's component repositories; not part of the plug-in.
 */
package com.lorridor.core.repositories;

/**
 * A component repository: a folder of components that the IDE knows.
 */
public interface IComponentRepository {

	Descriptor getDescriptor();

	String getLocalPath();

	/** The settings of a repository. */
	interface Descriptor {

		boolean isEnabled();
	}
}
