package com.ixtano.engine;

import java.util.Arrays;

/**
 * The engine's voice: firing outlets, pipe lengths, compression, precision, enclosure, mufflers,
 * rotary layout, regenerative braking and per-outlet chokes. NONE means the plain tone.
 * {@link #sameAs} compares two voices with a tolerance.
 */
public record EngineSound(
	// Outlet index per firing.
	int[] outlets,
	// Pipe length per outlet, 0..1.
	float[] pipes,
	boolean compression,
	// 0..1.
	float precision,
	// 0..1.
	float enclosure,
	// Muffler amount per outlet, 0..1.
	float[] muffles,
	boolean rotary,
	// Regenerative braking strength, 0..1.
	float brake,
	// Choke per outlet, 0..1; empty when none closes.
	float[] chokes
) {
	/**
	 * Caps the pipe, muffler and choke arrays, and outlet indices are clamped to 0..3 in held.
	 */
	public static final int MOST_OUTLETS = 4;

	/**
	 * Plain tone: no firings, no pipes, full precision, no enclosure; plain() also matches it by
	 * identity.
	 */
	public static final EngineSound NONE = new EngineSound(new int[0], new float[0], false, 1, 0);

	/** At this many blocks, the pipe length reaches the full 1. */
	private static final int LONG_RUN = 13;
	/** Extra length a fully wide pipe adds. */
	public static final float WIDE_RING = 0.2F;

	public EngineSound(int[] outlets, float[] pipes, boolean compression, float precision,
		float enclosure, float[] muffles, boolean rotary, float brake) {
		this(outlets, pipes, compression, precision, enclosure, muffles, rotary, brake, new float[0]);
	}

	public EngineSound(int[] outlets, float[] pipes, boolean compression, float precision,
		float enclosure, float[] muffles, boolean rotary) {
		this(outlets, pipes, compression, precision, enclosure, muffles, rotary, 0);
	}

	public EngineSound(int[] outlets, float[] pipes, boolean compression, float precision,
		float enclosure, float[] muffles) {
		this(outlets, pipes, compression, precision, enclosure, muffles, false);
	}

	public EngineSound(int[] outlets, float[] pipes, boolean compression, float precision,
		float enclosure) {
		this(outlets, pipes, compression, precision, enclosure, new float[0]);
	}

	/** The same voice with the rotary flag set; returns this when nothing changes. */
	public EngineSound asRotary(boolean rotary) {
		if (rotary == this.rotary) return this;
		return new EngineSound(outlets, pipes, compression, precision, enclosure, muffles, rotary, brake, chokes);
	}

	/** The same voice with a different brake; returns this when nothing changes. */
	public EngineSound braking(float brake) {
		float clean = finite(brake);
		if (clean == this.brake) return this;
		return new EngineSound(outlets, pipes, compression, precision, enclosure, muffles, rotary, clean, chokes);
	}

	public EngineSound choked(float[] choked) {
		// At most one entry per outlet; if nothing closes, the chokes are stored empty.
		float[] clean = new float[Math.min(choked.length, MOST_OUTLETS)];
		boolean closes = false;
		for (int i = 0; i < clean.length; i++) {
			clean[i] = finite(choked[i]);
			closes |= clean[i] > 0;
		}
		if (!closes) clean = new float[0];
		if (Arrays.equals(clean, this.chokes)) return this;
		return new EngineSound(outlets, pipes, compression, precision, enclosure, muffles, rotary, brake, clean);
	}

	/** Blocks of straight run to pipe length: log-scaled, capped, rounded to 2 decimals. */
	public static float pipeLength(int straightBlocks) {
		return pipeLength(straightBlocks, 0);
	}

	/**
	 * Blocks of straight run to pipe length: log-scaled so {@link #LONG_RUN} blocks reach 1, plus up
	 * to {@link #WIDE_RING} for {@code wide} in 0..1, capped at 1 and rounded to 2 decimals.
	 */
	public static float pipeLength(int straightBlocks, double wide) {
		// The log ratio is 0 for 0 or 1 block and 1 at 13 blocks; for example 4 blocks give ln 4 /
		// ln 13 ≈ 0.54, and wide 1 adds 0.2 for 0.74.
		double length = Math.log(Math.max(1, straightBlocks)) / Math.log(LONG_RUN)
			+ (double) WIDE_RING * Math.max(0, Math.min(1, wide));
		// Capping comes before rounding, so a long, wide run gives exactly 1.00.
		return Math.round(Math.min(1, length) * 100) / 100F;
	}

	/** The outlet of each pipe, and the run each outlet stands for. */
	public record Outlets(int[] outletOf, int[] runs) {
	}

	/**
	 * Gives each distinct non-negative run the next free outlet, in order of first appearance.
	 * Runs beyond {@link #MOST_OUTLETS} share the last outlet; negative runs are left at outlet 0.
	 */
	public static Outlets assignOutlets(int[] runOf) {
		int[] pipeRings = new int[runOf.length];
		int[] anchors = new int[MOST_OUTLETS];
		int rings = 0;
		for (int pipe = 0; pipe < runOf.length; pipe++) {
			// Negative runs take no outlet and keep the default 0 in pipeRings.
			if (runOf[pipe] < 0) continue;
			int ring = 0;
			while (ring < rings && anchors[ring] != runOf[pipe]) ring++;
			// The else pairs with the inner if: only a new run met when all outlets are taken
			// falls onto the last outlet. For example, runs 7,7,2,9,5,8 give outlets 0,0,1,2,3,3
			// and runs 7,2,9,5.
			if (ring == rings) if (rings < MOST_OUTLETS) anchors[rings++] = runOf[pipe];
			else ring = MOST_OUTLETS - 1;
			pipeRings[pipe] = ring;
		}
		// Runs are trimmed to the outlets actually used.
		return new Outlets(pipeRings, Arrays.copyOf(anchors, rings));
	}

	/**
	 * Sorts the first {@code flat} firings by angle, moving their outlets along. Insertion sort keeps
	 * equal angles in arrival order.
	 */
	public static void sortFirings(float[] angles, int[] rings, int flat) {
		// Sorts in place; flat must not exceed either array's length.
		for (int i = 1; i < flat; i++) {
			float angle = angles[i];
			int ring = rings[i];
			int j = i - 1;
			// Float.compare puts NaN after every angle and -0.0 before 0.0; the strict > never
			// moves equal angles past each other.
			while (j >= 0 && Float.compare(angles[j], angle) > 0) {
				angles[j + 1] = angles[j];
				rings[j + 1] = rings[j];
				j--;
			}
			angles[j + 1] = angle;
			rings[j + 1] = ring;
		}
	}

	/**
	 * Record equals compares the array components by reference, so this is the content comparison.
	 * Precision, enclosure and brake tolerate a difference under 0.05, but a zero brake never
	 * matches a nonzero one, even 0 against 0.03.
	 */
	public boolean sameAs(EngineSound other) {
		if (other == null || compression != other.compression || rotary != other.rotary
			|| Math.abs(precision - other.precision) >= 0.05F || Math.abs(enclosure - other.enclosure) >= 0.05F
			|| Math.abs(brake - other.brake) >= 0.05F || (brake == 0) != (other.brake == 0)
			|| !Arrays.equals(outlets, other.outlets)) return false;
		return samePipes(pipes, other.pipes) && samePipes(muffles, other.muffles) && samePipes(chokes, other.chokes);
	}

	private static boolean samePipes(float[] left, float[] right) {
		if (left.length != right.length) return false;
		// 0.006 absorbs float noise inside one hundredth, while adjacent hundredths such as 0.50
		// and 0.51 still differ.
		for (int i = 0; i < left.length; i++) if (Math.abs(left[i] - right[i]) > 0.006F) return false;
		return true;
	}

	/** True when no layer is set over the plain tone. */
	public boolean plain() {
		// Pipes, precision and muffles do not count as layers here.
		return this == NONE || outlets.length == 0 && !compression && !rotary && enclosure == 0 && brake == 0
			&& chokes.length == 0;
	}


	/** Builds a voice from whole-percent pipes and mufflers, at most one muffler per outlet. */
	public static EngineSound held(int[] outlets, int[] pipeHundredths, boolean compression, float precision, float enclosure, int[] muffleHundredths) {
		EngineSound shape = held(outlets, pipeHundredths, compression, precision, enclosure);
		float[] muffles = new float[Math.min(muffleHundredths.length, MOST_OUTLETS)];
		// Out-of-range percents are clamped, so 150 becomes 1 and -5 becomes 0.
		for (int i = 0; i < muffles.length; i++) muffles[i] = Math.clamp(muffleHundredths[i] / 100F, 0, 1);
		return new EngineSound(shape.outlets, shape.pipes, compression, shape.precision, shape.enclosure, muffles);
	}

	/** 0..1 floats as 0..100 whole percent, one entry per outlet. */
	public int[] muffleHundredths() {
		int[] round = new int[muffles.length];
		// Rounds to the nearest percent, so 0.255 gives 26.
		for (int i = 0; i < muffles.length; i++) round[i] = Math.round(muffles[i] * 100);
		return round;
	}

	/**
	 * Mean of the non-NaN values per outlet, rounded to 2 decimals; outlets with no values get 0.
	 */
	public static float[] perOutlet(int[] outletOf, float[] value, int flat) {
		float[] sum = new float[flat];
		int[] count = new int[flat];
		for (int i = 0; i < outletOf.length; i++) {
			// Outlets at or beyond flat and NaN values are left out of both sum and count. For
			// example, outlets 0,0,1 with values 0.2,0.5,NaN and flat 2 give 0.35 and 0.
			if (outletOf[i] >= flat || Float.isNaN(value[i])) continue;
			sum[outletOf[i]] += value[i];
			count[outletOf[i]]++;
		}
		for (int i = 0; i < flat; i++) {
			sum[i] = count[i] == 0 ? 0 : Math.round(sum[i] / count[i] * 100) / 100F;
		}
		return sum;
	}

	public static EngineSound held(int[] outlets, int[] pipeHundredths, boolean compression, float precision, float enclosure) {
		// Outlet indices are clamped to the valid outlets.
		int[] kept = outlets.clone();
		// Works on a copy, so the caller's array is left as it was.
		for (int i = 0; i < kept.length; i++) kept[i] = Math.clamp(kept[i], 0, MOST_OUTLETS - 1);
		// At most one pipe per outlet, each 0..1.
		float[] pipes = new float[Math.min(pipeHundredths.length, EngineSound.MOST_OUTLETS)];
		for (int i = 0; i < pipes.length; i++) pipes[i] = Math.clamp(pipeHundredths[i] / 100F, 0, 1);
		return new EngineSound(kept, pipes, compression, finite(precision), finite(enclosure));
	}

	/** Per outlet choke as whole percent. */
	public int[] chokeHundredths() {
		int[] round = new int[chokes.length];
		for (int i = 0; i < chokes.length; i++) round[i] = Math.round(chokes[i] * 100);
		return round;
	}

	/** Chokes given as whole percent. */
	public EngineSound chokedHundredths(int[] percent) {
		float[] zones = new float[percent.length];
		// No clamping here; choked() clamps each entry and turns non-finite ones into 0.
		for (int i = 0; i < zones.length; i++) zones[i] = percent[i] / 100F;
		return choked(zones);
	}

	/** Pipe lengths as whole hundredths. */
	public int[] pipeHundredths() {
		int[] rounded = new int[pipes.length];
		for (int i = 0; i < pipes.length; i++) rounded[i] = Math.round(pipes[i] * 100);
		return rounded;
	}

	private static float finite(float value) {
		// Non-finite input becomes 0 rather than being clamped, so positive infinity gives 0, not
		// 1.
		return Float.isFinite(value) ? Math.clamp(value, 0, 1) : 0;
	}
}
