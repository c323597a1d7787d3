package com.ixtano.content;

/** Note voicing derived from an engine's build, so the same build always sounds the same.  */
final class EngineNoteVoicing {
    // Degrees in one four-stroke cycle.
    private static final double CYCLE = 720.0;
    // Cylinder doublings at which the size reaches 0.
    private static final float DOUBLINGS_TO_SMALLEST = 6f;
    // Exponent shaping how strongly a firing's wait raises its strength.
    private static final double LOPE = 0.4;
    // The lope's loudness floor and ceiling, so it voices the note without dropping any firing out.
    private static final float WEAKEST = 0.7f;
    private static final float STRONGEST = 1.35f;

    private EngineNoteVoicing() {
    }

    /**
     * 1 for a single cylinder, falling to 0 at 64 cylinders.
     */
    static float size(int cylinders) {
        // For example, 8 cylinders is 3 doublings, giving 0.5.
        return Math.clamp(1f - doublings(cylinders) / DOUBLINGS_TO_SMALLEST, 0f, 1f);
    }

    /** 0 up to two cylinders, rising to 1 at eight.  */
    static float depth(int cylinders) {
        // 4 cylinders gives 0.5.
        return Math.clamp((doublings(cylinders) - 1f) / 2f, 0f, 1f);
    }

    private static float doublings(int cylinders) {
        // Counts below 1 are treated as 1, which gives 0 doublings.
        return (float) (Math.log(Math.max(1, cylinders)) / Math.log(2.0));
    }

    /**
     * The relative strength of each firing: the longer a firing waits after the previous one on
     * its outlet, weighted by how many firings share that outlet, the stronger it is.
     *
     * @param angles  the firing angles, degrees of cycle
     * @param outlet  the outlet id of each firing, by index, 0 where missing
     * @return the loudness the note multiplies into each firing, indexed like {@code angles}
     */
    static float[] lope(float[] angles, int[] outlet) {
        float[] strengths = new float[angles.length];
        for (int i = 0; i < angles.length; i++) {
            int mine = at(outlet, i);
            // Find the nearest earlier firing on the same outlet.
            int sharing = 0;
            // A firing alone on its outlet keeps the full 720.
            double waited = CYCLE;
            for (int j = 0; j < angles.length; j++) {
                if (at(outlet, j) == mine) {
                    // Counts the firing itself too.
                    sharing++;
                    // Wrapped into one cycle. The firing itself gives 0, and any gap of half a
                    // degree or less is ignored.
                    double gap = (angles[i] - angles[j] + CYCLE) % CYCLE;
                    if (gap > 0.5 && gap < waited) {
                        waited = gap;
                    }
                }
            }
            // Evenly spaced firings on an outlet give a ratio of one; only irregular timing
            // moves it. A single firing on its own outlet waits the whole cycle.
            double ratio = (waited * Math.max(1, sharing)) / CYCLE;
            // Firings at 0 and 90 on one outlet: the one at 90 gets 0.25^0.4 ≈ 0.57, raised to
            // 0.7, and the one at 0 gets 1.75^0.4 ≈ 1.25.
            strengths[i] = Math.clamp((float) Math.pow(ratio, LOPE), WEAKEST, STRONGEST);
        }
        return strengths;
    }

    private static int at(int[] outlet, int index) {
        // Firings beyond the outlet array all read as outlet 0.
        return index < outlet.length ? outlet[index] : 0;
    }
}
