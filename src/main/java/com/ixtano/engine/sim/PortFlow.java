package com.ixtano.engine.sim;

/**
 * How much of a throat the open ports, and their crowding, leave the gas to move through.
 */
public final class PortFlow {
	/** Steepness of the openness curve: at about a third open it's already close to full flow. */
	public static final double K = 18.4;

	/**
	 * The share a port counts for less when crowded: a crowded port breathes worse, but it
	 * doesn't seal.
	 */
	public static final double CROWDED = .5;

	private PortFlow() {
	}

	/**
	 * The flow factor of {@code openings} across {@code heads}: 0 when nothing is open, rising
	 * towards 1 as more opens.
	 */
	public static double factor(double openings, int heads) {
		if (Double.isNaN(openings) || heads <= 0) return 0;
		// A third open per head gives 1 - e^-6.13, about 0.998. Negative openings clamp to 0.
		return Math.max(0, Math.min(1, 1 - Math.exp(-K * openings / heads)));
	}

	/**
	 * The effective count of {@code open} ports out of {@code total}, where {@code crowded} of
	 * them are crowded.
	 */
	public static double effective(int open, int total, int crowded) {
		if (total <= 0) return 0;
		var crowdedShare = Math.min(1, Math.max(0, (double) crowded / total));
		// With 4 open ports out of 8 and 4 crowded, the crowded share is 0.5, so the effective
		// count is 4 * 0.75 = 3.
		return Math.max(0, open) * (1 - crowdedShare * CROWDED);
	}
}
