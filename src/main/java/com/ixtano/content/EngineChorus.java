/*
 * Pure helpers that decide how several nearby engines share the audio, with no state shared
 * between calls beyond each Settle's own gain. Settle eases an engine's loudness from its speed,
 * load and firing share, and reach scales that loudness by distance. ceiling finds one gain that
 * keeps the summed power within full scale. shouldYield decides when a playing voice hands over to
 * a clearly nearer engine, and fill raises the voices that play to cover the power of those left
 * out.
 */
package com.ixtano.content;

/**
 * How several engines sing together in the room voice: how far each one carries, how loud it has
 * settled to, the headroom they share, and when a playing voice gives its place to a nearer one.
 */
final class EngineChorus {
    /** Distance in blocks at which an engine's reach falls to nothing, as its own voice does. */
    static final double REACH = 32.0;

    /** The rpm at which an engine's settled loudness counts its speed in full. */
    private static final float FULL_RPM = 256f;
    /** Settled loudness of an idling, unloaded engine with every cylinder firing. */
    private static final float IDLE = 0.45f;
    /** How much speed and load add on top of {@link #IDLE}. */
    private static final float BY_SPEED = 0.30f;
    /**
     * Added in full at full load, as BY_SPEED is at full speed, so a fully firing engine at
     * FULL_RPM and full load reaches 0.45 + 0.30 + 0.25 = 1.0.
     */
    private static final float BY_LOAD = 0.25f;
    /** Share of the loudness a dead engine keeps, with no cylinder firing. */
    private static final float UNFIRED = 0.5f;

    /** A nearer engine takes a voice only when it is nearer by this share of the distance... */
    private static final double YIELD_SHARE = 0.15;
    /** ...and by at least this many blocks. */
    private static final double YIELD_BLOCKS = 2.0;

    /** The most the seated voices are raised to stand in for the ones left out. */
    private static final float MOST_FILL = 1.6f;

    private EngineChorus() {
    }

    /** An engine's loudness, eased toward what its speed, load and firing share call for. */
    static final class Settle {
        /** Below zero until the first update, which takes its value at once. */
        private float gain = -1f;

        /**
         * @param rpm   crank speed, as a magnitude
         * @param load  share of its power the load takes, 0 to 1.3
         * @param share share of cylinders firing, 0 to 1
         * @param rate  share of the way it moves per call, 0 to 1
         * @return the settled loudness, 0 to 1
         */
        float update(float rpm, float load, float share, float rate) {
            // Speed is the rpm as a share of FULL_RPM, so 512 rpm counts as 1. A NaN or infinite
            // rpm counts as standing still rather than spreading NaN into the gain.
            float speed = Float.isFinite(rpm) ? Math.clamp(Math.abs(rpm) / FULL_RPM, 0f, 1f) : 0f;
            float loaded = Float.isFinite(load) ? Math.clamp(load, 0f, 1f) : 0f;
            // Unlike speed and load, a non-finite share falls back to 1, all cylinders firing.
            // With none firing, the loudness is multiplied by UNFIRED, 0.5.
            float firing = Float.isFinite(share) ? Math.clamp(share, 0f, 1f) : 1f;
            // For example 128 rpm at half load with all cylinders firing wants 0.45 + 0.15 +
            // 0.125 = 0.725.
            float wanted = (IDLE + BY_SPEED * speed + BY_LOAD * loaded) * (UNFIRED + (1f - UNFIRED) * firing);
            // A non-finite rate jumps straight to the wanted value, and rate 0 freezes the gain
            // after the first update. For example, gain 0.5 aiming at 0.725 with rate 0.2 becomes
            // 0.5 + 0.225 × 0.2 = 0.545.
            float step = Float.isFinite(rate) ? Math.clamp(rate, 0f, 1f) : 1f;
            // The -1 sentinel makes the first call return the wanted value exactly instead of
            // easing up from silence.
            gain = gain < 0f ? wanted : gain + (wanted - gain) * step;
            return gain;
        }

        /** The last settled loudness, 0 before the first update. */
        float gain() {
            // Hides the -1 sentinel from callers.
            return Math.max(0f, gain);
        }
    }

    /** How much of an engine reaches a listener this far away: 1 beside it, 0 from 32 blocks. */
    static float reach(double distance) {
        // Written as !(distance >= 0) so NaN reaches nothing; an infinite distance gives 0 below.
        if (!(distance >= 0)) return 0f;
        // Falls off in a straight line: 8 blocks gives 0.75, 16 gives 0.5, and anything at or past
        // REACH gives 0.
        return (float) Math.clamp(1.0 - distance / REACH, 0.0, 1.0);
    }

    /**
     * The gain every voice shares so that the first {@code count} levels, summed by power, stay
     * within full scale: 1 while they fit, otherwise one over the square root of their power.
     */
    static float ceiling(float[] levels, int count) {
        double power = 0;
        // Only the first count entries are summed, and never past the array's end. A non-finite
        // level adds nothing.
        for (int i = 0; i < Math.min(count, levels.length); i++) {
            float level = levels[i];
            if (Float.isFinite(level)) power += (double) level * level;
        }
        // Three engines at level 1 give a ceiling of 1 / sqrt(3), about 0.577.
        return power > 1.0 ? (float) (1.0 / Math.sqrt(power)) : 1f;
    }

    /**
     * Whether a voice heard from {@code local} blocks should yield to an engine waiting at
     * {@code remote} blocks. Only a clearly nearer engine wins, so two engines at about the same
     * distance do not trade the voice back and forth.
     */
    static boolean shouldYield(double local, double remote) {
        // A NaN local distance never yields, and a NaN or negative remote distance never wins the
        // voice.
        if (Double.isNaN(local) || !(remote >= 0)) return false;
        // A voice nobody can hear yields to any engine that can be measured.
        if (local == Double.POSITIVE_INFINITY) return remote < local;
        // With the voice 20 blocks away, the waiting engine must be nearer than 17 blocks; with
        // the voice 8 blocks away, nearer than 6.
        double margin = Math.max(YIELD_BLOCKS, YIELD_SHARE * local);
        // The comparison is strict, so an engine nearer by exactly the margin still waits.
        return remote + margin < local;
    }

    /**
     * The gain that lets the seated voices carry the power of the audible engines left out: the
     * square root of all the power over the rendered power, at most {@link #MOST_FILL}. 1 while
     * nothing is rendered or nothing is left out.
     */
    static float fill(double renderedSq, double othersSq) {
        // The negated comparisons make a zero, negative or NaN sum on either side leave the gain
        // at 1.
        if (!(renderedSq > 0) || !(othersSq > 0)) return 1f;
        // Two seated engines at 1 and one left out at 1 give sqrt(3 / 2), about 1.22.
        return (float) Math.min(MOST_FILL, Math.sqrt((renderedSq + othersSq) / renderedSq));
    }
}
