package com.ixtano.content.effects;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The particle layers, each with whether it writes depth and whether it blends additively
 */
public enum ParticleLayerOrder {

	/** Writes depth, blends normally */
	GAS(true, false),

	/** Writes depth, blends normally */
	FLAME(true, false),

	/** Writes no depth, blends additively */
	GLOW(false, true);

	/**
	 * How many blocks gas is pushed back along the view
	 */
	public static final double GAS_DEPTH_PUSH = 1.5;

	/**
	 * The scale that adds {@link #GAS_DEPTH_PUSH} blocks to however far away this billow sits - 1 when it
	 * is practically at the camera
	 */
	public static double gasPushScale(double distance) {
		// Near the camera this returns 1 rather than dividing by a distance close to 0. At 3
		// blocks it gives 1.5, placing the billow at 4.5.
		return distance < 1e-3 ? 1 : 1 + GAS_DEPTH_PUSH / distance;
	}

	private final boolean writesDepth;
	private final boolean additive;

	ParticleLayerOrder(boolean writesDepth, boolean additive) {
		this.writesDepth = writesDepth;
		this.additive = additive;
	}

	public boolean writesDepth() {
		return writesDepth;
	}

	public boolean additive() {
		return additive;
	}

	/**
	 * Sorts the given instances in place by identity hash, so their draw order stays the same from frame
	 * to frame
	 */
	public static <T> T[] inDrawOrder(T[] instances) {
		// Identity hashes can collide; the sort is stable, so colliding instances keep the order
		// they arrived in. The order stays fixed only while the same instances are passed.
		Arrays.sort(instances, Comparator.comparingInt(System::identityHashCode));
		return instances;
	}
}
