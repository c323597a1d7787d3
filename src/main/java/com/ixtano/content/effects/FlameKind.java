package com.ixtano.content.effects;

import com.ixtano.engine.sim.FuelSpec;

import org.jetbrains.annotations.Nullable;

/**
 * Which fuel a flame looks like: its colour ramp, the colours of its pipe glow, backfire flash
 * and bloom, and how strong, long, sparky and smoky its fire is. {@link #GASOLINE} is the usual
 * fire the others are measured against.
 */
public enum FlameKind {
    /** The usual fire, drawn in the default flame colours. */
    GASOLINE(null, 0xffb848, 0xe03000, 0xffe0a0, 0xff6000, 0xff9828, 0xb01800, 1.0F, 1.0F, 1.0F, 1.0F),

    /**
     * Ethanol: a pale blue-white core, a little weaker and shorter than gasoline, fewer sparks and
     * far less smoke.
     */
    ETHANOL(
            new float[][] {
                {0.78F, 0.88F, 1.00F},
                {1.00F, 0.90F, 0.55F},
                {1.00F, 0.60F, 0.16F},
                {0.82F, 0.30F, 0.06F},
                {0.30F, 0.12F, 0.10F},
            },
            0xcfe0ff, 0xe08a30, 0xe6f0ff, 0xf08a30, 0xffb050, 0xa03810,
            0.9F, 0.8F, 0.6F, 0.35F),

    /** Methanol: a blue flame, the weakest, shortest and cleanest of all. */
    METHANOL(
            new float[][] {
                {0.82F, 0.90F, 1.00F},
                {0.55F, 0.66F, 1.00F},
                {0.42F, 0.46F, 0.92F},
                {0.34F, 0.30F, 0.62F},
                {0.20F, 0.17F, 0.32F},
            },
            0xa8c0ff, 0x4a4cc0, 0xd0dcff, 0x6058d0, 0x8098ff, 0x302890,
            0.55F, 0.65F, 0.30F, 0.15F),

    /** Diesel: a deep orange flame, a little shorter than gasoline's, fewer sparks, and the smokiest. */
    DIESEL(
            new float[][] {
                {1.00F, 0.74F, 0.36F},
                {1.00F, 0.46F, 0.08F},
                {0.82F, 0.22F, 0.04F},
                {0.40F, 0.13F, 0.07F},
                {0.18F, 0.10F, 0.09F},
            },
            0xff9a40, 0xa02000, 0xffc878, 0xc03800, 0xe06818, 0x701000,
            1.0F, 0.85F, 0.5F, 1.10F),

    /** Kerosene: a pale yellow flame reaching further than gasoline's, with somewhat fewer sparks. */
    KEROSENE(
            new float[][] {
                {1.00F, 0.98F, 0.82F},
                {1.00F, 0.86F, 0.34F},
                {1.00F, 0.58F, 0.12F},
                {0.85F, 0.27F, 0.05F},
                {0.30F, 0.12F, 0.08F},
            },
            0xffd878, 0xf05010, 0xfff4c8, 0xff7810, 0xffb038, 0xb02000,
            1.0F, 1.1F, 0.8F, 1.0F);

    /** The flame colour ramp; {@code null} for the default flame colours. */
    private final float @Nullable [][] ramp;

    /** The colours of the glow at the pipe mouth. */
    private final int lickFrom, lickTo;

    /** The backfire flash's colours. */
    private final int flashFrom, flashTo;

    /** The backfire bloom's colours. */
    private final int bloomFrom, bloomTo;

    /** How bright the glows are; 1 for gasoline. */
    private final float strength;

    /** How far the tongues reach; 1 for gasoline. */
    private final float reach;

    /** How often sparks are thrown; 1 for gasoline. */
    private final float sparkShare;

    /** How thick the backfire's soot is; 1 for gasoline. */
    private final float smokiness;

    /** Charge cooling from which a soot-free fuel burns as methanol. */
    private static final double METHANOL_COOLING = 0.12D;

