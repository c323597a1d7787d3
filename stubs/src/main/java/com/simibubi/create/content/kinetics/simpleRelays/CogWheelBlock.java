// Stand-in for Create's CogWheelBlock: a small or large cogwheel on a shaft, meshing with cogs around it.
package com.simibubi.create.content.kinetics.simpleRelays;

import com.simibubi.create.AllShapes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * No placement check is made here, whereas Create's cogwheel refuses positions where it would
 * clash with nearby cogs.
 */
public class CogWheelBlock extends ShaftBlock implements ICogWheel {
    protected final boolean isLarge;

    protected CogWheelBlock(boolean large, Properties properties) {
        super(properties);
        this.isLarge = large;
    }

    public static CogWheelBlock small(Properties properties) {
        return new CogWheelBlock(false, properties);
    }

    public static CogWheelBlock large(Properties properties) {
        return new CogWheelBlock(true, properties);
    }

    @Override
    public boolean isLargeCog() {
        return isLarge;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return (isLarge ? AllShapes.LARGE_GEAR : AllShapes.SMALL_GEAR).get(state.getValue(AXIS));
    }
}
