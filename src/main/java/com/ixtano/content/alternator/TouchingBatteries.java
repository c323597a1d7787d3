package com.ixtano.content.alternator;

import com.ixtano.content.battery.BatteryBlock;
import com.ixtano.content.battery.BatteryBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * What an alternator's six faces are touching, resolved by position.
 *
 * <p>Keeps the battery found on each side and asks the world again only when the kept one is
 * removed, in another level or at another position.
 */
final class TouchingBatteries {

    /** Battery kept for each side. */
    private final BatteryBlockEntity[] kept = new BatteryBlockEntity[6];

    /** @return the battery on that side this tick, or null; a stale answer is never handed out */
    @Nullable
    BatteryBlockEntity at(Level level, BlockPos pos, int side) {
        // The block is checked first, so a kept entity is dropped as soon as its position is
        // unloaded or no longer holds a battery.
        if (!level.isLoaded(pos) || !(level.getBlockState(pos).getBlock() instanceof BatteryBlock)) {
            kept[side] = null;
            return null;
        }
        BatteryBlockEntity battery = kept[side];
        // A kept battery is reused only while it is not removed, is in this level and is at this
        // position; otherwise the world is asked again.
        if (battery == null || battery.isRemoved() || battery.getLevel() != level
                || !battery.getBlockPos().equals(pos)) {
            battery = level.getBlockEntity(pos) instanceof BatteryBlockEntity found ? found : null;
            kept[side] = battery;
        }
        return battery;
    }
}
