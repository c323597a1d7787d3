package com.ixtano.engine.sim;

/**
 * A runner set's bore: the share of its mouths that are wide, and the share of its body that's
 * wide, each between zero and one.
 *
 * <p>Both feed one flow capacity through {@link #GAIN}, so the thin pipe is untouched and the whole
 * effect is one tuning number. A wide body also loses a little at low speed, fading out by
 * {@link #LOW_SPEED_FADE_RPM}.
 */
public record PipeBore(double mouth, double body) {
	/** The stock bore: every mouth and every pipe thin, capacity one. */
	public static final PipeBore THIN = new PipeBore(0, 0);

	/** How much capacity a fully wide bore adds. */
	public static final double GAIN = 0.15;

	/** The share of a wide body's gain that stays behind thin mouths. */
	static final double THIN_MOUTH_SHARE = 0.4;

	/** The share of the gain wide mouths give in front of a thin body. */
	static final double FLARE_SHARE = 0.3;

	/** The most a wide bore loses at a standstill. */
	public static final double LOW_SPEED_LOSS = 0.03;

	/** The speed by which the low-speed loss has faded away. */
	public static final double LOW_SPEED_FADE_RPM = 128.0;

	public PipeBore {
		// Every bore, however it is built, keeps both shares within zero to one.
		mouth = clamp(mouth);
		body = clamp(body);
	}

	/**
	 * The bore a runner set with these counts reads as: each share off its own count, and a set
	 * with no mouths takes its mouth share from the body.
	 */
	public static PipeBore of(int wideMouths, int mouths, int wideBodies, int bodies) {
		// A negative count is treated as none.
		if (mouths <= 0 && bodies <= 0) return THIN;
		// On a runner the two come out equal.
		var mouth = mouths > 0 ? (double) wideMouths / mouths : (double) wideBodies / bodies;
		var body = bodies > 0 ? (double) wideBodies / bodies : mouth;
		return mouth == 0 && body == 0 ? THIN : new PipeBore(mouth, body);
	}

	public boolean wide() { return mouth > 0 || body > 0; }

	/** The flow capacity this bore reads as: one on stock, more when widened. */
	public double capacity() {
		if (!wide()) return 1;
		// Wide mouths on a wide body give a gain of 1, so capacity 1.15. A wide body behind thin
		// mouths gives 0.4, so 1.06. Wide mouths on a thin body give 0.3, so 1.045.
		var gain = body * (THIN_MOUTH_SHARE + (1 - THIN_MOUTH_SHARE) * mouth)
				   + FLARE_SHARE * mouth * (1 - body);
		return 1 + GAIN * gain;
	}

	/** The share this bore loses at a standstill: zero for a thin one, most for a wide body behind wide mouths. */
	public double lowSpeedLoss() {
		if (!wide()) return 0;
		// A wide body behind wide mouths loses 0.03, and behind thin mouths 0.015. Wide mouths on
		// a thin body lose nothing.
		return LOW_SPEED_LOSS * body * (0.5 + 0.5 * mouth);
	}

	/** How much of the low-speed loss applies at this speed: all at a standstill, none from {@link #LOW_SPEED_FADE_RPM}. */
	public static double lowSpeedShare(double rpm) {
		// The absolute value makes reverse speed fade the same way: 64 rpm in either direction
		// keeps half the loss.
		return Math.max(0, 1 - Math.abs(rpm) / LOW_SPEED_FADE_RPM);
	}

	/** Keeps a share inside the band; NaN reads as zero. */
	private static double clamp(double share) {
		// NaN would pass through `max` and `min` untouched, so it is caught first.
		return Double.isNaN(share) ? 0 : Math.max(0, Math.min(1, share));
	}
}
