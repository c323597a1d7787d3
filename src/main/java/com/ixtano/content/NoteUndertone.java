/*
 * Synthesises a low undertone one sample at a time at 32000 samples a second from three parts: a
 * pitched thump that glides downward, a filtered noise bed tied to combustion and rpm, and a
 * smoothed pressure tone. Between samples, callers queue pressure and set the thump's pitch, ring
 * length and hold; next() consumes the queued impulse, advances every filter once and returns the
 * sum.
 */
package com.ixtano.content;

final class NoteUndertone {

    private static final int RATE = 32000;
    private static final float RISE = (float) Math.exp(-1.0 / 32.0);

    /**
     * PULSE_GAIN, about 32.5, undoes the (1 - RISE) input scale of the pulse smoother, so
     * pressure(0.5) adds 0.5 to the thump envelope on the sample it arrives.
     */
    private static final double PULSE_GAIN = 1.0f / (1.0f - RISE);

    private static final double THUMP_LOW = 46.0;
    private static final double THUMP_DROP = 110.0;

    private static final float THUMP_SWEEP_FALL = (float) Math.exp(-0.0015625);
    private static final double THUMP_SECONDS = 0.036;
    /**
     * This is exp(-1/1152), so the envelope falls by a factor of e in 0.036 s.
     */
    private static final float THUMP_FALL = (float) Math.exp(-1.0 / (THUMP_SECONDS * RATE));
    private static final float THUMP_WEIGHT = 0.35f;
    private static final float THUMP_OCTAVE = 0.8f;

    private static final float HELD_AT = 0.3f;

    private static final float THUMP_SWELL = (float) (1.0 - Math.exp(-0.0078125));

    private static final float BED_POLE = (float) Math.exp(-0.035342917352885174);
    private static final float BED_WEIGHT = 0.02f;
    private static final float BED_FULL_RPM = 200.0f;

    private static final float TONE_POLE = (float) Math.exp(-0.11780972450961724);
    private static final float TONE_DC_POLE = (float) Math.exp(-0.002945243112740431);
    private static final float TONE_WEIGHT = 3.0f;

    private float thumpFall = THUMP_FALL;
    private float stretched = 1.0f;

    private double impulse;
    private double pulse;

    private float thumpEnvelope;
    private float thumpSweep;
    private float thumpSwelled;
    private float thumpPitch = 1.0f;
    private double thumpPhase;

    private float bedNoise;
    private float bedLow;

    private float toneA;
    private float toneB;
    private float toneDc;

    private float held;

    void pressure(float strength) {
        impulse += strength;
    }

    void ring(float times) {
        // The exp is recomputed only when the stretch changes; ring(2) gives exp(-1/2304), so the
        // thump rings twice as long.
        if (times == stretched) return;
        stretched = times;
        thumpFall = (float) Math.exp(-1.0 / (THUMP_SECONDS * times * RATE));
    }

    void hold(float share) {
        held = share;
    }

    void thump(float pitch) {
        thumpSweep = 1.0f;
        thumpPitch = pitch;
    }

    float next(float noise, double cycle, float rpm, float combustion,
               float pileUp, float toneShare) {
        // impulse is cleared once it enters the smoother, so each pressure() call counts on
        // exactly one sample.
        pulse = RISE * pulse + (1.0f - RISE) * impulse;
        impulse = 0.0;
        if (pulse < 1e-18f) pulse = 0.0;

        thumpSweep = Denormals.flush(thumpSweep * THUMP_SWEEP_FALL);
        // The frequency is (46 + 110 * m) * thumpPitch Hz, where m moves from the sweep toward 0.3
        // as held goes to 1. A fresh thump with held 0 starts at 156 Hz and falls toward 46 Hz,
        // while held 1 keeps it at 79 Hz.
        thumpPhase += 2.0 * Math.PI
                * (THUMP_LOW + THUMP_DROP * (thumpSweep + (HELD_AT - thumpSweep) * held)) * thumpPitch
                / RATE;
        if (thumpPhase > 2.0 * Math.PI) thumpPhase -= 2.0 * Math.PI;
        thumpEnvelope = thumpEnvelope * thumpFall + (float) (pulse * PULSE_GAIN);
        // thumpSwelled follows the envelope through a slow one-pole, softening the attack of each
        // thump.
        thumpSwelled += THUMP_SWELL * (thumpEnvelope - thumpSwelled);
        // Tiny tails are snapped to zero together, so both filters settle to exact silence.
        if (thumpEnvelope < 1e-18f && thumpSwelled < 1e-18f) {
            thumpSwelled = 0.0f;
            thumpEnvelope = 0.0f;
        }
        // toneShare scales only the second harmonic, and pileUp scales the whole thump.
        float thump = (NoteMath.sin(thumpPhase)
                + THUMP_OCTAVE * toneShare * NoteMath.sin(2.0 * thumpPhase))
                * thumpSwelled * THUMP_WEIGHT * pileUp;

        bedNoise = BED_POLE * bedNoise + (1.0f - BED_POLE) * noise;
        bedLow = BED_POLE * bedLow + (1.0f - BED_POLE) * bedNoise;
        float bed = 0.0f;
        // The cycle is read in degrees, so the sine swings the bed between 0.4 and 1.6 of its
        // level. The bed reaches full weight at 200 rpm and half at 100 rpm.
        if (combustion > 1.0e-3f) {
            bed = bedLow * (1.0f + 0.6f * NoteMath.sin(cycle * Math.PI / 180.0))
                    * BED_WEIGHT * combustion * Math.min(1.0f, rpm / BED_FULL_RPM);
        }

        // The same pulse passes through two cascaded smoothers. toneDc is a far slower average of
        // toneB, and subtracting it removes any steady part, so sustained pressure fades instead
        // of leaving an offset.
        toneA = TONE_POLE * toneA + (1.0f - TONE_POLE) * (float) (pulse * PULSE_GAIN);
        toneB = TONE_POLE * toneB + (1.0f - TONE_POLE) * toneA;
        if (toneA < 1e-18f && toneB < 1e-18f) {
            toneB = 0.0f;
            toneA = 0.0f;
        }
        toneDc = Denormals.flush(TONE_DC_POLE * toneDc + (1.0f - TONE_DC_POLE) * toneB);
        float tone = (toneB - toneDc) * TONE_WEIGHT * toneShare;

        return thump + bed + tone;
    }

    boolean isSilent() {
        // Only the pulse and the envelope are checked; the bed and thumpSwelled are not.
        return pulse < 1e-3 && thumpEnvelope < 1e-3f;
    }

    /**
     * thumpPitch, held and the ring stretch keep their set values.
     */
    void clear() {
        pulse = 0.0;
        impulse = 0.0;
        toneDc = 0.0f;
        toneB = 0.0f;
        toneA = 0.0f;
        bedLow = 0.0f;
        bedNoise = 0.0f;
        thumpSwelled = 0.0f;
        thumpSweep = 0.0f;
        thumpEnvelope = 0.0f;
        thumpPhase = 0.0;
    }
}
