package com.ixtano.content.starter;

/**
 * Synthesises the starter motor's sound: a motor whine whose pitch follows the cranking
 * speed and sags under each compression, plus gear, growl, grunt, grit and a chuff per
 * stroke.
 *
 * <p>{@link #set} is called from the game thread; {@link #render} runs on the audio thread
 * and smooths towards the latest values.
 */
public final class StarterSynth {
	public static final int SAMPLE_RATE = 32_000;
	private static final float DT = 1f / SAMPLE_RATE;
	private static final float TWO_PI = (float) (2 * Math.PI);

	/** Time constant of the rpm, level and sag followers, in seconds. */
	private static final float FOLLOW = 0.080f;
	/** Time constant of the motor spinning up when meshed, in seconds. */
	private static final float SPIN_UP = 0.12f;
	/** Time constant of the motor spinning down when released, in seconds. */
	private static final float SPIN_DOWN = 0.35f;

	/** Motor pitch in Hz per crank RPM, above {@link #LOWEST_HZ}. */
	private static final float HZ_PER_RPM = 1.10f;
	private static final float LOWEST_HZ = 55f;
	private static final float HIGHEST_HZ = 420f;

	/** The fraction of a stroke where the load peaks ({@link #load}). */
	private static final float TOP = 0.8f;
	/** Centre frequency of the chuff resonator, petrol and diesel. */
	private static final float CHUFF_HZ = 560f;
	private static final float DIESEL_CHUFF_HZ = 400f;
	/** Longest decay time of a chuff, in seconds. */
	private static final float CHUFF_SECONDS = 0.075f;

	// ---- set from the game thread ----
	private volatile float wantedRpm;
	private volatile int wantedCylinders = 4;
	private volatile boolean wantedDiesel;
	private volatile boolean wantedMeshed;
	private volatile float wantedLevel;

	// ---- written only by the render thread ----
	/** Follows {@link #wantedRpm}. */
	private float rpm;
	private float level;
	/** Motor speed: 0 stopped, 1 full speed. */
	private float spin;
	/** 0 released, 1 meshed with the engine. */
	private float mesh;
	/** How far the motor slows under full load. */
	private float sag;

	/** The cylinder count in use; takes {@link #wantedCylinders} only when a stroke is crossed. */
	private int cylinders = 4;

	/** Strokes advanced so far. */
	private double stroke;

	/** 0..1: one motor cycle. */
	private float motorPhase;
	/** 0..1: one gear cycle. */
	private float gearPhase;

	/** xorshift noise state. */
	private int noise;
	/** The two lowpass stages of the growl. */
	private float growlA, growlB;
	/** The lowpass behind the grit. */
	private float gritLow;
	private float gruntPhase;
	/** The DC blocker's last input and output. */
	private float dcIn;
	private float dcOut;

	/** Current chuff burst amplitude; decays after each strike. */
	private float chuff;
	/** The chuff resonator's low-pass and band-pass states. */
	private float chuffLow;
	private float chuffBand;

	public StarterSynth(int seed) {
		// A xorshift state of 0 stays 0 forever, so a seed of 0 is replaced with a non-zero value.
		noise = seed == 0 ? 0x2f6e2b1 : seed;
	}

	/**
	 * Sets the target crank speed, cylinder count, fuel type, whether the pinion is meshed,
	 * and the output level.
	 */
	public void set(float crankRpm, int cylinders, boolean diesel, boolean meshed, float level) {
		// Finite and clamped here, so a NaN can never poison the followers.
		wantedRpm = Float.isFinite(crankRpm) ? Math.max(0, Math.min(600, Math.abs(crankRpm))) : 0;
		// At least one cylinder keeps the stroke maths from dividing by zero.
		wantedCylinders = Math.max(1, Math.min(32, cylinders));
		wantedDiesel = diesel;
		wantedMeshed = meshed;
		wantedLevel = Float.isFinite(level) ? Math.max(0, Math.min(1, level)) : 0;
	}

	/** Whether {@link #render} has faded out and nothing asks for sound. */
	public boolean isSilent() {
		return spin <= 0.001f && level <= 0.001f && wantedLevel <= 0f && !wantedMeshed;
	}

