package com.ixtano.content.transmission;

/**
 * Automatic shift logic for the transmission.
 *
 * The engine's load arrives as a utilization:
 *
 *   utilization = networkStress / (engineSpeed * engineCapacity)
 *
 * and the load it would carry in another gear is
 *
 *   utilization * ratio(from) / ratio(to)
 *
 * Above the downshift threshold the box drops straight to the tallest lower gear whose predicted
 * load fits; below it, the box climbs one gear once the next gear's predicted load clears a lower
 * threshold. The gap between the two is hysteresis, so a load sitting at the upshift point does not
 * oscillate.
 *
 * A dwell on each side of a shift keeps a transient from cascading through the whole gearbox at once.
 *
 * <p>The {@link Profile} picks the thresholds and dwells AUTO shifts by.
 */
public final class AutoGearbox {

    /**
     * Shared tuning, matching {@link Profile#NORMAL}. The profiles only vary the thresholds and dwells.
     *
     * <p>{@code DOWNSHIFT_ABOVE} is the load past which a downshift is looked for.
     */
    public static final double DOWNSHIFT_ABOVE = 0.90;
    /** A downshift target's predicted load must come in at or under this, leaving headroom. */
    public static final double FIT = 0.80;
    /** The next gear's predicted load must come in at or under this for an upshift. */
    public static final double CLIMB_TO = 0.70;
    /**
     * Dwells are in ticks since the last shift. These constants repeat NORMAL's values and must be
     * kept equal to them by hand, because next() reads only the profile's fields.
     */
    public static final int DOWN_DWELL = 10;
    public static final int UP_DWELL = 30;

    /**
     * How eagerly AUTO shifts.
     */
    public enum Profile {
        /** Downshifts late and upshifts after a short dwell. */
        ECONOMY     (0.95, 0.85, 0.80, 15, 20),
        /** The shared tuning above — the auto gearbox out of the box. */
        NORMAL      (0.90, 0.80, 0.70, 10, 30),
        /** Downshifts early and deep, upshifts only under light load after a long dwell. */
        SPORT       (0.75, 0.60, 0.50, 5, 60);

        /** Load past which a lower gear is looked for. */
        public final double downshiftAbove;
        /** A downshift only lands on a gear whose predicted load comes in at or under this,
         * so the new gear is comfortably safe rather than marginal. */
        public final double fit;
        /** Load at or under which the next-taller gear is worth taking. */
        public final double climbTo;
        /** Ticks to wait after a shift before shifting down again. */
        public final int downDwell;
        /** Ticks to wait after a shift before shifting up again. */
        public final int upDwell;

        Profile(double downshiftAbove, double fit, double climbTo, int downDwell, int upDwell) {
            this.downshiftAbove = downshiftAbove;
            this.fit = fit;
            this.climbTo = climbTo;
            this.downDwell = downDwell;
            this.upDwell = upDwell;
        }

        /** The profile dial's setting for this profile. */
        public int setting() {
            // The ordinal is both the stored dial value and the suffix of the profile's
            // translation key. Reordering or inserting constants changes what existing saves and
            // labels mean.
            return ordinal();
        }

        /**
         * An out-of-range setting, for example from a stale save, falls back to NORMAL instead of
         * throwing.
         */
        public static Profile fromSetting(int setting) {
            var profiles = values();
            return setting < 0 || setting >= profiles.length ? NORMAL : profiles[setting];
        }
    }

    private AutoGearbox() {
    }

    public static int next(int gear, double utilization, int ticksSinceShift) {
        return next(Profile.NORMAL, gear, utilization, ticksSinceShift);
    }

    public static int next(Profile profile, int gear, double utilization, int ticksSinceShift) {
        return next(profile, gear, utilization, ticksSinceShift, true);
    }

    /**
     * @param settled whether the engine speed has held steady since the last look. Upshifts wait
     *                until it has, since a reading taken while the speed is still moving can look
     *                like a light load. Downshifts do not wait for it.
     */
    public static int next(Profile profile, int gear, double utilization, int ticksSinceShift, boolean settled) {
        if (!Gears.isForward(gear)) return Gears.FIRST; // neutral or reverse: recover to first
        if (utilization > profile.downshiftAbove) {
            // An overload inside the down dwell holds the current gear; it neither downshifts nor
            // upshifts.
            if (ticksSinceShift < profile.downDwell) return gear;
            // Drop to the tallest lower gear whose predicted load still leaves headroom.
            for (int target = gear - 1; target >= Gears.FIRST; target--) {
                // Example: NORMAL in gear 7 (ratio 3.46) at load 1.0. Gear 6 (4.26) predicts 0.81,
                // which is over 0.80, so the box skips to gear 5 (5.24) at 0.66.
                if (predicted(utilization, gear, target) <= profile.fit) return target;
            }
            // When the box is already in first, the loop never runs and the box stays in first.
            return Gears.FIRST; // nothing fits with headroom: take the biggest ratio we have
        }
        // Adjacent ratios differ by about 1.23. So NORMAL climbs out of gear 7 only once the load
        // is at or under about 0.57 (0.70 × 2.82 / 3.46). At TOP the box never climbs.
        if (settled && gear < Gears.TOP && ticksSinceShift >= profile.upDwell
                && predicted(utilization, gear, gear + 1) <= profile.climbTo) {
            return gear + 1;
        }
        return gear;
    }

    /** True once the engine speed has held within tolerance since the previous reading. */
    public static boolean isSettled(double previousSpeed, double speed) {
        // The floor of 1 keeps near-zero speeds from needing an exact match. At speed 0.5 the
        // allowed change is 0.02; at speed 128 it is 2.56.
        return Math.abs(speed - previousSpeed) <= SETTLED_WITHIN * Math.max(1D, Math.abs(speed));
    }

    /** The load the engine would carry in another gear, since its stress scales with the ratio. */
    public static double predicted(double utilization, int gear, int higher) {
        // Neutral's ratio slot is 0, so the target must be a forward gear or reverse.
        return utilization * Gears.ratio(gear) / Gears.ratio(higher);
    }

    /** Largest speed change that still counts as settled, as a fraction of the current speed. */
    public static final double SETTLED_WITHIN = 0.02;
}
