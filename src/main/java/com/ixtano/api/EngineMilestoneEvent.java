package com.ixtano.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/**
 * Fired when an engine reaches a milestone.
 */
public class EngineMilestoneEvent extends Event {

	private final Level level;
	private final BlockPos primary;
	private final String milestone;

	/**
	 * Stores the values as given, without null checks. The event has no setters, so they stay as
	 * posted.
	 */
	public EngineMilestoneEvent(Level level, BlockPos primary, String milestone) {
		this.level = level;
		this.primary = primary;
		this.milestone = milestone;
	}

	/** The world the engine is in. */
	public Level level() {
		return level;
	}

	/** The engine's primary crankshaft. */
	public BlockPos primary() {
		return primary;
	}

	/** The milestone's name. */
	public String milestone() {
		return milestone;
	}
}
