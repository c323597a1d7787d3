/*
 * Defines an exhaust-side sensor pipe whose block state carries Create's blaze burner heat level,
 * so the level can be read from the state and the block can glow by it. Heat changes are marked as
 * changes of look only. The shape and the block entity type come from PartShapes and the
 * registered HEAT_EXCHANGER type.
 */
package com.ixtano.content.airflow;

import com.ixtano.content.PartShapes;
import com.ixtano.registry.CEBlockEntities;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Exhaust Heat Exchanger: a sensor on an exhaust run that takes heat from the exhaust. Its
 * block entity shows how much as a heat level a basin or boiler above can use, and it glows with
 * it.
 */
public class HeatExchangerBlock extends SensorBlock<HeatExchangerBlockEntity> {

    public HeatExchangerBlock(BlockBehaviour.Properties properties) {
        super(properties, PortKind.EXHAUST);
        // Starts cold: NONE maps to light 0 in light().
        registerDefaultState(defaultBlockState().setValue(BlazeBurnerBlock.HEAT_LEVEL, BlazeBurnerBlock.HeatLevel.NONE));
    }

    /** Light by heat level: none when cold, brighter as it heats. */
    public static int light(BlockState state) {
        // Only KINDLED and SEETHING glow; NONE, SMOULDERING and FADING fall to the default of 0.
        return switch (state.getValue(BlazeBurnerBlock.HEAT_LEVEL)) {
            case KINDLED -> 7;
            case SEETHING -> 12;
            default -> 0;
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The parent's properties stay, and the heat level is added to them.
        builder.add(BlazeBurnerBlock.HEAT_LEVEL);
    }

    /** A change of heat level only changes the look, not the engine. */
    @Override
    protected boolean onlyLookChanged(BlockState state, BlockState other) {
        // Copies other's heat level onto state and compares the two. For example, the same block
        // at KINDLED and at SEETHING becomes equal, giving true; any other property that differs
        // remains and gives false.
        return state.is(other.getBlock())
                && state.setValue(BlazeBurnerBlock.HEAT_LEVEL, other.getValue(BlazeBurnerBlock.HEAT_LEVEL)).equals(other);
    }

    @Override
    protected VoxelShape body() {
        return PartShapes.EXCHANGER_BODY;
    }

    @Override
    public Class<HeatExchangerBlockEntity> getBlockEntityClass() {
        return HeatExchangerBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends HeatExchangerBlockEntity> getBlockEntityType() {
        return CEBlockEntities.HEAT_EXCHANGER.get();
    }
}
