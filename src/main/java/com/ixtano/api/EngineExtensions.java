package com.ixtano.api;

import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.engine.EngineProviders;
import com.ixtano.engine.topology.EngineLayout;
import com.ixtano.engine.topology.EngineScanner;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * The extension side of the API: registers {@link EngineSourceProvider}s.
 */
public final class EngineExtensions {

	private EngineExtensions() {
	}

	/**
	 * Adds a source provider.
	 *
	 * @param provider the provider to add
	 */
	public static void register(EngineSourceProvider provider) {
		EngineProviders.add(provider);
	}

	/**
	 * Removes a source provider.
	 *
	 * @param provider the provider to remove
	 */
	public static void unregister(EngineSourceProvider provider) {
		EngineProviders.remove(provider);
	}

	/**
	 * Rebuilds the engine at a position. Does nothing on the client.
	 *
	 * @param level the world it is in
	 * @param at any part of the engine
	 */
	public static void rebuild(Level level, BlockPos at) {
		// Server only: on the client the call returns at once.
		if (level.isClientSide()) return;
		Set<BlockPos> cranks = EngineScanner.crankSeeds(level, at);
		if (cranks.isEmpty()) return;
		// This is the same lookup as EngineApi.viewAt: the first crankshaft seed picks the layout,
		// and only its primary crankshaft rebuilds.
		EngineLayout layout = EngineScanner.scan(level, cranks.iterator().next());
		// With no seed, no layout or no crankshaft at the primary, nothing happens.
		if (layout != null && level.getBlockEntity(layout.primary()) instanceof CrankshaftBlockEntity crank)
			crank.rebuildEngine();
	}
}