	/** Strokes advanced so far. */
	double strokes() {
		return stroke;
	}

	/** Writes {@code len} samples into {@code out} from {@code off}. */
	public void render(short[] out, int off, int len) {
		// This is the step per sample: 1/32000/0.08 ≈ 0.00039, so a follower gets about 63% of the
		// way in 80 ms.
		final float follow = DT / FOLLOW;
		// The game-thread values are read once per buffer, so one buffer works from a consistent
		// set.
		final boolean meshed = wantedMeshed;
		final float targetRpm = wantedRpm;
		final float targetLevel = wantedLevel;
		// How much the load slows the motor: more for diesel.
		final float depth = wantedDiesel ? 0.42f : 0.28f;
		// Tuning coefficient of the chuff resonator.
		final float c = 2f * (float) Math.sin(Math.PI * (wantedDiesel ? DIESEL_CHUFF_HZ : CHUFF_HZ) / SAMPLE_RATE);
		// Four-stroke: each cylinder fires once every two turns. For example, 200 RPM with 4
		// cylinders gives 0.15 s. At rpm 0 the floor gives 120 s.
		final float strokeSeconds = 120f / Math.max(1f, rpm * cylinders);
		// A chuff decays in at most 75 ms, and faster when strokes are short: 0.15 s strokes give
		// 45 ms. This is fixed for the whole buffer.
		final float chuffFade = (float) Math.exp(-DT / Math.min(CHUFF_SECONDS, 0.30f * strokeSeconds));
		for (int i = 0; i < len; i++) {
			rpm += (targetRpm - rpm) * follow;
			level += (targetLevel - level) * follow;
			spin += ((meshed ? 1f : 0f) - spin) * DT / (meshed ? SPIN_UP : SPIN_DOWN);
			// The pinion meshes in about 30 ms and releases in about 60 ms.
			mesh += ((meshed ? 1f : 0f) - mesh) * DT / (meshed ? 0.030f : 0.060f);
			sag += (depth - sag) * follow;

			// Advance the stroke counter. The motor slows under load, and a new cylinder count
			// takes over only when a whole stroke is crossed.
			int wanted = wantedCylinders;
			float s0 = (float) (stroke - Math.floor(stroke));
			float loadNow = load(s0) * mesh;
			float spinNow = spin * (1f - sag * loadNow);
			double before = stroke;
			// Strokes per second = rpm/60 × cylinders/2, e.g. 6.67 at 200 RPM with 4 cylinders.
			// spinNow slows the motor through the load peak, and pace(sag) speeds up the rest of
			// the stroke so the mean rate still matches.
			stroke += (rpm / 60f) * cylinders / 2f * mesh * spinNow * pace(sag) * DT;
			// The cylinder count only changes when the whole-stroke count changes, so strokes keep
			// their length partway through.
			if (wanted != cylinders && (long) stroke != (long) before) cylinders = wanted;
			// The wrap test also catches a step that jumps past TOP and the stroke end in one
			// sample.
			float s = (float) (stroke - Math.floor(stroke));
			// Strike the chuff as the stroke passes its load peak.
			if (s0 < TOP && (s >= TOP || (long) stroke != (long) before) && mesh > 0.5f) chuff = 0.9f + 0.1f * nextNoise();
			// Motor pitch follows rpm within its range and sags with the load.
			float whirLoad = spinNow;
			// For example, 200 RPM gives 55 + 220 = 275 Hz, held within 55 to 420 Hz, then lowered
			// by the load through spinNow.
			float whir = Math.max(LOWEST_HZ, Math.min(HIGHEST_HZ, LOWEST_HZ + rpm * HZ_PER_RPM)) * whirLoad;
			motorPhase = wrap(motorPhase + whir * DT);
			gearPhase = wrap(gearPhase + whir * 2.6f * DT);
			float tone = TWO_PI * motorPhase;
			// The motor whine and its upper rasp harmonics.
			float whirr = (float) (Math.sin(tone)
					+ 0.55 * Math.sin(2 * tone + 0.5)
					+ 0.32 * Math.sin(3 * tone + 1.1)
					+ 0.18 * Math.sin(4 * tone + 2.0)
					+ 0.10 * Math.sin(5 * tone + 0.3));
			float rasp = (float) (Math.sin(6 * tone + 0.7)
					+ 0.70 * Math.sin(8 * tone + 1.9)
					+ 0.45 * Math.sin(11 * tone + 0.2));

			float gear = (float) Math.sin(gearPhase * TWO_PI);
			// Growl: noise through two one-pole lowpasses.
			float white = nextNoise();
			growlA += (white - growlA) * 0.050f;
			growlB += (growlA - growlB) * 0.050f;
			// A low grunt that deepens and swells with the load.
			gruntPhase = wrap(gruntPhase + (38f + 30f * loadNow) * DT);
			float swell = (float) Math.sin(gruntPhase * TWO_PI) * loadNow * loadNow;
			// Grit: noise minus its lowpass, louder under load.
			float air = nextNoise();
			gritLow += (air - gritLow) * 0.35f;
			// Noise minus its lowpass leaves the high band.
			float grit = (air - gritLow) * (0.15f + 0.85f * loadNow) * mesh;
			// Chuff: the noise burst through a resonant state-variable filter.
			chuffLow += c * chuffBand;
			chuffBand += c * (nextNoise() * chuff - chuffLow - 0.35f * chuffBand);
			chuff *= chuffFade;

			float grunt = 0.45f * whirr * (0.12f + 0.95f * loadNow);
			float laden = 0.22f * rasp * loadNow;
			float level1 = grunt + laden
					+ 0.05f * gear * (0.25f + 0.75f * loadNow)
					+ 1.10f * growlB * (0.30f + 0.70f * loadNow * loadNow)
					+ 0.40f * swell
					+ 0.16f * grit
					+ 0.32f * chuffBand;

			// Soft clip, then a DC blocker before the output clamp.
			float x = (float) Math.tanh(1.1f * level1 * spin) * level * 0.95f;
			// A one-pole DC blocker with its pole at 0.995. The clamp below keeps the short
			// conversion from wrapping.
			dcOut = x - dcIn + 0.995f * dcOut;
			dcIn = x;
			out[off + i] = (short) Math.round(Math.max(-1f, Math.min(1f, dcOut)) * Short.MAX_VALUE);
		}
	}

