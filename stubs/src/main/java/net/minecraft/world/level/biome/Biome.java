// Stand-in for Minecraft's Biome: the climate of a place.
package net.minecraft.world.level.biome;

public class Biome {
    /** Temperate grassland with rain: what a level has where nothing else is set. */
    public static final Biome PLAINS = new Biome(0.8F, true);

    private final float baseTemperature;
    private final boolean hasPrecipitation;

    public Biome(float baseTemperature, boolean hasPrecipitation) {
        this.baseTemperature = baseTemperature;
        this.hasPrecipitation = hasPrecipitation;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }

    public boolean hasPrecipitation() {
        return hasPrecipitation;
    }
}
