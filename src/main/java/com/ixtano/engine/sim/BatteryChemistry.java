package com.ixtano.engine.sim;

/**
 * How cold affects a battery: what a spark costs, how much charge can be
 * delivered, what cranking draws, and how the charge reads on a signal or gauge.
 */
public final class BatteryChemistry {

	public static final float CAPACITY = 200f;

	public static final float SPARK_COST = 1f;

	// Extra spark cost, as a share of the base cost, at full cold.
	public static final double COLD_SPARK_COST = 1.0;

	/**
	 * For example, a PLAIN cell at full cold with this default delivers half its capacity.
	 */
	public static final double MAX_COLD_LOSS = 0.5;

	// At or above this biome temperature there is no cold.
	public static final double COMFORTABLE_BIOME = 0.5;

	// What cranking draws per tick before cold and charge are applied.
	public static final double CRANK_DRAW = 0.15;

	// Below this deliverable share the battery counts as low.
	public static final double SAG_BELOW = 0.1;

	// How close to a stage boundary the share must be for the gauge to hold its
	// current stage, so it does not flicker between neighbouring stages.
	public static final double GAUGE_HOLD = 0.015625;

	/**
	 * Matches the redstone signal range of 0 to 15.
	 */
	public static final int MAX_SIGNAL = 15;

	public static final int GAUGE_STAGES = 4;

	/** Share of the cold removed at each heat level. */
	private static final double[] WARMTH = { 0, 0.40, 0.80, 1.0 };

	/** Below this deliverable share the battery counts as flat. */
	public static final double FLAT_BELOW = 0.01;

	/** The cost of one spark, raised by cold when cold is enabled. */
	public static double sparkCost(double cold, boolean enabled) {
		double cost = SPARK_COST * Balance.sparkCost;
		// For example, cold 0.5 makes a spark cost 1.5 times the base.
		return enabled ? cost * (1 + COLD_SPARK_COST * Math.clamp(cold, 0, 1)) : cost;
	}

	/** 0 at or above the comfortable biome, 1 far below it. NaN biomes are warm. */
	public static double ambientCold(double biomeTemperature) {
		if (Double.isNaN(biomeTemperature))
			return 0;
		// For example, biome 0.25 gives cold 0.5, and biome 0 or below gives 1.
		return Math.clamp((COMFORTABLE_BIOME - biomeTemperature) / COMFORTABLE_BIOME, 0, 1);
	}

	/**
	 * Levels outside 0 to 3 are clamped, so a negative level gives no warmth and any level past 3
	 * gives full warmth.
	 */
	public static double warmth(int heatLevel) {
		return WARMTH[Math.clamp(heatLevel, 0, WARMTH.length - 1)];
	}

	/** The cold a battery feels, after the warming it is getting. */
	public static double coldness(double biomeTemperature, int heatLevel) {
		// For example, biome 0 at heat level 1 gives 1 × (1 - 0.4) = 0.6.
		return ambientCold(biomeTemperature) * (1 - warmth(heatLevel));
	}

	/** The deliverable limit with the default cold loss. */
	public static double deliverableLimit(double capacity, double cold, boolean
		enabled) {
		return deliverableLimit(capacity, cold, enabled, MAX_COLD_LOSS);
	}

	/** The capacity reduced by cold, with the given share lost at full cold. */
	public static double deliverableLimit(double capacity, double cold, boolean
		enabled, double coldLoss) {
		// Clamped after the Balance multiplier, so no more than the whole capacity is lost.
		// LARGE's 0.75 doubled becomes 1, and at full cold it delivers nothing.
		double kept = Math.clamp(Math.clamp(coldLoss, 0, 1) * Balance.batteryColdLoss, 0, 1);
		return enabled ? capacity * (1 - kept * Math.clamp(cold, 0, 1)) : capacity;
	}

	/** The charge that can actually be delivered, with the default cold loss. */
	public static double deliverable(double charge, double capacity, double cold,
		boolean enabled) {
		return Math.max(0, Math.min(charge, deliverableLimit(capacity, cold, enabled)));
	}

	/** As above, with the given cold loss. */
	public static double deliverable(double charge, double capacity, double cold,
		boolean enabled, double coldLoss) {
		return Math.max(0, Math.min(charge, deliverableLimit(capacity, cold, enabled, coldLoss)));
	}

	/** Dead outright: there is nothing here to turn or to light. */
	public static boolean isFlat(double deliverableShare) {
		// The negated test makes NaN count as flat.
		return !(deliverableShare >= 0.01);
	}

	/** Sagging: cranking will labour, and the lights have dimmed. */
	public static boolean isLow(double deliverableShare) {
		// The negated test makes NaN count as low.
		return !(deliverableShare >= SAG_BELOW);
	}

	/**
	 * What cranking draws in a tick: more in the cold, and tapering off as the
	 * deliverable share drops below SAG_BELOW.
	 */
	public static double crankDraw(double cold, double deliverableShare) {
		if (Double.isNaN(deliverableShare))
			return 0;
		// For example, cold 1 and share 0.05 give 0.15 × 2 × 0.5 = 0.15.
		return CRANK_DRAW * (1 + Math.clamp(cold, 0, 1))
			* Math.clamp(deliverableShare / SAG_BELOW, 0, 1) * Balance.crankingDrawRate;
	}

	/** A redstone signal for a share of charge. */
	public static int signal(double share) {
		if (!(share > 0))
			return 0;
		// For example, share 0.5 gives floor(7) + 1 = 8, and share 0.01 gives 1.
		if (share >= 1)
			return MAX_SIGNAL;
		// Anything short of full stays below MAX_SIGNAL, and anything above empty above 0.
		return Math.clamp((int) Math.floor(share * (MAX_SIGNAL - 1)) + 1, 1, MAX_SIGNAL - 1);
	}

	/** The gauge stage for a share of charge. */
	public static int gaugeStage(double share) {
		if (!(share > 0))
			return 0;
		if (share >= 1)
			return GAUGE_STAGES;
		// For example, share 0.5 gives stage 2, and share 0.99 gives stage 3.
		return Math.clamp((int) Math.floor(share * (GAUGE_STAGES - 1)) + 1, 1, GAUGE_STAGES - 1);
	}

	/**
	 * The gauge stage with hysteresis: a one-stage move between middle stages is
	 * held back while the share stays within GAUGE_HOLD of the boundary.
	 */
	public static int gaugeStage(double share, int current) {
		int stage = gaugeStage(share);
		// A move of more than one stage is always taken.
		if (stage == current || Math.abs(stage - current) != 1)
			return stage;
		// Moves to or from the empty and full stages are always taken.
		if (current <= 0 || current >= GAUGE_STAGES || stage <= 0 || stage >= GAUGE_STAGES)
			return stage;
		// The share at which the two stages meet.
		double edge = Math.min(stage, current) / (double) (GAUGE_STAGES - 1);
		// Stages 1 and 2 meet at 1/3. A share of 0.34 with current stage 1 stays at 1.
		return Math.abs(share - edge) < GAUGE_HOLD ? current : stage;
	}

	/** Ticks of charge left at a given draw; infinite when the draw is negligible. */
	public static double ticksLeft(double charge, double perTick) {
		// The negated test treats NaN, zero and negative draws as no draw.
		if (!(perTick > 1e-9))
			return Double.POSITIVE_INFINITY;
		return Math.max(0, charge) / perTick;
	}
}