	/** Load over one stroke: rises to a peak at {@link #TOP}, then falls away to the end. */
	static float load(float s) {
		// load(0) = 0 and load(TOP) = 1, and the curve falls back to 0 at s = 1.
		if (s < TOP) {
			float g = smooth(s / TOP);
			return g * g * g;
		}
		return 1f - smooth((s - TOP) / (1f - TOP));
	}

	private static float smooth(float x) {
		x = Math.max(0, Math.min(1, x));
		return x * x * (3f - 2f * x);
	}

	/** Mean of 1 / (1 − sag·load) over a stroke, indexed by sag in hundredths. */
	private static final float[] PACE = new float[61];

	static {
		// Covers sag 0 to 0.60, above the largest depth of 0.42. The mean uses 400 midpoint
		// samples, and a sag of 0 gives exactly 1.
		for (int i = 0; i < PACE.length; i++) {
			double sag = i / 100.0, acc = 0;
			int n = 400;
			for (int k = 0; k < n; k++) acc += 1.0 / (1.0 - sag * load((k + 0.5f) / n));
			PACE[i] = (float) (acc / n);
		}
	}

	private static float pace(float sag) {
		// The clamp keeps i + 1 within the table at the top end.
		float at = Math.max(0, Math.min(PACE.length - 1.001f, sag * 100f));
		int i = (int) at;
		return PACE[i] + (PACE[i + 1] - PACE[i]) * (at - i);
	}

	/** Phase into [0,1), even past several whole cycles. */
	private static float wrap(float p) {
		// Expects p ≥ 0. Subtracting the integer part also handles steps of several cycles.
		return p >= 1f ? p - (int) p : p;
	}

	private float nextNoise() {
		noise ^= noise << 13;
		noise ^= noise >>> 17;
		noise ^= noise << 5;
		// Scales the int into [-1, 1).
		return noise * 0x1p-31f;
	}
}
