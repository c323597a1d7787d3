/*
 * Turns a distance reading per call into a Doppler pitch ratio and a slowly decaying lag value.
 * step differences the distance against the previous call and multiplies the change by 20 to get a
 * speed. It smooths that speed, maps it through shift, and moves pitch toward the result by no
 * more than STEP per call. A non-finite distance drops the stored reference, so the next finite
 * reading produces zero speed rather than a spike.
 */
package com.ixtano.content;

final class NoteDoppler {
    static final double SPEED_OF_SOUND = 343.0;
    static final float MOST = 0.20f;
    static final double DEAD_ZONE = 3.0;
    static final double JUMP = 8.0;
    static final float STEP = 0.03f;
    static final double FOLLOW = 0.25;
    static final double SETTLE_TICKS = 60.0;
    static final double MOST_LAG = 0.30;

    private double lastDistance = Double.NaN;
    private double parting;

    private float pitch = 1.0f;
    private double lag;

    float step(double distance) {
        double now = 0.0;
        if (Double.isFinite(distance)) {
            if (!Double.isNaN(lastDistance)) {
                double moved = distance - lastDistance;
                // A move larger than JUMP between calls counts as a jump and contributes zero
                // speed instead of a huge one.
                now = Math.abs(moved) > JUMP ? 0.0 : moved * 20.0;
            }
            lastDistance = distance;
        } else {
            lastDistance = Double.NaN;
        }

        parting += (now - parting) * FOLLOW;

        float wanted = shift(parting);
        pitch += Math.clamp(wanted - pitch, -STEP, STEP);

        // Each call adds the pitch deviation divided by 20, then decays the total by 1 − 1/60 and
        // clamps it to ±0.30.
        lag = Math.clamp((lag + (1.0f - pitch) / 20.0) * (1.0 - 1.0 / SETTLE_TICKS),
                -MOST_LAG, MOST_LAG);

        return pitch;
    }

    float pitch() {
        return pitch;
    }

    double lag() {
        return lag;
    }

    static float shift(double partingSpeed) {
        if (!Double.isFinite(partingSpeed)) {
            return 1.0f;
        }
        double beyond = Math.max(0.0, Math.abs(partingSpeed) - DEAD_ZONE);
        if (beyond == 0.0) {
            return 1.0f;
        }
        // A positive (receding) speed lowers the pitch. For example, 10 beyond the dead zone of 3
        // gives 7, and 343 / 350 ≈ 0.98. Speed is capped at half of SPEED_OF_SOUND, and the result
        // is clamped to 0.8–1.2.
        double speed = Math.min(beyond, SPEED_OF_SOUND / 2.0) * Math.signum(partingSpeed);
        double shifted = SPEED_OF_SOUND / (SPEED_OF_SOUND + speed);
        return (float) Math.clamp(shifted, 1.0f - MOST, 1.0f + MOST);
    }
}
