/*
 * Holds pixel boxes for each accessory part, drawn once pointing at +Y, and turns them to any
 * facing or axis. directional feeds each box's two opposite corners through turn, which rotates a
 * point about the block centre (8, 8, 8), and then re-sorts the results into min and max corners.
 * axial picks a facing for an axis and defers to directional. hull gives one bounding box around a
 * table. The tables are shared public arrays, so every caller reads the same rows and a change to
 * one shows up everywhere.
 */
package com.ixtano.content;

/**
 * The bounding boxes of every accessory part, described once, in pixels. {@link PartShapes}
 * builds the parts' collision and selection shapes from here.
 *
 * <p>Each box is {@code {minX, minY, minZ, maxX, maxY, maxZ}} in pixel coordinates (0-16), with
 * the part pointing out of its {@code +Y} face.
 */
public final class PartBoxes {

    /** Indices into a part's direction table, in vanilla's order. */
    public static final int DOWN = 0, UP = 1, NORTH = 2, SOUTH = 3, WEST = 4, EAST = 5;

    private PartBoxes() {
    }

    /**
     * The second box stands out past the body on the +X side, so once turned by axial it keeps to
     * the matching side of the rotated frame.
     */
    public static final double[][] ALTERNATOR = {
        {1.5, 0.0, 1.5, 14.5, 16.0, 14.5},
        {14.0, 9.5, 5.5, 15.5, 12.5, 10.5},
    };

    public static final double[][] BLACK_BOX = {
        {0.5, 0.0, 0.2, 15.5, 10.0, 15.5},
        {5.0, 10.0, 7.0, 11.0, 12.5, 9.0},
    };

    public static final double[][] GOVERNOR = {
        {1.0, 0.0, 1.0, 15.0, 12.6, 15.0},
        {6.4, 12.6, 6.4, 9.6, 15.6, 9.6},
    };

    public static final double[][] VARIABLE_GOVERNOR = {
        {1.0, 0.0, 1.0, 15.0, 14.0, 15.0},
        {5.8, 14.0, 6.8, 8.2, 16.0, 9.2},
    };

    public static final double[][] COMPRESSION_BRAKE = {
        {4.5, 1.5, 4.5, 13.0, 14.5, 11.5},
        {13.0, 4.5, 5.5, 15.5, 11.5, 10.5},
    };

    /**
     * The third box spans Y 2.5 to 4, just under the central cube's Y 4 floor, so it hangs below
     * the body.
     */
    public static final double[][] EXHAUST_BRAKE = {
        {4.0, 4.0, 4.0, 12.0, 12.0, 12.0},
        {5.05, 12.0, 5.05, 10.95, 15.95, 10.95},
        {7.0, 2.5, 7.0, 9.0, 4.0, 9.0},
    };

    public static final double[][] FLARE_STACK = {
        {3.0, 0.0, 3.0, 13.0, 3.0, 13.0},
        {5.5, 3.0, 5.5, 10.5, 12.0, 10.5},
        {5.0, 6.5, 5.0, 11.0, 8.0, 11.0},
        {4.0, 12.0, 4.0, 12.0, 15.0, 12.0},
    };

    public static final double[][] STARTER = {
        {3.0, 0.0, 3.0, 13.0, 10.0, 13.0},
        {2.0, 10.0, 2.0, 14.0, 12.0, 14.0},
        {5.0, 12.0, 5.0, 11.0, 16.0, 11.0},
        {12.0, 3.0, 5.5, 15.5, 10.0, 10.5},
    };

    public static final double[][] AIR_INTAKE = {
        {3.0, 0.0, 3.0, 13.0, 2.0, 13.0},
        {4.0, 2.0, 4.0, 12.0, 8.0, 12.0},
        {3.0, 8.0, 3.0, 13.0, 10.0, 13.0},
        {2.25, 10.0, 2.25, 13.75, 12.0, 13.75},
        {1.5, 12.0, 1.5, 14.5, 14.0, 14.5},
    };

    public static final double[][] EXHAUST_OUTLET = {
        {3.0, 0.0, 3.0, 13.0, 1.5, 13.0},
        {5.5, 1.5, 5.5, 10.5, 12.0, 10.5},
        {5.0, 3.0, 5.0, 11.0, 8.0, 11.0},
        {4.0, 12.0, 4.0, 12.0, 15.0, 12.0},
        {3.5, 15.0, 3.5, 12.5, 16.0, 12.5},
    };

    public static final double[][] TURBOCHARGER = {
        {1.0, 0.0, 1.0, 15.0, 6.0, 15.0},
        {3.5, 6.0, 3.5, 12.5, 10.0, 12.5},
        {11.5, 7.0, 7.0, 13.5, 10.5, 9.0},
        {1.0, 10.0, 1.0, 15.0, 16.0, 15.0},
    };

