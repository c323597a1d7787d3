package com.ixtano.content;

import java.util.Arrays;

/**
 * The engine's bed: gas noise, rumble, gear whine and the stroke sounds, laid
 * under the note and ducked out of its way.
 */
final class NoteBed {

    /**
     * Sample rate in Hz; every pole and fall below is worked out for it.
     */
    private static final int RATE = 32_000;

    /** The bed is full below {@code ALL_BELOW} firings and gone from {@code NONE_FROM}. */
    private static final float ALL_BELOW = 9f;
    private static final float NONE_FROM = 24f;

    /** The bed fades in with rpm, full at this. */
    private static final float FULL_RPM = 24f;

    /** Overall gain of the bed. */
    private static final float BED = 0.13f;

    // MARK: - Its parts

    /** Tone poles, clear and dulled. */
    private static final float CLEAR = pole(900.0);
    private static final float DULLED = pole(300.0);

    /** How fast the note's power is followed, and how fast the bed's level rides it. */
    private static final float HEARD = pole(16.0);
    private static final float EASE = pole(8.0);

    // MARK: - Breath, puff and swell
    //
    // Gains of the stroke sounds.

    private static final float BREATH = 0.09f;
    private static final float PUFF = 0.07f;
    private static final float SWELL = 0.07f;

    /** Smoothing of the stroke envelopes. */
    private static final float STROKE_EASE = pole(35.0);

    // MARK: - The gas

    private static final double GAS_TOP = 4.0;
    private static final double GAS_FLOOR = 0.8;

    /** Low-pass pole of the rumble noise. */
    private static final float RUMBLE = pole(140.0);

    /** Gas gain at {@code MIDDLING_HZ}; scaled by the square root of {@code MIDDLING_HZ / pipeHz}. */
    private static final float GAS_GAIN = 5.5f;
    private static final double MIDDLING_HZ = 140.0;

    private static final float RUMBLE_GAIN = 12f;

    // MARK: - The gears

    /** Gear mesh orders, per revolution. */
    private static final double[] TEETH = {37.0, 83.0};

    private static final float MESH_GAIN = 0.7f;

    /** How fast the ducking follower lets go. */
    private static final float DUCK_FALL = (float) Math.exp(-1.0 / (0.02 * RATE));
    private float ducked;

    /** Keeps this turn's loudest for the next one and starts afresh. */
    void turned() {
        lastLoudest = loudest;
        loudest = 0f;
    }

    private float heard;
    private float loudest;
    private float lastLoudest;
    private float level;
    private double tunedTo;
    private float topPole;
    private float floorPole;
    private float gasGain;
    private float gasTop;
    private float gasFloor;
    private float rumbleOne;
    private float rumbleTwo;
    private float breath;
    private float puff;
    private float swell;
    private float toneOne;
    private float toneTwo;
    private final double[] mesh = new double[TEETH.length];
    private int random = 1374496523;

    /**
     * One-pole low-pass coefficient for a corner at hz, e.g. pole(900) = 1 - exp(-2π·900/32000) ≈
     * 0.162.
     */
    private static float pole(double hz) {
        return (float) (1.0 - Math.exp(-2.0 * Math.PI * hz / RATE));
    }

