package com.ixtano.engine.sim;

/**
 * Apex seal wear: driven by speed, heat and lack of oil film, reducing the
 * seal as it accumulates.
 *
 * Pure arithmetic, so that it is tested without a game to hand.
 */
public final class ApexSeals {

	/** The RPM at which the speed factor is 1. */
	public static final double REFERENCE_RPM = 192;

	/** Time units of running at the reference speed that wear a seal out. */
	public static final double LIFE = 14_400;

	/** Extra wear per unit of temperature above 0.7. */
	public static final double HEAT_STRESS = 4;

	/** Extra wear with no oil film at all. */
	public static final double DRY_STRESS = 6;

	/** The share of the seal lost when fully worn. */
	public static final double SEAL_LOSS = 0.35;

	public static final double WRECK_GRIP = 40;

	private ApexSeals() {
	}

	/** How hard a speed wears the seals, relative to the reference speed. */
	public static double speedFactor(double rpm) {
		// The negated test sends NaN to 0 along with zero and negative speeds.
		if (!(rpm > 0))
			return 0;
		// Capped at four times the reference speed.
		double share = Math.min(4, rpm / REFERENCE_RPM);
		// For example, 96 rpm gives 0.25. From 768 rpm up the factor stays at 16. The 0.02 floor
		// keeps very slow running wearing a little.
		return Math.max(0.02, share * share);
	}

	/** Wear multiplier from temperature; non-finite readings count as 0.7. */
	public static double heatFactor(double temperature) {
		double temp = Double.isFinite(temperature) ? temperature : 0.7;
		// For example, temperature 0.95 gives 1 + 4 × 0.25 = 2.
		return 1 + HEAT_STRESS * Math.max(0, temp - 0.7);
	}

	/** Wear multiplier from a thin oil film; non-finite readings count as a full film. */
	public static double dryFactor(double film) {
		double clampedFilm = Double.isFinite(film) ? Math.clamp(film, 0, 1) : 1;
		// For example, film 0.5 gives 4, and no film at all gives 7.
		return 1 + DRY_STRESS * (1 - clampedFilm);
	}

	/** Wear for one step of length dt, capped at 1. */
	public static double wear(double rpm, double temperature, double film, double
		dt) {
		if (!Double.isFinite(dt))
			return 0;
		// A negative dt counts as no time. At the reference speed, 0.7 temperature and a full
		// film, dt 1 wears 1/14400.
		return Math.min(1,
			Math.max(0, dt) / LIFE
				* speedFactor(rpm) * heatFactor(temperature) * dryFactor(film) * Balance.sealWear);
	}

	/** The seal left at a given wear, from 1 down to 1 - SEAL_LOSS. */
	public static double seal(double wear) {
		double clamped = Wear.clamp(wear);
		// Squared, so the loss grows late in the seal's life.
		return 1 - SEAL_LOSS * clamped * clamped;
	}

	/**
	 * Chance of failure over a step of length dt: zero up to half wear, then
	 * rising with the cube of wear past half, scaled by speed.
	 */
	public static double failureChance(double wear, double rpm, double dt) {
		if (!Double.isFinite(dt))
			return 0;
		// For example, wear 0.75 gives past = 0.5 and a chance of 0.0025 per unit dt at or below
		// the reference speed.
		double past = Math.max(0, (Wear.clamp(wear) - 0.5) / 0.5);
		return Math.min(1,
			0.02 * past * past * past * Math.max(1, speedFactor(rpm)) * Math.max(0, dt) * Balance.failureChance);
	}

	/**
	 * The seal is computed once, so the returned state does not follow later wear. Drag is always
	 * 1.
	 */
	public static Wear.State state(double wear) {
		double seal = seal(wear);
		return new Wear.State() {
			@Override
			public double seal() {
				return seal;
			}

			@Override
			public double drag() {
				return 1;
			}
		};
	}

}
