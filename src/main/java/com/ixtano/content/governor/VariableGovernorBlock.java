/*
 * Defines a governor variant that reuses all of GovernorBlock's comparator, placement and removal
 * handling, including topology marking. It changes only the outline and the block-entity type.
 */
package com.ixtano.content.governor;

import com.ixtano.content.PartShapes;
import com.ixtano.registry.CEBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A governor whose speed is set from redstone; to the scanner it is a governor like any other. */
public class VariableGovernorBlock extends GovernorBlock {

    public VariableGovernorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This fixed shape replaces the plain governor's for every state.
        return PartShapes.VARIABLE_GOVERNOR;
    }

    @Override
    public BlockEntityType<? extends GovernorBlockEntity> getBlockEntityType() {
        // getBlockEntityClass is inherited, so whatever this type creates must still be a
        // GovernorBlockEntity.
        return CEBlockEntities.VARIABLE_GOVERNOR.get();
    }
}
