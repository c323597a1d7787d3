package com.ixtano.content;

/** A generated thud: a struck two-pole resonator. */
final class NoteBoom {

    private static final int RATE = 32_000;

    /** Default ring time, in seconds. */
    private static final double RING = 0.07;
    /**
     * Per-sample decay of the ring; 0.07 s is 2240 samples, so fall ≈ 0.99955.
     */
    private double fall = Math.exp(-1.0 / (RING * RATE));
    private double stretched = 1.0;

    /** The last note it was shaped for, kept so a stretch can redo the filter. */
    private double note;

    /** How fast a strike's pulse rises. */
    private static final double RISE = Math.exp(-1.0 / (0.004 * RATE));
    private double impulse, pulse;

    private double turn, drive;

    /** Range the thud may be tuned in. */
    private static final double SMALLEST_HZ = 30.0;
    private static final double HIGHEST_HZ = 120.0;

    private double last, before;

    /**
     * Poles sit at radius fall, so this must run again whenever fall changes; ring() calls it with
     * the stored note for that reason.
     */
    void tune(double hz) {
        note = hz;
        double radians = 2.0 * Math.PI * Math.clamp(hz, SMALLEST_HZ, HIGHEST_HZ) / RATE;
        turn = 2.0 * fall * Math.cos(radians);
        drive = Math.sin(radians);
    }

    /** Sustain {@code times} of the 70 ms default. */
    void ring(double times) {
        if (times == stretched) return;
        stretched = times;
        fall = Math.exp(-1.0 / (RING * times * RATE));
        tune(note);
    }

    /** Adds a one-sample spike; the rise pole rounds it off. */
    void strike(float strength) {
        // Strikes in the same sample add together and are used up on the next sample.
        impulse += strength;
    }

    float next() {
        // Smooths the spike with a 4 ms rise so the resonator is not struck by a single-sample
        // click.
        pulse = RISE * pulse + (1.0 - RISE) * impulse;
        impulse = 0.0;

        // Two-pole resonator: y = 2r·cos(w)·y1 - r²·y2 + sin(w)·x.
        double out = turn * last - fall * fall * before + drive * pulse;
        // Snaps tails to zero so isStill() can become true and denormals do not build up.
        if (Math.abs(out) < 1e-18 && pulse < 1e-18) {
            pulse = out = 0.0;
        }
        before = last;
        last = out;
        return (float) out;
    }

    /** Nothing waiting and nothing ringing. */
    boolean isStill() {
        return impulse == 0.0 && pulse == 0.0 && last == 0.0 && before == 0.0;
    }

    /** Rung down below hearing. */
    boolean isSilent() {
        return pulse < 1e-5 && Math.abs(last) < 1e-3 && Math.abs(before) < 1e-3;
    }

    /** Stops it ringing. */
    void clear() {
        last = before = 0.0;
        impulse = pulse = 0.0;
    }
}
