/*
 * Renders one engine's voice stream. The game thread sets the wanted gain, the air cutoff and
 * whine requests through volatile or atomic fields. render, on the audio thread, first applies the
 * synth's pending phase lock, then brings its own whines in line with the requests. It then mixes
 * each sample from the filtered note at the gliding gain and every live whine, and limits the
 * result to a short. The audio-side gain and whine array are touched only by render.
 */
package com.ixtano.content;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * What one engine's voice streams: its note, dulled by the air and eased to the voice's gain, plus
 * up to four blower whines carried in the same stream, limited back to 16-bit samples.
 *
 * <p>The game thread publishes the gain, the air and each whine slot; the audio thread calling
 * {@link #render} reads them and glides toward them.
 */
final class EngineNoteMix implements EngineNotePcm.Renderer {
    static final int WHINES = 4;

    /** Per-sample step of the one-pole glide of the note's gain, as in the room mix. */
    private static final float GLIDE = 0.0010416667f;
    /** Full scale of the limited mix in 16-bit samples, as in the room mix. */
    private static final float FULL = 30_000f;

    /** What a game tick asked of one whine slot. */
    private record Asked(BoostWhine.Kind kind, float level, float pitch) {}

    private final EngineNoteSynth synth;
    private final NoteAir air = new NoteAir();
    /**
     * Volatile so render sees the latest value set on the game thread.
     */
    private volatile float wantedGain;
    /**
     * A null slot means no whine is wanted; render reads each slot once per call when updating
     * whines.
     */
    private final AtomicReferenceArray<Asked> asked = new AtomicReferenceArray<>(WHINES);

    /** Written only by render. */
    private float gain;
    private final BoostWhine[] whines = new BoostWhine[WHINES];

    EngineNoteMix(EngineNoteSynth synth) {
        this.synth = synth;
    }

    /** Sets the air's cutoff, {@link NoteAir#OPEN} for none. */
    void setAir(float cutoff) {
        air.set(cutoff);
    }

    /** Sets the note's gain, clamped to 0..2; non-finite gains are silence. */
    void setGain(float gain) {
        wantedGain = Float.isFinite(gain) ? Math.clamp(gain, 0f, 2f) : 0f;
    }

    /** Carries a whine in {@code slot}, 0 to 3, at a level and pitch the loop would play at. */
    void setWhine(int slot, BoostWhine.Kind kind, float level, float pitch) {
        asked.set(slot, new Asked(kind, level, pitch));
    }

    /** Lets the whine in {@code slot} fade out. */
    void releaseWhine(int slot) {
        asked.set(slot, null);
    }

    @Override
    public void render(short[] out, int offset, int count) {
        synth.applyLock(System.nanoTime());
        for (int s = 0; s < WHINES; s++) {
            Asked wanted = asked.get(s);
            BoostWhine whine = whines[s];
            if (wanted != null) {
                // A slot whose kind changed starts a fresh whine; the old one is simply dropped.
                if (whine == null || whine.kind != wanted.kind()) {
                    whine = whines[s] = new BoostWhine(wanted.kind(), 0x6A09E667 + 31 * s);
                }
                whine.aim(wanted.level(), wanted.pitch());
            } else if (whine != null) {
                whine.release();
            }
        }
        // The target is read once, so a whole block glides toward one value. GLIDE is 1/960, so
        // the gain covers about 63% of a step in 960 samples, 30 ms.
        float target = wantedGain;
        float g = gain;
        for (int i = 0; i < count; i++) {
            g += (target - g) * GLIDE;
            float mix = air.next(synth.next()) * g;
            for (BoostWhine whine : whines) {
                if (whine != null) mix += whine.next();
            }
            // The limiter keeps the sum below 1, so the scaled sample always fits a short.
            out[offset + i] = (short) Math.round(EngineRoomMix.limit(mix) * FULL);
        }
        // Stored back once per block, so the next call's glide continues from here.
        gain = g;
        for (int s = 0; s < WHINES; s++) {
            // A released whine is dropped once it has faded out.
            if (whines[s] != null && asked.get(s) == null && whines[s].silent()) whines[s] = null;
        }
    }
}
