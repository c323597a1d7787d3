package com.ixtano.api;

import com.ixtano.IxtaNo;
import com.ixtano.engine.EngineState;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Posts engine events on the NeoForge event bus.
 */
public final class EngineEvents {

	private EngineEvents() {
	}

	/**
	 * Posts an {@link EngineStateChangeEvent}.
	 *
	 * @param level the world the engine is in
	 * @param primary the engine's primary crankshaft
	 * @param from the previous state
	 * @param to the new state
	 */
	public static void stateChanged(Level level, BlockPos primary, EngineState from, EngineState to) {
		// Both states are mapped by name, so each engine state needs a same-named EngineStatus
		// constant.
		post(new EngineStateChangeEvent(level, primary, EngineStatus.valueOf(from.name()), EngineStatus.valueOf(to.name())));
	}

	/**
	 * Posts an {@link EngineMilestoneEvent}.
	 *
	 * @param level the world the engine is in
	 * @param primary the engine's primary crankshaft
	 * @param milestone the milestone's name
	 */
	public static void milestone(Level level, BlockPos primary, String milestone) {
		post(new EngineMilestoneEvent(level, primary, milestone));
	}

	/** Posts the event; a failing listener is logged and does not stop the engine. */
	private static void post(Event event) {
		try {
			// Only runtime exceptions are caught; an Error thrown by a listener still reaches the
			// caller.
			NeoForge.EVENT_BUS.post(event);
		} catch (RuntimeException crime) {
			// The throwable after the placeholder argument is logged with its stack trace.
			IxtaNo.LOGGER.error("A listener of {} failed; the engine carries on",
					event.getClass().getSimpleName(), crime);
		}
	}
}
