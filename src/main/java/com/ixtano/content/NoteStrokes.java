package com.ixtano.content;

import java.util.Arrays;

/**
 * Where the cylinders are in their exhaust, intake and compression strokes over one four-stroke cycle,
 * one lobe per cylinder angle.
 */
final class NoteStrokes {
    static final int STEPS = 360;
    /** Two turns of the wheel: a four stroke's cycle is 720 degrees. */
    private static final double CYCLE = 720.0;
    private static final double STROKE = CYCLE / 4;

    /** Tables for no cylinders at all. */
    static final NoteStrokes NONE = of(new float[0]);

    private final float[] exhaust = new float[STEPS];
    private final float[] intake = new float[STEPS];
    private final float[] compression = new float[STEPS];

    /** The angles the tables were built from. */
    private final float[] from;

    /**
     * The copy keeps isFor tied to the angles as they were when the tables were built.
     */
    private NoteStrokes(float[] angles) { from = angles.clone(); }

    boolean isFor(float[] angles) { return Arrays.equals(from, angles); }

    static NoteStrokes of(float[] angles) {
        NoteStrokes made = new NoteStrokes(angles);
        // Half sines for the exhaust and intake strokes, a rising square for compression.
        for (float angle : angles) for (int i = 0; i < STEPS; i++) {
            // Degrees since this cylinder's angle, wrapped into [0, 720). The second modulo is
            // needed because Java's % keeps the sign of negative differences.
            double since = ((i * CYCLE / STEPS - angle) % CYCLE + CYCLE) % CYCLE;
            double into = (since % STROKE) / STROKE;
            // The first 180 degrees after the angle add nothing. With 360 steps, each step covers
            // 2 degrees.
            switch ((int) (since / STROKE)) {
                case 1 -> made.exhaust[i] += (float) Math.sin(Math.PI * into);
                case 2 -> made.intake[i] += (float) Math.sin(Math.PI * into);
                case 3 -> made.compression[i] += (float) (into * into);
                default -> { }
            }
        }
        level(made.exhaust); level(made.intake); level(made.compression);
        return made;
    }

    /** Scales a table down so its peak is at most 1. */
    private static void level(float[] table) {
        // Starting at 1 means tables are only ever scaled down. With no angles, the tables stay
        // all zero.
        float most = 1;
        for (float value : table) most = Math.max(most, value);
        for (int i = 0; i < table.length; i++) table[i] /= most;
    }

    private static int step(double degrees) {
        // Angles are not wrapped here: 720 or more reads the last step, and negatives read the
        // first.
        return Math.clamp((int) (degrees * STEPS / CYCLE), 0, STEPS - 1);
    }

    float exhaust(double degrees) { return exhaust[step(degrees)]; }
    float intake(double degrees) { return intake[step(degrees)]; }
    float compression(double degrees) { return compression[step(degrees)]; }
}
