// Stand-in for Catnip's AnimationTickHolder: the client animation clock (ticks plus the partial tick).
package net.createmod.catnip.animation;

import net.minecraft.world.level.LevelAccessor;

public final class AnimationTickHolder {
    private static int ticks;
    private static float partialTicks;

    private AnimationTickHolder() {
    }

    /** Advances the clock by one client tick. */
    public static void tick() {
        ticks++;
    }

    public static void setPartialTicks(float partial) {
        partialTicks = partial;
    }

    public static int getTicks() {
        return ticks;
    }

    public static float getPartialTicks() {
        return partialTicks;
    }

    public static float getRenderTime() {
        return ticks + partialTicks;
    }

    public static float getRenderTime(LevelAccessor level) {
        // The level is ignored here, while Catnip gives Ponder levels their own clock.
        return getRenderTime();
    }
}
