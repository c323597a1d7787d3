package com.ixtano.content.effects;

import com.ixtano.engine.EngineSummary;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Hooks that rumble reports are sent through - they do nothing until something replaces them
 */
public final class RumbleReports {

	private RumbleReports() {
	}

	/** An engine member near a position */
	@FunctionalInterface public interface Member {
		/**
		 * primary and at are both positions; only level is given with them.
		 */
		void near(BlockPos primary, BlockPos at, Level level);
	}

	/** A running engine and its summary */
	@FunctionalInterface public interface Engine {
		void running(BlockPos primary, EngineSummary summary);
	}

	/** The hooks, doing nothing by default */
	public static volatile Member member = (primary, at, level) -> {
	};

	/**
	 * Both hooks are volatile, so a replacement is seen on every thread. Setting one to null makes
	 * every report throw.
	 */
	public static volatile Engine engine = (primary, summary) -> {
	};

}
