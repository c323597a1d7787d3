/*
 * Tracks harmonics 2 to 8 of the firing rate in the input sample, using running averages of the
 * sample times cosine and sine at each harmonic's phase. Any harmonic between 290 and 3000 Hz that
 * holds more than 11% of the running power is pulled down by subtracting part of its rebuilt wave.
 */
package com.ixtano.content;

import java.util.Arrays;

final class NoteWhistle {

    static final float MOST = 0.11f;

    private static final int FIRST = 2;
    private static final int LAST = 8;

    private static final float LOWEST_HZ = 290.0f;
    private static final float HIGHEST_HZ = 3000.0f;

    private static final float FOLLOW = (float) (1.0 - Math.exp(-0.0010416666666666667));

    private final float[] real = new float[LAST + 1];
    private final float[] imaginary = new float[LAST + 1];
    private float power;

    float next(float sample, double turns, float firingsASecond, float share) {
        power = Denormals.flush(power + FOLLOW * (sample * sample - power));

        // Only the fractional turn matters. Applying the step rotation repeatedly yields cos and
        // sin of harmonic × angle, starting with harmonic 2 on the first pass.
        double angle = 2.0 * Math.PI * (turns - Math.floor(turns));
        float stepCos = NoteMath.sin(angle + Math.PI / 2.0);
        float stepSin = NoteMath.sin(angle);
        float cos = stepCos;
        float sin = stepSin;

        float taken = 0.0f;
        for (int harmonic = FIRST; harmonic <= LAST; harmonic++) {
            float turned = cos * stepCos - sin * stepSin;
            sin = sin * stepCos + cos * stepSin;
            cos = turned;

            // The averages are updated for every harmonic, even out of band, so they stay current
            // as the rate moves.
            float re = real[harmonic] = Denormals.flush(real[harmonic]
                    + FOLLOW * (sample * cos - real[harmonic]));
            float im = imaginary[harmonic] = Denormals.flush(imaginary[harmonic]
                    + FOLLOW * (sample * sin - imaginary[harmonic]));

            float hz = harmonic * firingsASecond;
            // At 50 firings a second, only harmonics 6, 7 and 8 fall in band.
            if (hz < LOWEST_HZ || hz > HIGHEST_HZ) continue;

            // own estimates this harmonic's power, and most is the power at which it would be 11%
            // of the total. For power 1 and own 0.5, most is about 0.062 and quieter about 0.65.
            // The negated test also skips zero or NaN.
            float own = 2.0f * (re * re + im * im);
            float most = Math.max(0.0f, power - own) * MOST / (1.0f - MOST);
            if (!(own > most)) continue;

            float quieter = 1.0f - (float) Math.sqrt(most / own);
            taken += quieter * 2.0f * (re * cos + im * sin);
        }
        return sample - share * taken;
    }

    void clear() {
        Arrays.fill(real, 0.0f);
        Arrays.fill(imaginary, 0.0f);
        power = 0.0f;
    }
}
