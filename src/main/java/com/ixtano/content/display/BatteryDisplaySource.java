/*
 * Turns the battery bank that a display link points at into a fill ratio for the percent-or-bar
 * display it inherits. fill is public and static, so other code can read a bank the same way.
 */
package com.ixtano.content.display;

import com.ixtano.content.battery.BatteryBank;
import com.ixtano.content.battery.BatteryBlockEntity;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;

import java.util.List;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Display source reading a battery bank's charge as a fill level.
 */
public class BatteryDisplaySource extends EngineFillDisplaySource {

    @Override
    protected Float getProgress(DisplayLinkContext ctx) {
        return fill(ctx.getSourceBlockEntity());
    }

    public static float fill(@Nullable BlockEntity target) {
        if (target instanceof BatteryBlockEntity be) {
            List<BatteryBlockEntity> bank = be.bank();
            float capacity = BatteryBank.capacity(bank);
            // A bank with no capacity reads 0 rather than dividing by zero. Otherwise a charge of
            // 30 over a capacity of 120 gives 0.25, and a charge above capacity is held at 1.
            return capacity <= 0 ? 0 : Math.clamp(BatteryBank.charge(bank) / capacity, 0f, 1f);
        }
        return 0f;
    }
}
