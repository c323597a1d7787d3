package com.ixtano.api;

import com.ixtano.engine.sim.TorqueSource;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Supplies extra torque sources to an engine.
 */
@FunctionalInterface
public interface EngineSourceProvider {

	/**
	 * The torque sources this provider adds to an engine.
	 *
	 * @param level the world the engine is in
	 * @param build the engine's layout
	 * @return the sources, or an empty list
	 */
	List<TorqueSource> sourcesFor(Level level, EngineBuild build);

	/**
	 * Every other method has a default (false, null, null, 2), so a lambda only has to supply
	 * sourcesFor.
	 */
	default boolean watches(BlockState state) {
		return false;
	}

	@Nullable
	default BlockPos intakeAt(TorqueSource source) {
		return null;
	}

	@Nullable
	default BlockPos exhaustAt(TorqueSource source) {
		return null;
	}

	default int reach() {
		return 2;
	}
}
