/*
 * Glides the listening distance and the per-outlet muffling toward targets that other threads
 * write into the volatile fields. follow runs once per call: it reads the voice and choke arrays,
 * stores the intermediate lined and asked values, moves muffled toward asked, and records in most
 * the largest muffling among the first outlets entries.
 */
package com.ixtano.content;

final class NoteListening {
    private static final float FAR_GLIDE = 1.0f / 360.0f;
    private static final float MUFFLE_GLIDE = 1.0f / 146.0f;

    volatile float wantedFar;
    volatile float wantedMuffling;

    float far;
    final float[] muffled = new float[4];

    final float[] asked = new float[4];
    final float[] lined = new float[4];

    private static final float CHOKED = 0.65f;

    float most;

    void follow(float[] voice, float[] choke, int outlets) {
        // Closes 1/360 of the gap each call.
        far += (wantedFar - far) * FAR_GLIDE;
        float highest = 0.0f;
        for (int o = 0; o < muffled.length; o++) {
            lined[o] = voice.length > o ? voice[o] : wantedMuffling;
            // Choke pulls muffling toward 1 by up to 0.65 of the remaining room. For example,
            // lined 0.2 with choke 1 gives 0.2 + 0.8 × 0.65 = 0.72.
            asked[o] = choke.length > o
                    ? lined[o] + (1.0f - lined[o]) * CHOKED * choke[o]
                    : lined[o];
            muffled[o] += (asked[o] - muffled[o]) * MUFFLE_GLIDE;
            // All four outlets glide, but only the first outlets entries count toward most.
            if (o < outlets) {
                highest = Math.max(highest, muffled[o]);
            }
        }
        most = highest;
    }

    static float share(float wanted) {
        return Float.isFinite(wanted) ? Math.clamp(wanted, 0.0f, 1.0f) : 0.0f;
    }
}
