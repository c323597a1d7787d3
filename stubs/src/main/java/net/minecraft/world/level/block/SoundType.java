// Stand-in for Minecraft's SoundType: the sounds a block makes when broken and placed.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = of("stone");
    public static final SoundType WOOD = of("wood");
    public static final SoundType COPPER = of("copper");
    public static final SoundType NETHERITE_BLOCK = of("netherite_block");

    /**
     * Only break and place sounds here; Minecraft's SoundType also has step, hit and fall sounds,
     * volume and pitch.
     */
    private final SoundEvent breakSound;
    private final SoundEvent placeSound;

    private SoundType(SoundEvent breakSound, SoundEvent placeSound) {
        this.breakSound = breakSound;
        this.placeSound = placeSound;
    }

    private static SoundType of(String material) {
        return new SoundType(event(material, "break"), event(material, "place"));
    }

    private static SoundEvent event(String material, String action) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("minecraft", "block." + material + "." + action));
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }

    public SoundEvent getPlaceSound() {
        return placeSound;
    }
}
