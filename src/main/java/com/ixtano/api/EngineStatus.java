package com.ixtano.api;

/**
 * The state of an engine, as seen through the API.
 */
public enum EngineStatus {

	/**
	 * Constants are matched to engine states by name, so the names must stay in step.
	 */
	STALLED,
	CRANKING,
	COASTING,
	RUNNING,
	OVERLOADED,
	INCOMPLETE,
	BROKEN
}