    /** The turbocharger plus one extra box. */
    public static final double[][] VARIABLE_TURBOCHARGER = {
        {1.0, 0.0, 1.0, 15.0, 6.0, 15.0},
        {3.5, 6.0, 3.5, 12.5, 10.0, 12.5},
        {11.5, 7.0, 7.0, 13.5, 10.5, 9.0},
        {1.0, 10.0, 1.0, 15.0, 16.0, 15.0},
        {13.5, 1.5, 6.0, 16.0, 4.5, 10.0},
    };

    /** A full block. */
    public static final double[][] SUPERCHARGER = {
        {0.0, 0.0, 0.0, 16.0, 16.0, 16.0},
    };

    /**
     * The same box as SUPERCHARGER; a full block comes out unchanged from every rotation.
     */
    public static final double[][] VARIABLE_SUPERCHARGER = {
        {0.0, 0.0, 0.0, 16.0, 16.0, 16.0},
    };

    public static final double[][] AIR_FILTER = {
        {2.0, 0.0, 2.0, 14.0, 2.0, 14.0},
        {3.0, 2.0, 3.0, 13.0, 14.0, 13.0},
        {2.0, 14.0, 2.0, 14.0, 16.0, 14.0},
    };

    public static final double[][] NITROUS_VAPORISER = {
        {2.0, 0.0, 2.0, 14.0, 2.0, 14.0},
        {2.5, 2.0, 2.5, 13.5, 14.0, 13.5},
        {2.0, 14.0, 2.0, 14.0, 16.0, 14.0},
        {13.5, 6.0, 6.0, 16.0, 10.0, 10.0},
    };

    /**
     * The last two boxes are side stubs at X 0 to 2 and X 14 to 16, touching both X faces.
     */
    public static final double[][] COMPRESSION_CONDENSER = {
        {1.0, 0.0, 1.0, 15.0, 3.0, 15.0},
        {2.0, 3.0, 2.0, 14.0, 13.0, 14.0},
        {1.0, 13.0, 1.0, 15.0, 16.0, 15.0},
        {1.5, 5.0, 1.5, 14.5, 6.5, 14.5},
        {1.5, 9.5, 1.5, 14.5, 11.0, 14.5},
        {0.0, 6.5, 6.5, 2.0, 9.5, 9.5},
        {14.0, 6.5, 6.5, 16.0, 9.5, 9.5},
    };

    public static final double[][] INTERCOOLER = {
        {2.0, 0.0, 2.0, 14.0, 3.0, 14.0},
        {3.0, 3.0, 3.0, 13.0, 13.0, 13.0},
        {2.0, 13.0, 2.0, 14.0, 16.0, 14.0},
    };

    public static final double[][] EXHAUST_CANISTER = {
        {3.5, 0.0, 3.5, 12.5, 1.5, 12.5},
        {5.0, 1.5, 5.0, 11.0, 2.5, 11.0},
        {2.0, 2.5, 2.0, 14.0, 13.5, 14.0},
        {5.0, 13.5, 5.0, 11.0, 14.5, 11.0},
        {3.5, 14.5, 3.5, 12.5, 16.0, 12.5},
    };

    public static final double[][] CAM_LOBE = {
        {2.5, 3.5, 2.5, 13.5, 12.5, 13.5},
    };

    public static final double[][] CRANK_THROW = {
        {1.0, 3.0, 1.0, 15.0, 13.0, 15.0},
    };

    /**
     * This cube is centred on (8, 8, 8), so every facing or axis turns it into itself.
     */
    public static final double[][] WIDE_INTAKE_CORE = {
        {4.0, 4.0, 4.0, 12.0, 12.0, 12.0},
    };

    public static final double[][] WIDE_EXHAUST_CORE = {
        {3.5, 3.5, 3.5, 12.5, 12.5, 12.5},
    };

    public static final double[][] WIDE_INTAKE_ARM = {
        {4.5, 12.0, 4.5, 11.5, 14.0, 11.5},
        {4.1, 12.8, 4.1, 11.9, 13.6, 11.9},
        {3.0, 14.0, 3.0, 13.0, 16.0, 13.0},
    };

    public static final double[][] WIDE_EXHAUST_ARM = {
        {4.0, 12.5, 4.0, 12.0, 14.0, 12.0},
        {3.5, 12.5, 3.5, 12.5, 13.75, 12.5},
        {3.3, 12.9, 3.3, 12.7, 13.4, 12.7},
        {2.5, 14.0, 2.5, 13.5, 16.0, 13.5},
    };

