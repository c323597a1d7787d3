package com.ixtano.engine.sim;

/**
 * The behaviour of one fuel, as numbers.
 *
 * @param energyPerMb      energy released per mB
 * @param autoignitionTemp charge temperature at which the fuel ignites by compression, where
 *                         ambient = 1; above {@link #COMPRESSION_LIMIT} the fuel needs a spark
 *                         ({@link #needsSpark()})
 * @param airPerMb         air needed per mB; the injectors are sized by dividing by it
 * @param coldSensitivity  how strongly the fuel reacts to cold
 * @param chargeCooling    how strongly the fuel cools the charge
 * @param sootFactor       how much soot the fuel makes
 * @param preignitionTemp  charge temperature above which pre-ignition costs power
 * @param sulfur           sulfur content of the fuel
 * @param flammability     how readily a spill lights and burns off
 * @param heatFactor       scales the heat the fuel raises
 * @param exhaustFactor    multiplier on the exhaust, 1.0 by default
 * @param corrosion        corrosiveness of the exhaust, 0 by default
 */
public record FuelSpec(
        double energyPerMb,
        double autoignitionTemp,
        double airPerMb,
        double coldSensitivity,
        double chargeCooling,
        double sootFactor,
        double preignitionTemp,
        double sulfur,
        double flammability,
        double heatFactor,
        double exhaustFactor,
        double corrosion) {

    /** The highest autoignition temperature compression alone can reach. */
    public static final double COMPRESSION_LIMIT = 2.0;

    /**
     * Reference for injectorFlow(): a fuel needing less air than 1.5 gets proportionally more
     * flow, e.g. methanol's 0.8 gives 1.5 / 0.8 = 1.875.
     */
    private static final double REFERENCE_AIR_PER_MB = 1.5;

    /** Pre-ignition loss per degree of charge temperature above {@link #preignitionTemp}. */
    public static final double PREIGNITION_LOSS_PER_DEGREE = 1.0;

    /** The most pre-ignition can cost. */
    public static final double PREIGNITION_MAX_LOSS = 0.35;

    /** Upper bound on the energy per mB in {@link #usable()}. */
    public static final double MAX_USABLE_ENERGY = 1e300;

    /**
     * The air per mB {@link #usable()} puts in place of a zero, NaN or negative-infinite value,
     * so that the injectors can be sized by dividing by it.
     */
    public static final double MIN_USABLE_AIR = 1e-300;

    /** Upper bound on the heat factor in {@link #usable()}. */
    public static final double MAX_HEAT_FACTOR = 10.0;

    public static final double ETHANOL_PREIGNITION = 5.0;
    /** Flammability values of the shipped fuels. */
    public static final double VOLATILE = 2.0;
    public static final double FLAMMABLE = 1.5;
    public static final double HARD_TO_LIGHT = 0.5;

    /**
     * Six-argument form: the pre-ignition temperature falls back to the autoignition temperature
     * (1.7) and sulfur to the soot factor (1.3).
     */
    public static final FuelSpec PLANT_OIL = new FuelSpec(30, 1.7, 1.6, 0.9, 0.0, 1.3)
            .withFlammability(HARD_TO_LIGHT);
    /**
     * Four-argument form: no charge cooling, soot factor 1, pre-ignition at 1.55 and sulfur 1.
     */
    public static final FuelSpec DIESEL = new FuelSpec(36, 1.55, 1.7, 1.0).withFlammability(HARD_TO_LIGHT);
    /**
     * Sulfur is given as 0 here rather than taken from the soot factor 0.5.
     */
    public static final FuelSpec BIODIESEL = new FuelSpec(33, 1.55, 1.7, 1.0, 0.0, 0.5,
            1.55, 0.0, HARD_TO_LIGHT);
    /**
     * Autoignition 2.7 is above COMPRESSION_LIMIT, so gasoline needs a spark; so do ethanol,
     * kerosene, methanol and naphtha.
     */
    public static final FuelSpec GASOLINE = new FuelSpec(40, 2.7, 1.5, 0.8).withFlammability(VOLATILE);
    /**
     * Seven-argument form, so sulfur takes the soot factor, 0.
     */
    public static final FuelSpec ETHANOL = new FuelSpec(27, 3.4, 1.0, 1.8, 0.08, 0.0,
            ETHANOL_PREIGNITION).withFlammability(FLAMMABLE);

    public static final double KEROSENE_PREIGNITION = 3.6;
    public static final FuelSpec KEROSENE = new FuelSpec(38.0, 2.2, 1.55, 1.1,
            0.0, 1.0, KEROSENE_PREIGNITION).withFlammability(HARD_TO_LIGHT);

    public static final double METHANOL_PREIGNITION = 6.5;
    public static final double METHANOL_EXHAUST = 0.85;
    public static final double METHANOL_CORROSION = 0.15;
    /**
     * Exhaust factor and corrosion can only be set through the with-methods; no constructor short
     * of the canonical one takes them.
     */
    public static final FuelSpec METHANOL = new FuelSpec(22.0, 3.8, 0.8, 1.9, 0.17,
            0.0, METHANOL_PREIGNITION)
            .withFlammability(VOLATILE)
            .withExhaustFactor(METHANOL_EXHAUST)
            .withCorrosion(METHANOL_CORROSION);
    public static final FuelSpec NAPHTHA = new FuelSpec(37, 2.9, 1.45, 0.7).withFlammability(VOLATILE);

    /**
     * Each shorter constructor fills one more trailing value with its default and delegates,
     * ending at the canonical one with exhaust factor 1 and corrosion 0.
     */
    public FuelSpec(double energyPerMb, double autoignitionTemp, double airPerMb,
                    double coldSensitivity, double chargeCooling, double sootFactor,
                    double preignitionTemp, double sulfur, double flammability, double heatFactor) {
        this(energyPerMb, autoignitionTemp, airPerMb, coldSensitivity, chargeCooling, sootFactor,
                preignitionTemp, sulfur, flammability, heatFactor, 1.0, 0.0);
    }

    public FuelSpec(double energyPerMb, double autoignitionTemp, double airPerMb,
                    double coldSensitivity, double chargeCooling, double sootFactor,
                    double preignitionTemp, double sulfur, double flammability) {
        // Heat factor defaults to 1.
        this(energyPerMb, autoignitionTemp, airPerMb, coldSensitivity, chargeCooling, sootFactor,
                preignitionTemp, sulfur, flammability, 1.0);
    }

    public FuelSpec(double energyPerMb, double autoignitionTemp, double airPerMb,
                    double coldSensitivity, double chargeCooling, double sootFactor,
                    double preignitionTemp, double sulfur) {
        // Flammability defaults to 1.
        this(energyPerMb, autoignitionTemp, airPerMb, coldSensitivity, chargeCooling, sootFactor,
                preignitionTemp, sulfur, 1.0);
    }

    /** Sulfur defaults to the soot factor. */
    public FuelSpec(double energyPerMb, double autoignitionTemp, double airPerMb,
                    double coldSensitivity, double chargeCooling, double sootFactor,
                    double preignitionTemp) {
        this(energyPerMb, autoignitionTemp, airPerMb, coldSensitivity, chargeCooling, sootFactor,
                preignitionTemp, sootFactor);
    }

    public FuelSpec(double energyPerMb, double autoignitionTemp, double airPerMb,
                    double coldSensitivity, double chargeCooling, double sootFactor) {
        // Pre-ignition temperature defaults to the autoignition temperature.
        this(energyPerMb, autoignitionTemp, airPerMb, coldSensitivity, chargeCooling, sootFactor,
                autoignitionTemp);
    }

    public FuelSpec(double energyPerMb, double autoignitionTemp, double airPerMb) {
        // Cold sensitivity defaults to 1.
        this(energyPerMb, autoignitionTemp, airPerMb, 1.0);
    }

    /** No charge cooling, soot factor 1. */
    public FuelSpec(double energyPerMb, double autoignitionTemp, double airPerMb, double coldSensitivity) {
        this(energyPerMb, autoignitionTemp, airPerMb, coldSensitivity, 0.0, 1.0);
    }

    /**
     * The with-methods return a new record and leave this one unchanged, so the shared fuel
     * constants are not altered through them.
     */
    public FuelSpec withExhaustFactor(double exhaustFactor) {
        return new FuelSpec(energyPerMb, autoignitionTemp, airPerMb, coldSensitivity, chargeCooling,
                sootFactor, preignitionTemp, sulfur, flammability, heatFactor, exhaustFactor, corrosion);
    }

    public FuelSpec withCorrosion(double corrosion) {
        return new FuelSpec(energyPerMb, autoignitionTemp, airPerMb, coldSensitivity, chargeCooling,
                sootFactor, preignitionTemp, sulfur, flammability, heatFactor, exhaustFactor, corrosion);
    }

    public FuelSpec withHeatFactor(double heatFactor) {
        return new FuelSpec(energyPerMb, autoignitionTemp, airPerMb, coldSensitivity, chargeCooling,
                sootFactor, preignitionTemp, sulfur, flammability, heatFactor, exhaustFactor, corrosion);
    }

    public FuelSpec withFlammability(double flammability) {
        return new FuelSpec(energyPerMb, autoignitionTemp, airPerMb, coldSensitivity, chargeCooling,
                sootFactor, preignitionTemp, sulfur, flammability, heatFactor, exhaustFactor, corrosion);
    }

    /**
     * Whether this fuel cannot be ignited by compression alone and therefore needs
     * {@link IgnitionCoil a spark coil}.
     */
    public boolean needsSpark() {
        // Strictly above: a fuel at exactly 2.0 still ignites by compression.
        return autoignitionTemp > COMPRESSION_LIMIT;
    }

    /**
     * This fuel with the values the simulation calculates with made safe: non-finite energy,
     * cold sensitivity and charge cooling replaced, energy capped, an unusable air need replaced
     * by {@link #MIN_USABLE_AIR}, and the heat factor clamped. The autoignition and pre-ignition
     * temperatures are left to {@link FuelCheck}. Returns this fuel when nothing changes.
     */
    public FuelSpec usable() {
        // NaN and both infinities become 0, which FuelCheck also reports; a finite negative energy
        // passes through unchanged.
        double energy = Double.isFinite(energyPerMb) ? Math.min(energyPerMb, MAX_USABLE_ENERGY) : 0;
        // Zero, -0.0 (equal to 0 here), NaN and negative infinity are replaced; positive infinity
        // and finite negatives are kept, and injectorFlow() turns both into a flow of 1.
        double air = Double.isNaN(airPerMb)
                || airPerMb == 0 || airPerMb == Double.NEGATIVE_INFINITY
                ? MIN_USABLE_AIR : airPerMb;
        double cold = Double.isFinite(coldSensitivity) ? coldSensitivity : 0;
        double cooling = Double.isFinite(chargeCooling) ? chargeCooling : 0;
        // A non-finite heat factor becomes the neutral 1 rather than 0; finite values are clamped
        // into 0 to 10.
        double heat = Double.isFinite(heatFactor)
                ? Math.clamp(heatFactor, 0, MAX_HEAT_FACTOR) : 1;

        // A replaced NaN never compares equal to its original, so any NaN input always yields a
        // new record.
        if (energy == energyPerMb && air == airPerMb && cold == coldSensitivity
                && cooling == chargeCooling && heat == heatFactor) {
            return this;
        }
        return new FuelSpec(energy, autoignitionTemp, air, cold, cooling, sootFactor, preignitionTemp,
                sulfur, flammability, heat, exhaustFactor, corrosion);
    }

    /** The injector flow as a multiple of the reference air need over this fuel's, at least 1. */
    public double injectorFlow() {
        // Example: air 1.5 gives 1; diesel's 1.7 gives 0.88, raised to 1, so flow only grows for
        // fuels needing less air than the reference.
        return Math.max(1.0, REFERENCE_AIR_PER_MB / airPerMb);
    }

    /**
     * The power lost to pre-ignition at this charge temperature: zero at and below
     * {@link #preignitionTemp}, at most {@link #PREIGNITION_MAX_LOSS}.
     */
    public double preignitionLoss(double chargeTemp) {
        // The loss equals the excess temperature, since the rate is 1 per degree: kerosene at 3.8
        // loses 0.2, and at 4.0 the 0.4 is capped to 0.35.
        return Math.min(PREIGNITION_MAX_LOSS,
                Math.max(0.0, chargeTemp - this.preignitionTemp) * PREIGNITION_LOSS_PER_DEGREE);
    }
}
