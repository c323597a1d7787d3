// Stand-in for the pollution mod's Pollutant: a gas block whose state carries how much gas is in it.
package com.endertech.minecraft.mods.adpother.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class Pollutant<T> extends Block {
    public static final int CAPACITY = 8;
    public static final IntegerProperty DENSITY = IntegerProperty.create("density", 1, CAPACITY);

    public Pollutant(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(DENSITY, 1));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(DENSITY);
    }

    /** The most gas one block can carry. */
    public int getPollutionCapacity() {
        return CAPACITY;
    }

    public int getCarriedPollutionAmount(BlockState state) {
        return state.is(this) ? state.getValue(DENSITY) : 0;
    }

    /** Air takes gas, and so does this gas while it is below capacity (another gas does not). */
    public boolean canStateBePumped(BlockState state) {
        if (state.getBlock() instanceof Pollutant<?>) return state.is(this) && getCarriedPollutionAmount(state) < CAPACITY;
        return state.isAir();
    }

    /** Adds up to {@code amount} gas to the block at pos; returns how much it took. */
    public int pump(Level level, BlockPos pos, int amount) {
        BlockState state = level.getBlockState(pos);
        if (amount <= 0 || !canStateBePumped(state)) return 0;
        int held = getCarriedPollutionAmount(state);
        int taken = Math.min(amount, CAPACITY - held);
        level.setBlock(pos, defaultBlockState().setValue(DENSITY, held + taken), Block.UPDATE_ALL);
        return taken;
    }
}