    public static final double[][] THROTTLE_BODY = {
        {4.0, 4.0, 4.0, 12.0, 12.0, 12.0},
        {6.0, 12.0, 7.0, 12.0, 15.0, 9.0},
        {8.5, 12.0, 9.5, 11.5, 13.5, 11.5},
    };

    public static final double[][] MAF_BODY = {
        {4.0, 4.0, 4.0, 12.0, 12.0, 12.0},
        {5.0, 12.0, 5.0, 11.0, 14.0, 11.0},
        {6.0, 13.95, 8.0, 10.0, 16.0, 12.5},
    };

    public static final double[][] EXCHANGER_BODY = {
        {4.0, 4.0, 4.0, 12.0, 12.0, 12.0},
        {2.5, 5.0, 2.5, 13.5, 10.0, 13.5},
        {2.0, 12.0, 2.0, 14.0, 15.5, 14.0},
    };

    /**
     * A {@code +Y} part table turned to point {@code facing}, about the block's centre.
     *
     * @param facing a {@link net.minecraft.core.Direction} ordinal
     * @param up     pixel boxes for a part pointing at {@code +Y}
     */
    public static double[][] directional(int facing, double[][] up) {
        // Each row is rebuilt from its corners, so an empty table returns an empty table.
        double[][] out = new double[up.length][];
        for (int i = 0; i < up.length; i++) {
            // Only the two stored corners are turned, which is enough for the quarter and half
            // turns in turn, as they map a box's corners onto the new box's corners.
            double[] lo = turn(facing, up[i][0], up[i][1], up[i][2]);
            double[] hi = turn(facing, up[i][3], up[i][4], up[i][5]);
            // A turn can flip an axis and swap which corner is smaller. For example, NORTH turns
            // {1.5, 0, 1.5, 14.5, 16, 14.5} into corners (1.5, 1.5, 16) and (14.5, 14.5, 0), which
            // sort to {1.5, 1.5, 0, 14.5, 14.5, 16}, with the +Y tip now on the z = 0 face.
            out[i] = new double[] {
                Math.min(lo[0], hi[0]), Math.min(lo[1], hi[1]), Math.min(lo[2], hi[2]),
                Math.max(lo[0], hi[0]), Math.max(lo[1], hi[1]), Math.max(lo[2], hi[2])
            };
        }
        return out;
    }

    /**
     * A {@code +Y} part table laid along {@code axis}, about the block's centre.
     *
     * @param axis a {@link net.minecraft.core.Direction.Axis} ordinal
     * @param y    pixel boxes for a part pointing at {@code +Y}
     */
    public static double[][] axial(int axis, double[][] y) {
        // Axis ordinal 0 (X) lies along EAST and 2 (Z) along SOUTH. Every other value, 1 included,
        // falls back to UP, so no axis value throws.
        return directional(axis == 0 ? EAST : axis == 2 ? SOUTH : UP, y);
    }

    /** The smallest {@code {minX, minY, minZ, maxX, maxY, maxZ}} box that holds every one given. */
    public static double[] hull(double[][] boxes) {
        // The start is inverted (min at the largest double, max at its negative), so the first box
        // sets all six values. An empty table returns these values as they are, with min above
        // max.
        double[] hull = {
            Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE,
            -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE
        };
        for (double[] b : boxes) {
            // Index i covers a min coordinate and i + 3 its matching max.
            for (int i = 0; i < 3; i++) {
                hull[i] = Math.min(hull[i], b[i]);
                hull[i + 3] = Math.max(hull[i + 3], b[i + 3]);
            }
        }
        return hull;
    }

    /** Turn pixel-space {@code (x,y,z)} from {@code +Y} to {@code facing}, about the block's centre. */
    private static double[] turn(int facing, double px, double py, double pz) {
        // The centre is moved to the origin so the sign swaps in the switch rotate about the block
        // middle rather than its corner.
        double x = px - 8.0, y = py - 8.0, z = pz - 8.0;
        double[] t = switch (facing) {
            case DOWN -> new double[] { x, -y, -z };
            case UP -> new double[] { x, y, z };
            case NORTH -> new double[] { x, z, -y };
            case SOUTH -> new double[] { -x, z, y };
            case WEST -> new double[] { -y, z, -x };
            // EAST maps (x, y, z) to (y, z, x), so the +Y tip (8, 16, 8) becomes (16, 8, 8), on
            // the east face.
            case EAST -> new double[] { y, z, x };
            // Ordinals outside 0 to 5 throw here, and the exception passes up through directional.
            default -> throw new IllegalArgumentException("facing " + facing);
        };
        // Adding 8 back returns the point to 0 to 16 pixel space.
        return new double[] { t[0] + 8.0, t[1] + 8.0, t[2] + 8.0 };
    }
}
