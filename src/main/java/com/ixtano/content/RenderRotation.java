package com.ixtano.content;

/**
 * Turns the network's shared angle into a render joint. The follower carries its angle forward
 * from speed each frame and, when aligning, eases toward the shared angle measured modulo a
 * quarter turn, so it never snaps.
 */
public final class RenderRotation {
    /** The most ticks carried forward in a single step. */
    private static final float MAX_GAP = 20;

    /** The joint repeats every quarter turn, so gaps to the shared angle are folded onto this period. */
    static final double ALIGN_PERIOD = 90d;

    /**
     * Ticks over which a gap is closed. Exponential, so the fraction taken in {@code d} ticks is
     * {@code 1 - e^(-d/30)}.
     */
    static final double ALIGN_TICKS = 30d;

    /** The speed limit, in degrees per tick, so a jump is never hidden. */
    static final double ALIGN_MAX_PER_TICK = 0.5d;

    /** After a speed change, the measured gap is closed over this many ticks. */
    static final float CATCH_UP_TICKS = 3;

    /**
     * NaN means no angle yet, so the first call seeds the follower from the shared angle.
     */
    private double degrees = Double.NaN;
    private float lastTime;
    /**
     * If follow() is called before any speed is seen, the next aligned call sees a speed change
     * and starts a catch-up.
     */
    private float lastSpeed = Float.NaN;
    private float catchUp;

    /** The angle to render this frame, carrying speed forward from everything before. */
    public double at(float renderTime, float speed) {
        return advance(renderTime, speed, false);
    }

    /**
     * The angle to render this frame, also nudged toward the shared angle - for joints that stand
     * in for something rendered elsewhere.
     */
    public double alignedAt(float renderTime, float speed) {
        return advance(renderTime, speed, true);
    }

    private double advance(float renderTime, float speed, boolean align) {
        if (Double.isNaN(degrees)) {
            degrees = createAngle(renderTime, speed);
        } else {
            // A speed change may mean a different shaft with its own phase, so close the gap quickly
            // instead of at the capped nudge rate.
            if (align && speed != lastSpeed)
                catchUp = CATCH_UP_TICKS;
            // A repeated or earlier render time adds no motion.
            float dt = renderTime - lastTime;
            if (dt > 0) {
                // After a pause, at most 20 ticks of motion are carried forward.
                float ticks = Math.min(dt, MAX_GAP);
                // Speed is in rpm: 0.3 degrees per tick per rpm, so 16 rpm gives 4.8 degrees per
                // tick. This matches createAngle's speed * 6 degrees per second.
                degrees += ticks * speed * 3d / 10d;
                if (align) {
                    double ref = createAngle(renderTime, speed);
                    if (catchUp > 0) {
                        // With 1-tick frames and catchUp = 3, the closed fraction goes 1/3, then
                        // 1/2, then all of the remaining gap.
                        degrees += squareGap(ref, degrees) * Math.min(1, ticks / catchUp);
                        catchUp -= ticks;
                    } else {
                        degrees += nudge(ref, degrees, ticks);
                    }
                }
            }
        }
        lastSpeed = speed;
        lastTime = renderTime;
        return degrees;
    }

    private static float createAngle(float renderTime, float speed) {
        // Create's own formula, read on its shared timer.
        float seconds = (renderTime + shaftTimeShift) / 20;
        // Float % keeps the sign of the dividend, so a negative speed gives a negative angle.
        // squareGap folds either sign.
        return seconds * (speed * 6) % 360;
    }

    /** A constant added to every shared-timer read. */
    private static volatile float shaftTimeShift;

    public static void setShaftTimeShift(float ticks) {
        shaftTimeShift = ticks;
    }

    /** Toward the reference, at most {@code 0.5 * ticks} degrees, closing a fraction of the gap. */
    static double nudge(double ref, double degrees, double ticks) {
        // A 10-degree gap over 1 tick closes 10 * (1 - e^(-1/30)) ≈ 0.33 degrees. A 30-degree gap
        // would close ≈ 0.98 degrees but is held to 0.5.
        double correction = squareGap(ref, degrees) * (1 - Math.exp(-ticks / ALIGN_TICKS));
        double limit = ALIGN_MAX_PER_TICK * ticks;
        return Math.max(-limit, Math.min(limit, correction));
    }

    /** The signed distance from {@code degrees} to {@code ref} along the quarter-turn, centered on zero. */
    static double squareGap(double ref, double degrees) {
        // The first % can be negative, so 1.5 periods are added before folding again. Example:
        // -100 gives -10, then 125, then 35, then -10. The result lies in [-45, 45).
        return ((ref - degrees) % ALIGN_PERIOD + 1.5 * ALIGN_PERIOD) % ALIGN_PERIOD - 0.5 * ALIGN_PERIOD;
    }

    /** Overrides the follower, for a shaft that has no speed to carry. */
    public double follow(float renderTime, double degrees) {
        // The pending catch-up is cleared, so the next aligned frame does not pull away from this
        // forced angle.
        this.degrees = degrees;
        catchUp = 0;
        lastTime = renderTime;
        return degrees;
    }
}
