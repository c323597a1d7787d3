package com.ixtano.content.effects;

/**
 * Sizing of the vent jet: how many particles a burst has, how long it lasts and how strong it is as
 * it runs out, all from the boost being vented
 */
public final class VentJet {

	/** The boost above which a vent grows no bigger */
	public static final float MAX_BOOST = 1.5F;

	public static final int MIN_TICKS = 6, MAX_TICKS = 18;

	private VentJet() {
	}

	private static float clamped(float boost) {
		// NaN counts as no boost, and negatives count as 0.
		return Float.isNaN(boost) ? 0 : Math.clamp(boost, 0, MAX_BOOST);
	}

	/** How many particles the first burst has */
	public static int burst(float boost) {
		// Between 8 and 17 particles.
		return 8 + Math.round(6F * clamped(boost));
	}

	/** How many ticks the vent lasts, between {@link #MIN_TICKS} and {@link #MAX_TICKS} */
	public static int duration(float boost) {
		// Boost 1.5 gives 18 ticks; the clamp keeps the result within the stated bounds.
		return Math.clamp(Math.round(MIN_TICKS + 8F * clamped(boost)), MIN_TICKS, MAX_TICKS);
	}

	/** The share of the vent still left, 0 to 1 */
	public static float strength(int remaining, int total) {
		// A vent with no total has nothing left.
		return total <= 0 ? 0 : Math.clamp((float) remaining / total, 0F, 1F);
	}

	/** Particles per tick - two while more than half the vent is left, then one, then none */
	public static int perTick(int remaining, int total) {
		if (remaining > 0 && total > 0) {
			return strength(remaining, total) > 0.5F ? 2 : 1;
		}
		return 0;
	}

	/** How many puffs a chuff has */
	public static int chuff(float boost) {
		// Boost counts only up to 1 here, so a chuff has 2 to 4 puffs.
		return 2 + Math.round(2F * Math.min(1F, clamped(boost)));
	}

}
