package com.ixtano.engine.sim;

/**
 * What a run changed in the curve it is compared against: peak torque, peak
 * power, where peak power sits and how wide the power band is.
 */
public record RunComparison(
        /** Change in peak torque, negative when it dropped. */
        float torqueDelta,
        float powerDelta,
        // How far and in which direction the peak power rpm moved.
        float peakShift,
        // The width of the stretch now at 90% power against the stretch that was.
        float bandDelta,
        // The torque and power changes as percentages of what they were before.
        float torquePercent,
        float powerPercent
) {
    /** Share of peak power that bounds the power band. */
    public static final float POWERBAND = 0.9f;

    /** Percentage change below which torque and power count as unchanged. */
    public static final float SAME = 0.5f;

    /**
     * Arrays of different lengths are read only as far as the shorter one.
     */
    public static RunComparison between(float[] rpmBefore, float[] torqueBefore, float[] rpmNow, float[] torqueNow) {
        Peaks before = Peaks.of(rpmBefore, torqueBefore);
        Peaks now = Peaks.of(rpmNow, torqueNow);
        return new RunComparison(
                now.torque - before.torque,
                now.power - before.power,
                now.powerRpm - before.powerRpm,
                now.band - before.band,
                percent(now.torque, before.torque),
                percent(now.power, before.power));
    }

    private static float percent(float now, float before) {
        // A zero or negative starting value reads as no change rather than dividing by it.
        return before <= 0 ? 0 : (now - before) / before * 100;
    }

    /**
     * Whether the run moved nothing: torque and power within {@link #SAME}
     * percent, and the peak and the band within 1 rpm.
     */
    public boolean same() {
        return Math.abs(torquePercent) < SAME && Math.abs(powerPercent) < SAME
                && Math.abs(peakShift) < 1 && Math.abs(bandDelta) < 1;
    }

    private record Peaks(float torque, float power, float powerRpm, float band) {
        static Peaks of(float[] rpm, float[] torque) {
            int n = Math.min(rpm.length, torque.length);
            if (n == 0) {
                return new Peaks(0, 0, 0, 0);
            }
            // Starting at 0, an all-negative curve reports a peak torque of 0.
            float peakTorque = 0;
            int peakPower = 0;
            for (int i = 0; i < n; i++) {
                peakTorque = Math.max(peakTorque, torque[i]);
                // The strict comparison keeps the first sample on a tie for peak power.
                if (torque[i] * rpm[i] > torque[peakPower] * rpm[peakPower]) {
                    peakPower = i;
                }
            }
            float power = torque[peakPower] * rpm[peakPower];
            int low = peakPower;
            int high = peakPower;
            // The band grows outward from the peak only while neighbouring samples stay at 90% or
            // more, so a separate hump beyond a dip is not counted. Its width is the rpm between
            // the two ends.
            while (low > 0 && torque[low - 1] * rpm[low - 1] >= POWERBAND * power) {
                low--;
            }
            while (high < n - 1 && torque[high + 1] * rpm[high + 1] >= POWERBAND * power) {
                high++;
            }
            return new Peaks(peakTorque, power, rpm[peakPower], rpm[high] - rpm[low]);
        }
    }
}
