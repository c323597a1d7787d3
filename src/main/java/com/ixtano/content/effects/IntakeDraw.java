package com.ixtano.content.effects;

/**
 * How fast intake gas is drawn towards a mouth, how long it takes to get there and how far along it is
 */
public final class IntakeDraw {

	/**
	 * The mouth's reach, in blocks - gas starting within it arrives in {@link #QUICKEST} ticks
	 */
	public static final float MOUTH = 0.2F;

	/**
	 * The draw speed at the mouth, as a share of the exhaust's exit speed
	 */
	public static final float SHARE_OF_EXHAUST = 0.4F;

	/**
	 * Bounds on a trip to the mouth, in ticks.
	 */
	public static final int QUICKEST = 5;
	public static final int SLOWEST = 30;

	private IntakeDraw() {
	}

	/**
	 * The draw speed at the mouth, a share of the exhaust's exit speed at the same revs and work
	 */
	public static float mouthSpeed(float rev, float work) {
		// A non-positive exit speed stays non-positive here, which ticksToMouth treats as no draw.
		return SHARE_OF_EXHAUST * ExhaustJet.exitSpeed(rev, work);
	}

	/**
	 * How many ticks gas starting {@code from} blocks away takes to reach the mouth, kept between
	 * {@link #QUICKEST} and {@link #SLOWEST}
	 *
	 * @param mouthSpeed The draw speed at the mouth, what {@link #mouthSpeed} reports
	 */
	public static int ticksToMouth(float start, float mouthSpeed) {
		// No draw, or already at the mouth
		if (mouthSpeed <= 0 || start <= MOUTH) return QUICKEST;
		// The draw grows with the inverse square of the distance from the mouth
		double ticks = Math.pow(start, 3) / ((3 * mouthSpeed) * MOUTH * MOUTH);
		// Gas starting 0.6 blocks out at mouth speed 0.1 takes 0.216 / (0.3 × 0.04) = 18 ticks.
		// Starting 1 block out, it would take 83, kept to 30.
		return (int) Math.max(QUICKEST, Math.min(SLOWEST, Math.round(ticks)));
	}

	/**
	 * The share of the way still left {@code age} ticks into a trip that takes {@code ticks} to reach
	 * the mouth
	 *
	 * <p>
	 * Cube root, so gas moves slowly while far out and speeds up towards the mouth.
	 */
	public static float left(float age, int ticks) {
		// A trip with no ticks, or one already over, has nothing left; a negative age counts as
		// the start.
		if (ticks <= 0 || age >= ticks) return 0;
		// Age 7 of 8 leaves cbrt(0.125) = 0.5 of the way.
		return (float) Math.cbrt(1 - Math.max(0, age) / (float) ticks);
	}
}
