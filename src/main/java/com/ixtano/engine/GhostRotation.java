package com.ixtano.engine;

import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/** Stops a network that keeps turning with no source generating speed. */
public final class GhostRotation {
	/** Ticks between checks. */
	public static final int INTERVAL = 20;

	/**
	 * A network is released only when consecutive checks, INTERVAL ticks apart, find it a ghost.
	 */
	private static final int STRIKES = 2;

	/** How many consecutive checks found a ghost. */
	private int strikes;

	/**
	 * @param be the kinetic block entity to check.
	 */
	public void tick(KineticBlockEntity be) {
		/* Checks are staggered by position so not every block checks on the same tick. */
		var level = be.getLevel();
		// The sum may be negative, but its remainder is still 0 once every INTERVAL ticks.
		if (level == null || level.isClientSide || (level.getGameTime() + be.getBlockPos().asLong()) % INTERVAL != 0) return;

		if (!isGhost(be)) { strikes = 0; return; }
		// A single ghost check only counts a strike; a non-ghost check resets it.
		if (++strikes < STRIKES) return;
		strikes = 0;
		release(be);
	}

	/**
	 * Whether the network holding this block turns with nothing driving it:
	 * it has speed, every source generates zero, and every member's
	 * neighbouring chunks are loaded.
	 */
	static boolean isGhost(KineticBlockEntity be) {
		// Without a network or theoretical speed, there is nothing to stop.
		if (!be.hasNetwork() || be.getTheoreticalSpeed() == 0) return false;

		var network = be.getOrCreateNetwork();
		for (var source : network.sources.keySet()) {
			/* A generator producing zero speed does not count as a source. */
			if (source instanceof GeneratingKineticBlockEntity generator && generator.getGeneratedSpeed() == 0) continue;
			return false;
		}

		var level = be.getLevel();
		for (var member : network.members.keySet()) {
			for (var side : Direction.values()) {
				// A member beside an unloaded chunk makes the network count as not a ghost.
				if (!level.hasChunkAt(member.getBlockPos().relative(side))) return false;
			}
		}
		return true;
	}

	/**
	 * Detaches every member of the network, and this block itself, and sets
	 * them still with no source or network.
	 */
	static void release(KineticBlockEntity be) {
		// The members are copied before the loop, which detaches each one and clears its network.
		var members = new ArrayList<KineticBlockEntity>(be.getOrCreateNetwork().members.keySet());
		// The block itself may not be listed among the network's members.
		if (!members.contains(be)) members.add(be);
		for (var member : members) {
			member.detachKinetics();
			member.setSpeed(0);
			member.source = null;
			member.setNetwork(null);
			member.sendData();
		}
	}
}
