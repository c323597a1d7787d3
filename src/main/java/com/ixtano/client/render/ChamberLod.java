package com.ixtano.client.render;

import org.jetbrains.annotations.Nullable;

/**
 * CPU level-of-detail for the chamber flame meshes: two tiers keyed on camera distance,
 * with vertex budgets per tier.
 */
public final class ChamberLod {

    /** Up to this distance the chamber draws at {@link Level#DETAILED}. */
    public static final float NEAR = 16.0F;
    /** Up to this distance the chamber draws at {@link Level#COARSE}; beyond it, nothing. */
    public static final float FAR = 40.0F;

    private ChamberLod() {
    }

    public enum Level {
        /** The full mesh. */
        DETAILED(12, 7, 6, 5),
        /** The reduced mesh for far chambers. */
        COARSE(8, 3, 4, 3);

        public final int sides;
        public final int rings;
        public final int bands;
        public final int tongues;

        Level(int sides, int rings, int bands, int tongues) {
            this.sides = sides;
            this.rings = rings;
            this.bands = bands;
            this.tongues = tongues;
        }

        /** Vertices for this tier's shell: two cap fans plus the quad rings. */
        public int shellVertices() {
            // DETAILED: 7·12·4 + 2·12·4 = 432 vertices. COARSE: 96 + 64 = 160.
            return rings * sides * 4 + 2 * sides * 4;
        }

        /** Vertices for this tier's flame: one quad per band and side, plus two quads per
         *  tongue. */
        public int flameVertices() {
            // DETAILED: 6·12·4 + 5·8 = 328 vertices. COARSE: 128 + 24 = 152.
            return bands * sides * 4 + tongues * 2 * 4;
        }

        /** Worst-case vertices for one chamber: two shells plus the flame. */
        public int worstCase() {
            // DETAILED 1192 vertices and COARSE 472, useful for sizing buffers.
            return 2 * shellVertices() + flameVertices();
        }
    }

    /** The tier to draw at for a squared camera distance, or null (draw nothing). */
    @Nullable
    public static Level at(double cameraDistanceSq) {
        // Compared squared, so 1600 and 256, with no square root. The negated form returns null
        // for a NaN distance.
        if (!(cameraDistanceSq <= FAR * FAR)) return null;
        return cameraDistanceSq <= NEAR * NEAR ? Level.DETAILED : Level.COARSE;
    }

}
