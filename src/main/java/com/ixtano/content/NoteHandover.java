/*
 * Equal-power crossfade between the note and the room sound. step moves fade by 1/16 per call
 * toward 1 or 0. The sine and cosine gains always have squares summing to 1. mayYield additionally
 * requires 60 quiet ticks before EngineChorus.shouldYield is consulted.
 */
package com.ixtano.content;

final class NoteHandover {
    private NoteHandover() {
    }

    static final int CROSSFADE_TICKS = 16;

    static float step(float fade, boolean note) {
        // Starting from 0, fade reaches 1 after 16 calls with note true.
        return Math.clamp(fade + (note ? 1.0f : -1.0f) / CROSSFADE_TICKS, 0.0f, 1.0f);
    }

    static float noteGain(float fade) {
        // At fade 0.5 both this gain and roomGain are about 0.707.
        return (float) Math.sin(Math.clamp(fade, 0.0f, 1.0f) * Math.PI / 2.0);
    }

    static float roomGain(float fade) {
        return (float) Math.cos(Math.clamp(fade, 0.0f, 1.0f) * Math.PI / 2.0);
    }

    static final int HOLD_TICKS = 60;

    static boolean mayYield(long quietTicks, double localMix, double remoteMix) {
        return quietTicks >= HOLD_TICKS && EngineChorus.shouldYield(localMix, remoteMix);
    }
}
