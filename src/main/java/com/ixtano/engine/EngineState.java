/*
 * Lists the engine's states; turning() picks out four of them, and langKey() gives each state a
 * translation key.
 */
package com.ixtano.engine;

import java.util.Locale;

public enum EngineState {
	STALLED,
	CRANKING,
	COASTING,
	RUNNING,
	OVERLOADED,
	INCOMPLETE,
	BROKEN;

	public boolean turning() {
		return this == CRANKING || this == COASTING || this == RUNNING || this == OVERLOADED;
	}

	public String langKey() {
		// The ROOT locale keeps lowercasing the same everywhere, so INCOMPLETE always becomes
		// "goggles.state.incomplete".
		return "goggles.state." + name().toLowerCase(Locale.ROOT);
	}
}
