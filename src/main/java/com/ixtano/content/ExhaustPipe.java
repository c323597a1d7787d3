package com.ixtano.content;

import java.util.Arrays;

/**
 * The exhaust pipe's resonance: a damped, fractionally delayed comb with a lowpass in its loop,
 * thinned of its lows on the way out.
 */
final class ExhaustPipe {
    /** Delay line length in samples; a power of two for masking. */
    private static final int LINE = 1024;
    private static final double RING = 0.016;

    /** Ceiling on the comb's feedback. */
    private static final double MOST_BACK = 0.88;
    /** Loop lowpass cutoff with no muffling. */
    private static final double OPEN_HZ = 2400;
    /** Loop lowpass cutoff when fully muffled. */
    private static final double MUFFLED_HZ = 700;
    /** Share of feedback lost when fully muffled. */
    private static final float MUFFLED_LOSS = 0.35f;

    /** Pole of the lowpass subtracted from the output. */
    private static final float RADIATE_POLE;
    /** How much of that lowpass is subtracted. */
    private static final float RADIATE_LOSS = 0.5f;

    static {
        RADIATE_POLE = (float) Math.exp(-0.023561944901923447);
    }

    private final float[] line = new float[LINE];
    private int at;
    /** Fractional delay, eased per sample toward {@link #aim}. */
    private float delay = 100;
    private float aim = 100;
    /** Per-sample easing of the delay toward its aim. */
    private static final float GLIDE = (float) (1 - Math.exp(-64.0 / 4096));

    private float feedback = 0.6f;
    private float low;

    /** The clamped pitch the comb is tuned to. */
    private double hz;
    /** The note last tuned, before {@link #bend} is applied. */
    private double built = 100.0;
    /** Pitch multiplier over the tuned note. */
    private float bend = 1f;
    /** Share of feedback kept after muffling. */
    private float kept = 1f;
    /** Loop lowpass coefficient; starts open. */
    private float damping = pole(OPEN_HZ);
    /** NaN forces the first {@link #muffle} to write. */
    private float muffling = Float.NaN;

    private static float pole(double cutoff) {
        // One-pole lowpass coefficient at 32000 samples per second, the same rate the delay is
        // measured in.
        return (float) (1 - Math.exp(-2 * Math.PI * cutoff / 32000.0));
    }

    /** Tune to a note and jump the delay there at once. */
    void tune(double note) {
        built = note;
        place(note * bend);
        delay = aim;
    }

    /** Shift the pitch without resetting the delay, which glides to the new length. */
    void bend(float times) {
        if (times == bend) {
            return;
        }
        bend = times;
        place(built * times);
    }

    private void place(double note) {
        hz = Math.clamp(note, 15.686274509803921, 2000);
        // Half a period of delay, less the loop lowpass's own delay.
        double pass = 32000.0 / (2 * hz);
        float trapMul = pole(OPEN_HZ);
        double filter = (1 - trapMul) / trapMul;
        // The upper bound keeps both interpolation taps, whole and whole plus one, inside the
        // line.
        aim = (float) Math.clamp(pass - filter, 2, LINE - 2);
        // Longer delays feed back less, never above MOST_BACK.
        feedback = (float) Math.min(MOST_BACK, Math.exp(-pass / 512.0));
    }

    /** The pitch the comb is tuned to. */
    double note() {
        return hz;
    }

    /** Darken and shorten the loop by the muffling share. */
    void muffle(float share) {
        // NaN never equals a share, so the first call always writes.
        if (share == muffling) { return; }
        muffling = share;
        damping = pole(OPEN_HZ - (OPEN_HZ - MUFFLED_HZ) * share);
        kept = 1f - MUFFLED_LOSS * share;
    }

    /** One sample in, one out. */
    float next(float in) {
        delay += GLIDE * (aim - delay);
        int whole = (int) delay;
        float part = delay - whole;
        // Masking only wraps correctly because LINE is a power of two; negative indices wrap as
        // well.
        float near = line[(at - whole) & (LINE - 1)];
        float far = line[(at - whole - 1) & (LINE - 1)];
        low += damping * (near + (far - near) * part - low);

        // The loop is inverted, so a half-period delay still resonates at the tuned pitch.
        float wave = in - feedback * kept * low;
        // Flush a decayed tail to exact silence.
        if (Math.abs(wave) < 1e-18f) {
            low = 0;
            wave = 0;
        }
        line[at] = wave;
        at = (at + 1) & (LINE - 1);

        // Subtracting half of a lowpassed copy thins the lows on the way out.
        lows = Denormals.flush(RADIATE_POLE * lows + (1 - RADIATE_POLE) * wave);
        float out = wave - RADIATE_LOSS * lows;
        // A peak follower that decays by 0.999 each sample; isSilent reads it.
        quiet = Denormals.flush(Math.max(Math.abs(out), quiet * 0.999f));
        return out;
    }

    private float lows;

    private float quiet;

    /** Whether the output has decayed to near silence. */
    boolean isSilent() {
        return quiet < 0.001f;
    }

    /** Silence the pipe. */
    void clear() {
        Arrays.fill(line, 0);
        quiet = 0;
        lows = 0;
        low = 0;
    }
}
