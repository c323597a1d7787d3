package com.ixtano.content;

import java.util.Arrays;

/**
 * The advancement sting: a short engine rev rendered with the engine note synth, four cylinders
 * for the standard sting and eight for a challenge.
 */
public final class StingSynth {
    public static final int SAMPLE_RATE = 32000;
    private static final float LEVEL = 0.55f;
    /** Samples between synth parameter updates. */
    private static final int STEP = 640;
    private static final float FADE_IN_SECONDS = 0.03f;
    private static final float FADE_OUT_SECONDS = 0.45f;

    private final boolean challenge;
    private final EngineNoteSynth synth;
    private final float[] angles;
    private final int length;
    private int at;

    public StingSynth(boolean challenge) {
        this.challenge = challenge;
        this.synth = new EngineNoteSynth(challenge ? 0x5EED : 0xBEEF);
        int cylinders = challenge ? 8 : 4;
        // Evenly spaced firing over a four-stroke cycle
        angles = new float[cylinders];
        for (int c = 0; c < cylinders; c++)
            angles[c] = c * 720f / cylinders;
        // At 32 kHz this is 48000 samples for the standard sting and 76800 for the challenge.
        this.length = Math.round(seconds(challenge) * SAMPLE_RATE);
    }

    /** Length (seconds) of the sting. */
    public static float seconds(boolean challenge) {
        return challenge ? 2.4f : 1.5f;
    }

    public int length() {
        return length;
    }

    public boolean finished() {
        return at >= length;
    }

    /** Pitch curve: the RPM over the 0..1 progress of the sting. */
    static float rpmAt(float t, boolean challenge) {
        // Eased rise from idle to peak, a hold, then a linear fall toward 1.5x idle.
        float rpmIdle = 350f;
        // For the standard sting at t = 0.275, eased = 1 - 0.5^2.2 ≈ 0.78, giving about 1250 rpm.
        // At t = 1 both kinds end at 350 * 1.5 = 525 rpm.
        float rpmPeak = challenge ? 2400f : 1500f;
        if (t < 0.55f) {
            float up = t / 0.55f;
            float eased = 1f - (float) Math.pow(1f - up, 2.2);
            return rpmIdle + (rpmPeak - rpmIdle) * eased;
        }
        if (t < 0.7f) {
            return rpmPeak;
        }
        float down = (t - 0.7f) / 0.3f;
        return rpmPeak - (rpmPeak - rpmIdle * 1.5f) * down;
    }

    /** Renders the next {@code count} samples into {@code out[offset..]}; writes silence once the sting is done. */
    public void render(short[] out, int offset, int count) {
        int done = 0;
        while (done < count) {
            // A step never crosses a 640-sample boundary, so parameters change exactly every 20
            // ms.
            int step = Math.min(count - done, STEP - (at % STEP));
            // Checked before writing, so everything past the end, including later calls, is filled
            // with zeros.
            if (at >= length) {
                Arrays.fill(out, offset + done, offset + count, (short) 0);
                return;
            }
            if (at % STEP == 0) {
                float t = Math.min(1f, (float) at / length);
                synth.set(new EngineNoteSynth.Params(
                        rpmAt(t, challenge), angles,
                        1f,
                        challenge ? 0.5f : 0.35f,
                        1f));
            }
            // Clips the last block to the length; the next pass through the loop writes the
            // silence.
            int span = Math.min(step, length - at);
            synth.render(out, offset + done, span);
            for (int i = 0; i < span; i++) {
                // The factor LEVEL * fade is at most 0.55, so the rounded value always fits back
                // in a short.
                out[offset + done + i] = (short) Math.round(out[offset + done + i] * LEVEL * fade(at + i));
            }
            at += span;
            done += span;
        }
    }

    private float fade(int sample) {
        // 30 ms fade in, 450 ms fade out
        float in = Math.min(1f, sample / (SAMPLE_RATE * FADE_IN_SECONDS));
        // The fade-in reaches 1 after 960 samples. The fade-out spans 14400 samples, so for 48000
        // samples it starts at sample 33600.
        float out = Math.min(1f, (length - sample) / (SAMPLE_RATE * FADE_OUT_SECONDS));
        return Math.max(0f, Math.min(in, out));
    }
}
