package com.ixtano.engine.sim;

import java.util.Locale;

/**
 * Converts between sparks and Forge Energy.
 *
 * Rounding differs by direction on purpose. Charge goes out flooring, so a cell can
 * never be made to produce what it does not hold; a debt advertises rounded up, so
 * it is filled completely rather than stopping one short.
 */
public final class BatteryEnergy {

	public static final int FE_PER_SPARK = 200;

	private BatteryEnergy() {
	}

	/** Sparks in Forge Energy, rounded down. */
	public static int toEnergy(double sparks) {
		// Capped before the cast so a large spark count cannot overflow int. Negative sparks give
		// 0. For example, 1.0049 sparks gives 200 (from 200.98).
		return (int) Math.min(Integer.MAX_VALUE, Math.floor(Math.max(0, sparks) * FE_PER_SPARK));
	}

	/** Sparks still needed, in Forge Energy, rounded up. */
	public static int toEnergyNeeded(double sparks) {
		// The same 1.0049 sparks gives 201 here.
		return (int) Math.min(Integer.MAX_VALUE, Math.ceil(Math.max(0, sparks) * FE_PER_SPARK));
	}

	/** Sparks as a display figure in Forge Energy. */
	public static String shown(double sparks) {
		// Rounds to nearest into a long, uncapped, unlike the two conversions above.
		return String.format(Locale.ROOT, "%,d", Math.round(Math.max(0, sparks) * FE_PER_SPARK));
	}

	public static double toSparks(int energy) {
		// Negative energy reads as zero sparks.
		return Math.max(0, energy) / (double) FE_PER_SPARK;
	}
}
