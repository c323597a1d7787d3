package com.ixtano.engine.sim;

/**
 * The soot the exhaust leaves behind, gathered into lumps until someone takes
 * them.
 */
public final class SootCollector {
    /** mB of soot per lump, at a yield of 1. */
    public static final double MB_PER_SOOT = 50;

    /** Lumps this can hold. */
    public static final int CAPACITY = 8 * 8;

    /** The share of the soot a trap catches with a bypass open. */
    public static final float BYPASSED = 0.5f;

    private double progress;
    private int stored;

    /**
     * The soot from {@code injectedMb} of fuel when {@code unburnedShare} of it
     * did not burn.
     */
    public static double sootFrom(double injectedMb, double unburnedShare, double sootFactor) {
        double soot = injectedMb * unburnedShare * sootFactor;
        // NaN, infinite or negative results count as no soot.
        return Double.isFinite(soot) && soot > 0 ? soot : 0;
    }

    /**
     * The share of the soot a trap catches: all of it in series, half of it
     * with a bypass, none otherwise.
     */
    public static float catchShare(boolean series, boolean bypassed) {
        return series ? 1 : bypassed ? BYPASSED : 0;
    }

    /**
     * What one trap gathers of {@code total}: the share of the heads that ran,
     * times the trap's catch share, split evenly between the traps.
     *
     * @param runHeads the heads that ran
     * @param totalHeads all the heads
     * @param catchShare the traps' catch from {@link #catchShare}
     * @param traps the traps sharing the soot
     */
    public static double share(double total, int runHeads, int totalHeads, float catchShare, int traps) {
        if (total <= 0 || !Double.isFinite(total) || runHeads <= 0 || totalHeads <= 0 || traps <= 0) {
            return 0;
        }
        // More heads run than exist still counts as all of them. Example: 100 mB, 2 of 4 heads, a
        // bypass and 2 traps give 100 * 0.5 * 0.5 / 2 = 12.5 to each trap.
        double share = total * Math.min(1.0, (double) runHeads / totalHeads)
                * Math.clamp(catchShare, 0, 1) / traps;
        return Double.isFinite(share) ? share : 0;
    }

    /**
     * An amount held to a finite value of at least 0.
     */
    private static double usable(double value) {
        return Double.isFinite(value) ? Math.max(0, value) : 0;
    }

    /**
     * What a trap catches of {@code mb}: all of it, or nothing when the trap
     * is full.
     */
    public static double caught(double mb, boolean trapFull) {
        return trapFull ? 0 : usable(mb);
    }

    /**
     * The soot that got past the traps, never more than was made.
     */
    public static double escaped(double soot, double caught) {
        double made = usable(soot);
        // What was caught is held to what was made, so the escape never goes negative.
        return made - Math.min(usable(caught), made);
    }

    public int stored() {
        return stored;
    }

    /** The mB gathered toward the next lump. */
    public double progress() {
        return progress;
    }

    public boolean full() {
        return stored >= CAPACITY;
    }

    /**
     * @return the lumps this turned into.
     */
    public int add(double mb) {
        // Soot offered to a full collector is lost, not kept.
        if (mb <= 0 || !Double.isFinite(mb) || full()) {
            return 0;
        }
        progress += mb * Balance.sootYield;
        // Example: at a yield of 1, 30 mB already gathered plus 80 more make 2 lumps, leaving 10
        // mB. The lumps made never take stored past CAPACITY.
        int made = (int) Math.min(CAPACITY - stored, Math.floor(progress / MB_PER_SOOT));
        stored += made;
        progress -= made * MB_PER_SOOT;
        if (full() || progress < 0) {
            // A full collector keeps no part of a lump.
            progress = 0;
        }
        return made;
    }

    /**
     * Removes up to {@code max} lumps, never more than are stored.
     */
    public int take(int max) {
        int taken = Math.clamp(max, 0, stored);
        stored -= taken;
        return taken;
    }

    public void restore(int storedLumps, double gathered) {
        // Saved values are held to the collector's ranges, and a full collector keeps no part of a
        // lump.
        stored = Math.clamp(storedLumps, 0, CAPACITY);
        progress = Double.isFinite(gathered) ? Math.clamp(gathered, 0, MB_PER_SOOT) : 0;
        if (full()) {
            progress = 0;
        }
    }
}
