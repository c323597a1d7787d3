/*
 * Hooks the transmission block into the kinetic network: neighbour changes reach the block
 * entity's gear update on the server, and a scheduled tick re-links the shaft after a shift so the
 * new gear takes effect.
 */
package com.ixtano.content.transmission;

import com.ixtano.registry.CEBlockEntities;
import com.simibubi.create.content.kinetics.RotationPropagator;
import com.simibubi.create.content.kinetics.base.AbstractEncasedShaftBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class TransmissionBlock extends AbstractEncasedShaftBlock implements IBE<TransmissionBlockEntity> {

    public TransmissionBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos neighborPos, boolean moved) {
        // Redstone is read server-side only; the client learns the gear from the block entity's
        // synced data.
        if (level.isClientSide) return;
        withBlockEntityDo(level, pos, TransmissionBlockEntity::updateGear);
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        withBlockEntityDo(level, pos, te -> {
            // The block entity schedules this tick after changing gear. Removing and then
            // re-adding the shaft makes the network propagate again under the new gear's speed
            // modifier.
            RotationPropagator.handleRemoved(level, pos, te);
            RotationPropagator.handleAdded(level, pos, te);
        });
    }

    @Override
    public Class<TransmissionBlockEntity> getBlockEntityClass() {
        return TransmissionBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends TransmissionBlockEntity> getBlockEntityType() {
        return CEBlockEntities.TRANSMISSION.get();
    }
}