    /** Soot factor from which a fuel that needs no spark burns as diesel. */
    private static final double SOOTY = 0.5D;

    /**
     * Arguments go in order: ramp, three colour pairs, then strength, reach, sparkShare and
     * smokiness. The ramp array is kept as given.
     */
    FlameKind(float @Nullable [][] ramp, int lickFrom, int lickTo,
            int flashFrom, int flashTo, int bloomFrom, int bloomTo,
            float strength, float reach, float sparkShare, float smokiness) {
        this.ramp = ramp;
        this.lickFrom = lickFrom;
        this.lickTo = lickTo;
        this.flashFrom = flashFrom;
        this.flashTo = flashTo;
        this.bloomFrom = bloomFrom;
        this.bloomTo = bloomTo;
        this.strength = strength;
        this.reach = reach;
        this.sparkShare = sparkShare;
        this.smokiness = smokiness;
    }

    /**
     * The flame kind of a fuel, read from its soot, charge cooling, spark need and flammability;
     * gasoline for no fuel or anything that fits no other kind.
     *
     * @param spec the fuel burned, or {@code null} when it is not known
     */
    public static FlameKind of(@Nullable FuelSpec spec) {
        // Order matters. Methanol is tested before ethanol because a soot-free fuel with cooling
        // 0.12 or more would also pass the ethanol test. Soot 0 with cooling 0.2 gives methanol,
        // and cooling 0.05 gives ethanol.
        if (spec == null) return GASOLINE;
        if (spec.sootFactor() <= 0.0D && spec.chargeCooling() >= METHANOL_COOLING) return METHANOL;
        if (spec.sootFactor() <= 0.0D && spec.chargeCooling() > 0.0D) return ETHANOL;
        // A sooty fuel that needs a spark skips diesel and can only become kerosene or gasoline.
        if (spec.sootFactor() >= SOOTY && !spec.needsSpark()) return DIESEL;
        if (spec.needsSpark() && spec.flammability() < 1.0D) return KEROSENE;
        // This also catches soot-free fuels with no charge cooling and spark-free fuels with soot
        // below 0.5.
        return GASOLINE;
    }

    /** The flame colour at a point in its life, from this kind's ramp or the default flame colours. */
    public float[] colour(float life) {
        // A null ramp uses FlameMotion's default flame keyframes. Every ramp given has five RGB
        // rows, and ramp needs at least two.
        return ramp == null ? FlameMotion.flameColour(life) : FlameMotion.ramp(ramp, life);
    }

    /** The pipe glow's colours. */
    public int lickFrom() {
        return lickFrom;
    }

    public int lickTo() {
        return lickTo;
    }

    /** The backfire flash's colours. */
    public int flashFrom() {
        return flashFrom;
    }

    public int flashTo() {
        return flashTo;
    }

    /** The backfire bloom's colours. */
    public int bloomFrom() {
        return bloomFrom;
    }

    public int bloomTo() {
        return bloomTo;
    }

    /** How bright this fuel's glows are; 1 for gasoline. */
    public float strength() {
        return strength;
    }

    /** How far this fuel's tongues reach; 1 for gasoline. */
    public float reach() {
        return reach;
    }

    /** How often this fuel throws sparks; 1 for gasoline. */
    public float sparkShare() {
        return sparkShare;
    }

    /** How thick this fuel's backfire soot is; 1 for gasoline. */
    public float smokiness() {
        return smokiness;
    }

    /** Whether this is the usual fire, gasoline. */
    public boolean usual() {
        // ExhaustFire uses this to pick the registered particle over per-fuel options.
        return this == GASOLINE;
    }

    /** The kind at an ordinal; an out-of-range value reads as gasoline. */
    public static FlameKind byOrdinal(int ordinal) {
        final FlameKind[] all = values();
        // Out-of-range ordinals never throw. Ordinals follow declaration order, so inserting or
        // reordering constants changes what a stored number means.
        return ordinal < 0 || ordinal >= all.length ? GASOLINE : all[ordinal];
    }
}
