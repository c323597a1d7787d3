package com.ixtano.engine.sim;

/**
 * How the air of a biome heats or cools the engines in it.
 *
 * <p>Biome temperatures inside a temperate band leave the air at the
 * reference; outside it the air cools or warms linearly.
 */
public final class BiomeAir {

    /** The biome temperature band that neither cools nor warms the air. */
    public static final double TEMPERATE_LOW = 0.5;
    /**
     * The band is inclusive. Biome temperatures 0.5 and 0.95 both give exactly 20 C.
     */
    public static final double TEMPERATE_HIGH = 0.95;

    /** The ambient at which {@link #chargeTemperature(double)} reads 1. */
    public static final double REFERENCE_CELSIUS = 20;

    /** Celsius lost per unit of biome temperature below the temperate band. */
    public static final double DEGREES_PER_COLD_UNIT = 60;

    /** Celsius gained per unit of biome temperature above the temperate band. */
    public static final double DEGREES_PER_HOT_UNIT = 19;

    /** The coldest the air gets. */
    public static final double COLDEST = -10;

    /** The hottest the air gets. */
    public static final double HOTTEST = 45;

    private static final double ZERO_KELVIN_CELSIUS = -273.15;

    private BiomeAir() {}

    /**
     * A biome temperature as free-air celsius: 20 C inside the temperate band,
     * clamped to the range between {@link #COLDEST} and {@link #HOTTEST}.
     */
    public static double celsius(double biomeTemperature) {
        if (Double.isNaN(biomeTemperature)) return REFERENCE_CELSIUS;
        double colder = Math.max(0, TEMPERATE_LOW - biomeTemperature);
        double hotter = Math.max(0, biomeTemperature - TEMPERATE_HIGH);
        // Biome 0.0 is 0.5 below the band, so 20 - 30 = -10 C, exactly COLDEST. Biome 2.0 is 1.05
        // above it, so about 39.95 C.
        double degrees = REFERENCE_CELSIUS - colder * DEGREES_PER_COLD_UNIT + hotter * DEGREES_PER_HOT_UNIT;
        return Math.clamp(degrees, COLDEST, HOTTEST);
    }

    /**
     * A celsius as an absolute temperature relative to the 20 C reference.
     * A NaN celsius reads as the reference.
     */
    public static double chargeTemperature(double celsius) {
        if (Double.isNaN(celsius)) return 1.0;
        // This is a kelvin ratio. -10 C gives 263.15 / 293.15, about 0.898, and 45 C gives about
        // 1.085. The clamp keeps the result positive.
        return (Math.clamp(celsius, COLDEST, HOTTEST) - ZERO_KELVIN_CELSIUS)
                / (REFERENCE_CELSIUS - ZERO_KELVIN_CELSIUS);
    }

    /**
     * Clamps a charge temperature to the range the air can produce. NaN reads
     * as the reference.
     */
    public static double clamp(double chargeTemperature) {
        if (Double.isNaN(chargeTemperature)) return 1.0;
        // The bounds are about 0.898 and 1.085, the charge temperatures of COLDEST and HOTTEST.
        return Math.clamp(chargeTemperature, chargeTemperature(COLDEST), chargeTemperature(HOTTEST));
    }

    /** The air's density relative to the reference: cold air is denser. */
    public static double density(double celsius) {
        // At -10 C this is about 1.114, and at 45 C about 0.921. A NaN celsius gives density 1.
        return 1 / chargeTemperature(celsius);
    }
}
