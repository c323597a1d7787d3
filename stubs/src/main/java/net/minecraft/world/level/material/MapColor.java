// Stand-in for Minecraft's MapColor: which colour a block shows on a map (named only; no map is drawn).
package net.minecraft.world.level.material;

/**
 * Holds only a name, unlike Minecraft's MapColor, which carries a numeric id and an RGB colour and
 * has many more constants than these.
 */
public final class MapColor {
    public static final MapColor NONE = new MapColor("none");
    public static final MapColor SAND = new MapColor("sand");
    public static final MapColor FIRE = new MapColor("fire");
    public static final MapColor ICE = new MapColor("ice");
    public static final MapColor METAL = new MapColor("metal");
    public static final MapColor STONE = new MapColor("stone");
    public static final MapColor WATER = new MapColor("water");
    public static final MapColor WOOD = new MapColor("wood");
    public static final MapColor QUARTZ = new MapColor("quartz");
    public static final MapColor COLOR_ORANGE = new MapColor("color_orange");
    public static final MapColor COLOR_YELLOW = new MapColor("color_yellow");
    public static final MapColor COLOR_LIGHT_GREEN = new MapColor("color_light_green");
    public static final MapColor COLOR_GRAY = new MapColor("color_gray");
    public static final MapColor COLOR_PURPLE = new MapColor("color_purple");
    public static final MapColor COLOR_BLUE = new MapColor("color_blue");
    public static final MapColor COLOR_BROWN = new MapColor("color_brown");
    public static final MapColor COLOR_BLACK = new MapColor("color_black");
    public static final MapColor GOLD = new MapColor("gold");
    public static final MapColor PODZOL = new MapColor("podzol");
    public static final MapColor TERRACOTTA_YELLOW = new MapColor("terracotta_yellow");
    public static final MapColor TERRACOTTA_BROWN = new MapColor("terracotta_brown");

    private final String name;

    private MapColor(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
