package com.ixtano.content.effects;

/**
 * Levels and pitches for the engine's mechanical noises: the dry bearing's squeal, the crankcase smoke
 * that goes with it and the intake roar
 */
public final class MechanicalNoise {

	/**
	 * The rpm at which a dry bearing squeals at full level
	 */
	public static final float SQUEAL_FULL_RPM = 48;

	/** At which lubrication the bearing starts complaining at all */
	public static final float DRY_BELOW = 0.3F;

	/**
	 * Past this rpm the squeal's pitch stops rising.
	 */
	private static final float TOP_RPM = 256;

	/** At which squeal level the crankcase starts to smoke */
	public static final float SMOKES_FROM = 0.35F;

	/** The rpm at which the intake roar's revs share is full */
	public static final float ROAR_FULL_RPM = 160;

	/** The boost at which the intake roar's boost share is full */
	public static final float ROAR_FULL_BOOST = 1.5F;

	/** The intake pulse rate that plays at pitch 1 */
	private static final float INTAKE_LOOP_PULSES = 8;

	private MechanicalNoise() {
	}

	/** The voice of the dry bearing, 0 to 1 - loudest where dryness meets speed */
	public static float squealLevel(float rpm, float lubrication) {
		float revs = Math.abs(rpm);
		// Direction of rotation does not matter. Under 1 rpm, or at DRY_BELOW lubrication or more,
		// the bearing is silent.
		if (revs < 1 || lubrication >= DRY_BELOW) return 0;
		// Negative lubrication counts as 0, so dryness tops out at 1. Lubrication 0.15 at 24 rpm
		// gives 0.5 × 0.5 = 0.25.
		float dryness = (DRY_BELOW - Math.max(0, lubrication)) / DRY_BELOW;
		return dryness * Math.min(1, revs / SQUEAL_FULL_RPM);
	}

	/**
	 * Crankcase smoke, 0 to 0.6 - none until the squeal reaches {@link #SMOKES_FROM}
	 */
	public static float crankcaseSmoke(float rpm, float lubrication) {
		float squeal = squealLevel(rpm, lubrication);
		if (squeal < SMOKES_FROM) return 0;
		// A squeal of 0.675 gives 0.6 × 0.325 / 0.65 = 0.3, and a full squeal gives 0.6.
		return 0.6F * (squeal - SMOKES_FROM) / (1 - SMOKES_FROM);
	}

	/**
	 * The intake roar's level, 0 to 1 - scaled by revs, with a floor that rises with load and boost
	 */
	public static float intakeRoarLevel(float rpm, float load, float boost) {
		float speed = Math.abs(rpm);
		if (speed < 1) return 0;
		float revs = Math.min(1, speed / ROAR_FULL_RPM);
		float work = Math.min(1, Math.max(0, load));
		float pull = Math.min(1, Math.max(0, boost) / ROAR_FULL_BOOST);
		// The three shares add up to 1, so full load and boost at full revs reach exactly 1. At 80
		// rpm with no load or boost, the level is 0.5 × 0.12 = 0.06.
		float level = revs * (0.12F + 0.55F * work + 0.33F * pull);
		return Math.min(1, level);
	}

	/**
	 * The intake roar's pitch, from the rate of intake strokes, kept between 0.5 and 2
	 */
	public static float intakeRoarPitch(float rpm, int cylinders) {
		// Each cylinder draws once every two revolutions, hence the halving, and fewer than one
		// cylinder counts as one. At 240 rpm with 4 cylinders there are 8 gulps a second, giving
		// pitch 1.
		float gulpsPerSecond = Math.abs(rpm) / 60 * Math.max(1, cylinders) / 2;
		return Math.clamp(gulpsPerSecond / INTAKE_LOOP_PULSES, 0.5F, 2);
	}

	/** The squeal's pitch, rising with rpm up to {@link #TOP_RPM} */
	public static float squealPitch(float rpm) {
		return 0.85F + 0.3F * Math.min(1, Math.abs(rpm) / TOP_RPM);
	}

}
