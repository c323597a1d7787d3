package com.ixtano.content.effects;

import com.ixtano.engine.Diagnosis;

/**
 * Which start or stall sound to play, and at what pitch and loudness - bigger engines sound lower and
 * louder, cold engines slightly lower, and each take is spread a little at random
 */
public record StartStallTake(
		StartStallTake.Kind kind,
		/** The pitch to play at */
		float pitch,
		/** The loudness to play at */
		float loudness
) {

	/** Cranking at least this many ticks makes a start a hard catch */
	static final int LONG_CRANK_TICKS = 60;

	/** The running rpm at which a stall's speed share is full */
	static final float FAST_RPM = 128;

	/** The cylinder count at which the size share tops out */
	private static final int BIGGEST = 12;

	/** How far the pitch is randomly spread */
	private static final float PITCH_JITTER = 0.03F;

	/** How far the loudness is randomly spread */
	private static final float LOUDNESS_JITTER = 0.08F;

	/**
	 * Only CATCH and HARD_CATCH come from catching; the rest come from stalling.
	 */
	public enum Kind {
		CATCH,
		HARD_CATCH,
		STALL,
		LUGGED_STALL,
		STARVED_STALL
	}

	/**
	 * The take for an engine starting - a hard catch when cold or cranked for {@link #LONG_CRANK_TICKS} or more
	 */
	public static StartStallTake catching(int cylinders, boolean compression, float temperature, long crankedTicks, float pitchRoll, float loudnessRoll) {
		float cold = coldness(temperature);
		// Any temperature under 0.3 makes a hard catch. Writing !(cold > 0) lets a NaN coldness
		// count as warm.
		Kind kind = !(cold > 0) && crankedTicks < LONG_CRANK_TICKS ? Kind.CATCH : Kind.HARD_CATCH;
		return new StartStallTake(kind, pitch(cylinders, compression, cold, pitchRoll),
				jitter(0.68F + 0.24F * size(cylinders), LOUDNESS_JITTER, loudnessRoll));
	}

	/**
	 * The take for an engine stalling - lugged when overloaded, starved when it ran out of fuel or ran too lean
	 */
	public static StartStallTake stalling(EngineCues cue, Diagnosis.Cause cause, int cylinders, boolean compression, float temperature, float runningRpm, float pitchRoll, float loudnessRoll) {
		// An overload is always lugged whatever the cause; starved needs a STALL cue with NO_FUEL
		// or TOO_LEAN.
		Kind kind = cue == EngineCues.OVERLOAD ? Kind.LUGGED_STALL
				: cue == EngineCues.STALL && (cause == Diagnosis.Cause.NO_FUEL || cause == Diagnosis.Cause.TOO_LEAN)
				? Kind.STARVED_STALL
				: Kind.STALL;
		// 64 rpm either way gives a speed share of 0.5.
		float speed = Math.clamp(Math.abs(runningRpm) / FAST_RPM, 0F, 1F);
		return new StartStallTake(kind, pitch(cylinders, compression, coldness(temperature), pitchRoll),
				jitter(0.5F + 0.2F * size(cylinders) + 0.2F * speed, LOUDNESS_JITTER, loudnessRoll));
	}

	/** How big the engine is, 0 for one cylinder up to 1 for {@link #BIGGEST} or more */
	private static float size(int cylinders) {
		// 4 cylinders give 3/11 ≈ 0.27; zero or negative counts as one.
		return (Math.clamp(cylinders, 1, BIGGEST) - 1) / (BIGGEST - 1F);
	}

	/** 1 stone-cold, 0 at a temperature of 0.3 or more */
	private static float coldness(float temperature) {
		// A temperature of 0.15 gives 0.5.
		return (float) Math.clamp((0.3 - temperature) / 0.3, 0.0, 1.0);
	}

	private static float pitch(int cylinders, boolean compression, float cold, float roll) {
		// One cylinder gives 1.14 and twelve give 0.86, and compression lowers that to 0.80. Full
		// cold takes off another 4%.
		float pitch = 1.14F - 0.28F * (float) Math.sqrt(size(cylinders));
		if (compression) {
			pitch *= 0.93F;
		}
		return jitter(pitch * (1 - 0.04F * cold), PITCH_JITTER, roll);
	}

	private static float jitter(float value, float share, float roll) {
		// Roll 0 lowers the value by the share, roll 1 raises it by the share.
		return value * (1 + share * (2 * roll - 1));
	}

}
