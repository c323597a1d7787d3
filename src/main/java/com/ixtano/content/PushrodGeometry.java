package com.ixtano.content;

/**
 * Placement math for the pushrod valvetrain. Pure arithmetic with no Minecraft dependency,
 * so it can be verified without a client. Constants are in pixels; results are in blocks.
 */
public final class PushrodGeometry {
    /** How far up, in pixels, a lobe lifts the follower at full lift. */
    public static final double LIFT_PX = 1.5;
    /** Rocker arm length from the pivot to the pushrod contact, in pixels. */
    public static final double CONTACT_PX = 3.1;
    /** Intake and exhaust lobe positions along the shaft, in pixels. */
    public static final double INTAKE_AT = 5.0;
    public static final double EXHAUST_AT = 8.0;
    /** Valve stem position, in pixels. */
    public static final double STEM_AT_Y = 7.5;
    public static final double STEM_BASE_Z = 17;
    /** Rocker finger position, in pixels. */
    public static final double FINGER_Z = 19.25;
    /** Rocker pivot position, in pixels. */
    public static final double PIVOT_Y = 4;
    public static final double PIVOT_Z = 14;

    private PushrodGeometry() {}

    /** How far up, in blocks, a lobe lifts the follower; 0 at the base circle, full lift at 1.0. */
    public static float rise(double lift) {
        // Lift is clamped to 0..1, so full lift is 1.5 / 16 = 0.09375 blocks and nothing goes past
        // it.
        return (float) (clamp(lift) * LIFT_PX / 16);
    }

    /** The rocker's angle: the pushrod rises at the arm's base, so the arm tips back (negative about X). */
    public static float rockerAngle(double lift) {
        // After the clamp the sine is at most 1.5 / 3.1 ≈ 0.484, so asin always stays in its
        // domain. Full lift gives about -28.9 degrees.
        double cos = clamp(lift) * LIFT_PX / CONTACT_PX;
        return (float) -Math.toDegrees(Math.asin(cos));
    }

    /** The stem's axial travel, in blocks, as the rocker tips. */
    public static float stemTravel(double lift) {
        double theta = Math.toRadians(-rockerAngle(lift));
        // FINGER_Z - PIVOT_Z is 5.25 px. At full lift, sin ≈ 0.484 and 1 - cos ≈ 0.125, so the
        // slide is 1.69 + 0.66 ≈ 2.35 px, or about 0.147 blocks.
        double slide = Math.sin(theta) * 3.5 + (1 - Math.cos(theta)) * (FINGER_Z - PIVOT_Z);
        return (float) (slide / 16);
    }

    /** A lobe's sideways offset from the middle, in blocks, scaled by the alignment sign. */
    public static float across(double lobeAt, int alignment) {
        // The intake lobe at 5 px gives -3 px, which is -0.1875 blocks times the sign. The exhaust
        // lobe at 8 px sits on the middle and gives 0.
        double shift = lobeAt - MIDDLE;
        return (float) (alignment * shift / 16);
    }

    private static final double MIDDLE = 8;

    private static double clamp(double lift) {
        return Math.max(0, Math.min(1, lift));
    }
}
