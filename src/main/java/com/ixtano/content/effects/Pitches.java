package com.ixtano.content.effects;

/**
 * Sound pitches shared by the engine's effects
 */
public final class Pitches {

	/** How far a pitch may be spread either way, as a share of it */
	public static final float SPREAD = 0.03F;

	private Pitches() {
	}

	/**
	 * What the turbo whistles at, from how fast it is spooled - spool counts up to 1.2
	 */
	public static float turboWhistle(float spool) {
		// Spool 0 gives 0.4, and spool 1.2 or more gives the top pitch of 1.24.
		return 0.4F + 0.7F * Math.min(1.2F, spool);
	}

	/**
	 * A pitch spread by up to {@link #SPREAD} either way, so repeats of one sound do not all sound the same
	 *
	 * @param roll       A random value, 0 to 1
	 */
	public static float near(float pitch, float roll) {
		// Roll 0 gives 0.97 × pitch, roll 0.5 leaves it unchanged, and roll 1 gives 1.03 ×.
		return pitch * (1 + SPREAD * (2 * roll - 1));
	}

}
