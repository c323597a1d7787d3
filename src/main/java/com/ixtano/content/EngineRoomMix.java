package com.ixtano.content;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Mixes the engine note synths of up to two slots into one PCM stream.
 *
 * <p>The game thread publishes each slot's synth and target level into
 * atomics; the audio thread calling {@link #render} reads them, glides each
 * slot's gain toward its target, passes each slot through its air filter and
 * limits the summed mix.
 */
final class EngineRoomMix implements EngineNotePcm.Renderer {

    static final int SLOTS = 2;

    /** Per-sample step of the one-pole glide that eases a slot's gain toward its target. */
    private static final float GLIDE = 0.0010416667f;

    /** Above this linear level the limiter starts engaging. */
    private static final float KNEE = 0.8f;

    private final AtomicReferenceArray<EngineNoteSynth> slots = new AtomicReferenceArray<>(SLOTS);
    private final AtomicIntegerArray wanted = new AtomicIntegerArray(SLOTS);
    /**
     * playing and gain are written only by render; a change of synth is detected by reference.
     */
    private final EngineNoteSynth[] playing = new EngineNoteSynth[SLOTS];
    private final float[] gain = new float[SLOTS];

    /** One air filter per slot. */
    private final NoteAir[] airs = new NoteAir[SLOTS];

    {
        for (int s = 0; s < SLOTS; s++) airs[s] = new NoteAir();
    }

    /** Mix working buffer; rendered sums, limited back to PCM at the end. */
    private final float[] mix = new float[1600];

    /** Samples rendered so far. */
    private long rendered;

    /** Publishes a slot's synth and target level, clamped to 0..2 (non-finite levels become 0). */
    void set(int slot, EngineNoteSynth synth, float level) {
        slots.set(slot, synth);
        // There is no atomic float array, so the level travels as its int bits.
        wanted.set(slot, Float.floatToIntBits(Float.isFinite(level)
                ? Math.clamp(level, 0.0f, 2.0f) : 0.0f));
    }

    /** Updates the slot's air filter cutoff. */
    void setAir(int slot, float cutoff) {
        airs[slot].set(cutoff);
    }

    /** True once no slot has a synth and every slot's gain has faded out. */
    boolean isSilent() {
        for (int s = 0; s < SLOTS; s++) {
            // A slot cleared to null has its gain zeroed by the next render, so silence follows
            // one render after every synth is cleared.
            if (slots.get(s) != null || gain[s] > 0.001f) return false;
        }
        return true;
    }

    @Override
    public void render(short[] out, int offset, int count) {
        int samples = Math.min(count, mix.length);
        Arrays.fill(mix, 0, samples, 0.0f);
        for (int s = 0; s < SLOTS; s++) {
            EngineNoteSynth synth = slots.get(s);
            if (synth != playing[s]) {
                // A new synth in this slot starts from silence with a fresh air filter.
                playing[s] = synth;
                gain[s] = 0.0f;
                airs[s].restart();
                // Once the stream is past its priming, a newly bound synth joins it where it is running.
                if (synth != null && rendered >= EngineNoteClock.PRIMED_SAMPLES) {
                    synth.joinRunningStream();
                }
            }
            if (synth == null) continue;
            float target = Float.intBitsToFloat(wanted.get(s));
            synth.applyLock(System.nanoTime());
            float g = gain[s];
            for (int i = 0; i < samples; i++) {
                // GLIDE is 1/960, so the gain covers about 63% of the gap to its target in 960
                // samples; rising from 0 toward 1, the first sample reaches 0.00104.
                g += (target - g) * GLIDE;
                mix[i] += airs[s].next(synth.next()) * g;
            }
            gain[s] = g;
        }
        for (int i = 0; i < samples; i++) {
            // With the limiter's output under 1.0 in magnitude, scaling by 30,000 stays inside the
            // short range.
            out[offset + i] = (short) Math.round(limit(mix[i]) * 30_000f);
        }
        // Anything beyond the mix buffer's length is written as silence.
        for (int i = samples; i < count; i++) out[offset + i] = 0;
        // Only mixed samples are counted, not the zero-filled tail.
        rendered += samples;
    }

    /**
     * The amplitude limiter: identity at or below the knee, then a
     * {@code tanh} saturator above it that approaches 1.0 without reaching it.
     * The sign of the sample is kept.
     */
    static float limit(float sample) {
        float size = Math.abs(sample);
        if (size <= KNEE) return sample;
        // The compressed region spans 1 − knee, so the output stays below 1.0.
        float rampart = 1.0f - KNEE;
        // A sample of 1.0 maps to 0.8 + 0.2·tanh(1) ≈ 0.952.
        return Math.copySign(KNEE + rampart * NoteMath.tanh((size - KNEE) / rampart), sample);
    }
}
