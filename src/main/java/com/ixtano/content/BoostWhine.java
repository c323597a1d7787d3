/*
 * Synthesises a blower whine one sample at a time. Game-side calls to aim or release set target
 * level and pitch in volatile fields, and next glides toward them. Each sample builds a
 * fundamental with up to two harmonics, rolls it by a rotor wobble and adds band-passed noise. The
 * noise filters are retuned only when the tone moves by more than a hertz. All non-volatile state
 * is touched only by next.
 */
package com.ixtano.content;

/**
 * A blower's whine carried inside an engine's note: a turbo's whistle or a supercharger's rotor
 * whine, one sample at a time, gliding smoothly to each new level and pitch.
 *
 * <p>At level 1 it is about as loud as the blower's own loop at full level; {@link #next} runs on
 * the audio thread only.
 */
final class BoostWhine {
    /**
     * Every phase step and filter coefficient below is computed from this sample rate.
     */
    private static final int RATE = 32_000;

    enum Kind {
        /** The turbo's whistle: a high, nearly pure tone over a rush of air. */
        TURBO(24f, 3_000.0, new float[] {1f, 0.22f, 0.05f}, 0.30f, 0.10f),
        /** The supercharger's whine: a lower tone, rich in lobe harmonics, with a gear whir. */
        SUPERCHARGER(16f, 900.0, new float[] {1f, 0.55f, 0.30f}, 0.12f, 0.25f);

        /** Distance in blocks over which the whine fades out. */
        final float range;
        /** Fundamental at pitch 1, in Hz. */
        private final double hz;
        /** Levels of the fundamental and its second and third harmonics. */
        private final float[] harmonics;
        /** Level of the air rush under the tone. */
        private final float air;
        /** Depth of the wobble the rotor puts on the tone. */
        private final float wobble;

        Kind(float range, double hz, float[] harmonics, float air, float wobble) {
            this.range = range;
            this.hz = hz;
            this.harmonics = harmonics;
            this.air = air;
            this.wobble = wobble;
        }
    }

    /** Peak level of the tone at level 1. */
    private static final float LOUDNESS = 0.4f;
    /** The tone never goes past this, whatever the pitch asks. */
    private static final double HIGHEST_HZ = 12_000.0;
    /** Per-sample glide of level and pitch: a time constant of 20 ms. */
    private static final float GLIDE = (float) (1.0 - Math.exp(-1.0 / (0.020 * RATE)));
    /** Below this the whine counts as silent. */
    private static final float SILENT = 1e-4f;

    final Kind kind;
    private volatile float wantedLevel;
    private volatile float wantedPitch = 1f;
    private float level;
    /**
     * Negative marks that no sample has been made yet.
     */
    private float pitch = -1f;
    private double phase;
    private double turn;
    /**
     * Far from any tone next can produce, so the first sample always tunes the air filters.
     */
    private double tunedHz = -10.0;
    private float top;
    private float floor;
    private float airLow;
    private float airFloor;
    private int random;

    BoostWhine(Kind kind, int seed) {
        this.kind = kind;
        // Setting the low bit keeps the xorshift state nonzero; a zero state would stay zero
        // forever.
        this.random = seed | 1;
    }

    /** Sets where level and pitch glide to; non-finite values are taken as silence and pitch 1. */
    void aim(float level, float pitch) {
        wantedLevel = Float.isFinite(level) ? Math.max(0f, level) : 0f;
        // Pitch is held to 0.1–4: a turbo's fundamental spans 300 to 12 000 Hz (4 × 3 000, right
        // at the cap) and a supercharger's 90 to 3 600 Hz.
        wantedPitch = Float.isFinite(pitch) ? Math.clamp(pitch, 0.1f, 4f) : 1f;
    }

    /** Lets the whine fade out at the pitch it has. */
    void release() {
        wantedLevel = 0f;
    }

    /** Whether the whine has faded out and nothing asks for more. */
    boolean silent() {
        return wantedLevel <= 0f && level < SILENT;
    }

    float next() {
        float wanted = wantedPitch;
        // The first sample starts at the wanted pitch rather than sliding up from nothing.
        pitch = pitch < 0f ? wanted : pitch + GLIDE * (wanted - pitch);
        level = Denormals.flush(level + GLIDE * (wantedLevel - level));
        // Returns before advancing the phases, so a silent whine costs little and resumes from the
        // phases it had.
        if (level < SILENT && wantedLevel <= 0f) return 0f;

        double hz = Math.min(HIGHEST_HZ, kind.hz * pitch);
        // The rotor turns at a sixth of the tone; its wobble rolls the level a little.
        turn += 2.0 * Math.PI * hz / 6.0 / RATE;
        if (turn > 2.0 * Math.PI) turn -= 2.0 * Math.PI;
        phase += 2.0 * Math.PI * hz / RATE;
        // One subtraction is enough, since hz is at most 12 000 and a step is then under 2π.
        if (phase > 2.0 * Math.PI) phase -= 2.0 * Math.PI;

        float tone = 0f;
        // Example: a turbo at pitch 2 has hz 6 000; its second harmonic at 12 000 is not below the
        // cap, so only the fundamental sounds.
        for (int h = 0; h < kind.harmonics.length; h++) {
            // Harmonics above the top are left out rather than folded back down.
            if (hz * (h + 1) < HIGHEST_HZ) tone += kind.harmonics[h] * NoteMath.sin(phase * (h + 1));
        }
        tone *= 1f + kind.wobble * NoteMath.sin(turn);

        // Xorshift with shifts 13, 17 and 5 on the int state; dividing by 2^31 below gives white
        // noise in −1 to 1.
        random ^= random << 13;
        random ^= random >>> 17;
        random ^= random << 5;
        float white = random / 2_147_483_648f;
        // Air: noise band-passed around twice the tone, with poles that follow the pitch. They
        // are retuned only once the tone has moved by more than a hertz.
        if (Math.abs(hz - tunedHz) > 1.0) {
            tunedHz = hz;
            // top is a low-pass corner at three times the tone (capped) and floor one at the tone;
            // their difference below keeps the band between them.
            top = (float) (1.0 - Math.exp(-2.0 * Math.PI * Math.min(HIGHEST_HZ, 3.0 * hz) / RATE));
            floor = (float) (1.0 - Math.exp(-2.0 * Math.PI * hz / RATE));
        }
        airLow = Denormals.flush(airLow + top * (white - airLow));
        airFloor = Denormals.flush(airFloor + floor * (airLow - airFloor));
        float air = (airLow - airFloor) * kind.air * 2f;

        // Level scales tone and air together. A turbo's tone can reach about 0.4 × 1.27 × 1.1 ≈
        // 0.56 before air: harmonic levels summing to 1.27, wobble up to 1.1.
        return (tone + air) * LOUDNESS * level;
    }
}
