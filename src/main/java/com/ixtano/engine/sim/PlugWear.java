package com.ixtano.engine.sim;

/**
 * Spark plugs, as a wear track: their own damage, read as the misfires a worn set throws and the
 * leaner burn it leaves. Fouling is a multiplier on the track, not a track of its own.
 */
public final class PlugWear {
	/** Ticks to total failure at the reference rate. */
	public static final double LIFE = 14_400;

	/** How much faster plugs wear with a coil. */
	public static final double COIL_FACTOR = 1.5;

	/** How much faster fully fouled plugs wear. */
	public static final double FOULING_FACTOR = 2.0;

	/**
	 * Where misfires begin on the plug track, and the chance they reach once the set is worn out.
	 */
	public static final double MISFIRE_FROM = 0.35, MISFIRE_MAX = 0.4;

	/** The lean scale of a worn-out set. */
	public static final double LEAN_LOSS = 1.5;

	private PlugWear() { }

	/** One tick's worth of wear, capped at one: faster with speed, a coil and fouling. A non-finite
	 * fouling reads as none, and a non-finite tick wears nothing. */
	public static double wear(double rpm, boolean coiled, double fouling, double dt) {
		// A NaN or infinite tick would poison the wear total; a negative tick is treated as zero
		// below.
		if (!Double.isFinite(dt)) return 0;
		var soot = Double.isFinite(fouling) ? Math.clamp(fouling, 0, 1) : 0;
		// With a one-unit tick, a speed factor of 1 and `plugWear` 1, wear is 1/14400. A coil with
		// fully fouled plugs makes it 1.5 * 2 = 3 times that.
		return Math.min(1, Math.max(0, dt) / LIFE * Wear.speedFactor(rpm) * (coiled ? COIL_FACTOR : 1)
						   * (1 + (FOULING_FACTOR - 1) * soot) * Balance.plugWear);
	}

	/** The chance of an outright misfire at this much wear: none until {@code MISFIRE_FROM}, then
	 * rising quadratically to {@code MISFIRE_MAX} at full wear. */
	public static double misfireChance(double wear) {
		// A wear of 0.675 is halfway past the threshold, so the chance is 0.4 * 0.25 = 0.1.
		var past = Math.max(0, (Wear.clamp(wear) - MISFIRE_FROM) / (1 - MISFIRE_FROM));
		return MISFIRE_MAX * past * past;
	}

	/** How much leaner a worn set burns: one when fresh, rising quadratically to {@link #LEAN_LOSS}. */
	public static double leanScale(double wear) {
		var w = Wear.clamp(wear);
		// A wear of 0.5 gives 1 + 0.5 * 0.25 = 1.125.
		return 1 + (LEAN_LOSS - 1) * w * w;
	}
}
