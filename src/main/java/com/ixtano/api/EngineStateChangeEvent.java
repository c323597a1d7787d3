package com.ixtano.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/**
 * Fired when an engine changes state.
 */
public class EngineStateChangeEvent extends Event {

	private final Level level;
	private final BlockPos primary;
	private final EngineStatus from;
	private final EngineStatus to;

	public EngineStateChangeEvent(Level level, BlockPos primary, EngineStatus from, EngineStatus to) {
		this.level = level;
		this.primary = primary;
		this.from = from;
		this.to = to;
	}

	/** The world the engine is in. */
	public Level level() {
		return level;
	}

	/** The engine's primary crankshaft. */
	public BlockPos primary() {
		return primary;
	}

	public EngineStatus from() {
		return from;
	}

	public EngineStatus to() {
		return to;
	}

	/** Whether the engine went to running from any state but overloaded. */
	public boolean started() {
		// Coming back from overloaded is not a start, but running to running counts, as does any
		// other state.
		return to == EngineStatus.RUNNING && from != EngineStatus.OVERLOADED;
	}

	/** Whether the engine has just stalled. */
	public boolean stalled() {
		// Stalled to stalled is not reported as a new stall.
		return to == EngineStatus.STALLED && from != EngineStatus.STALLED;
	}
}
