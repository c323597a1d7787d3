package com.ixtano.api;

import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.engine.EngineSummary;
import com.ixtano.engine.topology.EngineLayout;
import com.ixtano.engine.topology.EngineScanner;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * The reading side of the API: reads the state of an engine.
 */
public final class EngineApi {

	private EngineApi() {
	}

	/**
	 * Reads the engine that the block at a position belongs to.
	 *
	 * @param level the world it is in
	 * @param pos any part of the engine
	 * @return the reading, or empty when there is no built engine or no summary yet
	 */
	public static Optional<EngineView> viewAt(Level level, BlockPos pos) {
		// Only the first crankshaft seed is scanned, and only the primary crankshaft of its layout
		// holds the summary.
		Set<BlockPos> cranks = EngineScanner.crankSeeds(level, pos);
		if (cranks.isEmpty()) return Optional.empty();
		EngineLayout layout = EngineScanner.scan(level, cranks.iterator().next());
		if (layout == null || !(level.getBlockEntity(layout.primary()) instanceof CrankshaftBlockEntity crank)) return Optional.empty();

		EngineSummary summary = crank.summary();
		if (summary == null) return Optional.empty();

		// The status is mapped by constant name, so every engine state needs a same-named
		// EngineStatus constant or valueOf throws.
		return Optional.of(new EngineView(
				EngineStatus.valueOf(summary.state().name()), summary.rpm(),
				summary.availableTorque(), summary.loadTorque(),
				summary.cylinders(), summary.firing(), summary.temperature(), summary.condition(),
				summary.boost(), lower(summary.health()), lower(summary.cause())));
	}

	/** The constant's name in lower case. */
	private static String lower(Enum<?> constant) {
		// Locale.ROOT keeps the result the same under any default locale.
		return constant.name().toLowerCase(Locale.ROOT);
	}
}
