// Stand-in for Create's GeneratingKineticBlockEntity: a source that drives its network at its generated speed.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.content.kinetics.RotationPropagator;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class GeneratingKineticBlockEntity extends KineticBlockEntity {
    /** Set to re-apply the generated rotation on the next tick. */
    public boolean reActivateSource;

    public GeneratingKineticBlockEntity(BlockEntityType<?> typeIn, BlockPos pos, BlockState state) {
        super(typeIn, pos, state);
    }

    @Override
    public boolean isSource() {
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (reActivateSource) {
            reActivateSource = false;
            updateGeneratedRotation();
        }
    }

    /** Re-drives the network from this source's generated speed. */
    public void updateGeneratedRotation() {
        if (level == null || level.isClientSide)
            return;
        // Create works out the speed change here itself, reversing or detaching the network as
        // needed; this stub only re-adds the source to the network.
        RotationPropagator.handleAdded(level, worldPosition, this);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        boolean added = super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        float added_capacity = lastCapacityProvided * Math.abs(getGeneratedSpeed());
        if (added_capacity != 0) {
            if (!added)
                tooltip.add(Component.literal(spacing).append(Component.literal("Kinetic Stats").withStyle(ChatFormatting.WHITE)));
            tooltip.add(Component.literal(spacing + " ").append(Component.literal("Stress Capacity: ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(format(added_capacity) + "su").withStyle(ChatFormatting.AQUA)));
            added = true;
        }
        return added;
    }
}
