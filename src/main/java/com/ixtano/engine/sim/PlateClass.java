package com.ixtano.engine.sim;

/**
 * A plated engine's class: one number and a letter, read off the peaks it made on the dyno.
 * The scale is a fixed map, not a ranking.
 *
 * <p>The rating is built only out of the peaks it is printed beside (power and torque), as a
 * weighted blend of their logs laid linearly from {@link #MIN_RATING} to {@link #MAX_RATING}.
 */
public final class PlateClass {
	/** Power is the rating and torque a dressing. */
	public static final double POWER_WEIGHT = 0.7, TORQUE_WEIGHT = 0.3;

	/** Where the map starts and stops. */
	public static final int MIN_RATING = 100, MAX_RATING = 999;

	/** The blend at the bottom and at the top of the map. */
	static final double LOW = 6.794528017255627, HIGH = 11.811227656766446;

	/** How far a peak may move, as a share of the stamped one, before a stamped rating is stale. */
	public static final double STALE_SHARE = 0.02;

	/** The letters, each from the rating it starts at. */
	public enum Tier {
		/**
		 * The tiers must stay in ascending `from` order, because `tier` scans them from the top
		 * down.
		 */
		D(100), C(250), B(400), A(550), S1(700), S2(850), X(999);

		public final int from;

		Tier(int from) { this.from = from; }

		public String label() {return name();}
	}

	private PlateClass() { }

	/** The blended log of the two peaks. */
	public static double blend(double peakPower, double peakTorque) {
		// The logs need positive peaks; `rating` filters out everything else before calling this.
		return POWER_WEIGHT * Math.log(peakPower) + TORQUE_WEIGHT * Math.log(peakTorque);
	}

	/**
	 * The class of an engine. A peak that isn't positive and finite answers with no rating at
	 * all.
	 */
	public static int rating(double peakPower, double peakTorque) {
		// The negated tests also reject NaN. A zero answer falls below the map, so it has no tier
		// and an empty badge.
		if (!(peakPower > 0) || !(peakTorque > 0) || !Double.isFinite(peakPower) || !Double.isFinite(peakTorque))
			return 0;
		// A blend of `LOW` maps to 100 and a blend of `HIGH` maps to 999, linear in between.
		var scaled = MIN_RATING + (MAX_RATING - MIN_RATING) * (blend(peakPower, peakTorque) - LOW) / (HIGH - LOW);
		// The rating is floored, not rounded, so 412.99 rates 412. Blends beyond either end are
		// clamped to the map.
		return (int) Math.clamp(Math.floor(scaled + 1e-9), MIN_RATING, MAX_RATING);//absorbs rounding in the logs
	}

	/** The rating off the peaks a plate carries, its torque scaled by the shaft's speed scale.
	 * Unstamped figures rate no rating. */
	public static int rating(PlateFigures figures, double speedScale) {
		// Torque is floored at 1e-6 times its value, so a zero or negative speed scale never
		// reaches the log.
		return figures != null && figures.stamped() ? rating(figures.peakPower(), figures.peakTorque() * Math.max(speedScale, 1e-6)) : 0;
	}

	/** The letter a rating falls under, {@code null} below the map. */
	public static Tier tier(int rating) {
		if (rating < MIN_RATING) return null;
		var t = Tier.values();
		// The loop stops before index zero, so the lowest tier comes from the fallback below. `X`
		// is reached only at 999.
		for (var i = t.length - 1; i > 0; i--)
			if (rating >= t[i].from)
				return t[i];
		return t[0];
	}

	/** The letter the plate prints beside its number. */
	public static String badge(int rating) {
		var tier = tier(rating);
		// This prints, for example, "[ B 412 ]"; a rating below the map prints nothing.
		return tier == null ? "" : "[ " + tier.label() + " " + rating + " ]";
	}

	/**
	 * Whether the stamped peaks no longer speak for the engine: either peak has moved by more than
	 * {@link #STALE_SHARE} of the stamped one.
	 */
	public static boolean stale(PlateFigures stamped, PlateFigures now) {
		if (stamped == null || now == null || !stamped.stamped() || !now.stamped()) return false;
		return moved(stamped.peakPower(), now.peakPower()) || moved(stamped.peakTorque(), now.peakTorque());
	}

	private static boolean moved(double boast, double kept) {
		// With a stamped 100, a move of more than 2 either way is stale. The 1e-6 floor keeps a
		// stamped zero from making any change stale.
		return Math.abs(kept - boast) > STALE_SHARE * Math.max(boast, 1e-6);
	}
}