    /** One sample of the bed under {@code note}. */
    float next(float note, NoteStrokes strokes, double cycle, float rpm, float combustion,
               float firings, float dulled, double pipeHz) {
        // Follows the note's power (its square), not its amplitude, so a zero-crossing does not
        // pull the level down.
        heard = Denormals.flush(heard + HEARD * (note * note - heard));
        loudest = Math.max(loudest, heard);

        // Three 0..1 factors multiplied; e.g. 16.5 firings gives (24 - 16.5) / 15 = 0.5,
        // combustion of 0.5 or more and rpm of 24 or more count in full.
        float share = Math.clamp((NONE_FROM - firings) / (NONE_FROM - ALL_BELOW), 0f, 1f)
            * Math.min(1f, combustion * 2f) * Math.min(1f, rpm / FULL_RPM);
        float wanted = share <= 0f
            ? 0f : (float) Math.sqrt(Math.max(loudest, lastLoudest)) * share;
        level = Denormals.flush(level + EASE * (wanted - level));
        // Returns before the noise, gears and strokes are stepped, so their state stays frozen
        // while the bed is silent.
        if (level < 1e-5f) return 0f;

        // The gas, retuned when its pipe changes.
        if (pipeHz != tunedTo) {
            tunedTo = pipeHz;
            topPole = pole(GAS_TOP * pipeHz);
            floorPole = pole(GAS_FLOOR * pipeHz);
            // Gain falls with the square root of the pipe's pitch.
            gasGain = GAS_GAIN * (float) Math.sqrt(MIDDLING_HZ / pipeHz);
        }

        // Xorshift step; the seed must be nonzero or it stays at zero for good. Dividing by 2^31
        // gives white noise in [-1, 1).
        random ^= random << 13; random ^= random >>> 17; random ^= random << 5;
        float white = random / 2_147_483_648f;
        // Difference of two low-passes at 4x and 0.8x the pipe pitch, so the gas is a band around
        // the pipe.
        gasTop += topPole * (white - gasTop);
        gasFloor += floorPole * (gasTop - gasFloor);
        float gas = (gasTop - gasFloor) * gasGain;

        // The low 16 bits moved up give a second noise stream from the same draw.
        rumbleOne += RUMBLE * ((random << 16) / 2_147_483_648f - rumbleOne);
        rumbleTwo += RUMBLE * (rumbleOne - rumbleTwo);
        float rumble = rumbleTwo * RUMBLE_GAIN;

        float gears = 0f;
        for (int i = 0; i < TEETH.length; i++) {
            mesh[i] += 2.0 * Math.PI * TEETH[i] * rpm / 60.0 / RATE;
            // One subtraction is enough while a step stays under one turn; wrapping keeps the
            // double phase precise.
            if (mesh[i] > 2.0 * Math.PI) mesh[i] -= 2.0 * Math.PI;
            gears += NoteMath.sin(mesh[i]);
        }

        breath = Denormals.flush(breath + STROKE_EASE * (strokes.exhaust(cycle) - breath));
        puff = Denormals.flush(puff + STROKE_EASE * (strokes.intake(cycle) - puff));
        swell = Denormals.flush(swell + STROKE_EASE * (strokes.compression(cycle) - swell));

        float bed = (gas * 0.85f + rumble * 0.18f + gears * MESH_GAIN * 0.25f) * BED;
        float strokeSound = breath * BREATH * gas
            + puff * PUFF * 0.5f * (rumble + gas)
            + swell * SWELL * (gas * 0.8f + rumble * 0.3f);

        // Peak follower on the note: it jumps to a louder sample and lets go with a 0.02 s time
        // constant (640 samples).
        ducked = Denormals.flush(Math.max(Math.abs(note), ducked * DUCK_FALL));
        // Near 0 while the note is at its recent loudest and near 1 in its gaps, so the bed fills
        // the space between notes; the 1e-9 keeps the division finite when nothing has been heard.
        float gap = Math.max(0f, 1f - ducked / ((float) Math.sqrt(Math.max(loudest, lastLoudest)) + 1e-9f));

        // dulled 0 gives the clear pole, 1 gives the dulled pole, and values between blend them.
        float tone = CLEAR + (DULLED - CLEAR) * dulled;
        toneOne = Denormals.flush(toneOne + tone * ((bed + strokeSound) * level * gap - toneOne));
        toneTwo = Denormals.flush(toneTwo + tone * (toneOne - toneTwo));
        return toneTwo;
    }

    boolean isSilent() {
        // The threshold sits above the 1e-5 cut-off in next(), so this reads true before output
        // stops altogether.
        return level < 1e-4f;
    }

    /**
     * The noise seed, the gas tuning and tunedTo are left as they are; the gas retunes only when
     * the pipe pitch changes.
     */
    void clear() {
        rumbleTwo = rumbleOne = gasFloor = gasTop = 0f;
        toneOne = toneTwo = 0f;
        breath = puff = swell = 0f;
        level = 0f;
        heard = 0f;
        loudest = 0f;
        lastLoudest = 0f;
        ducked = 0f;
        Arrays.fill(mesh, 0.0);
    }
}
