/*
 * Keeps a part's LIT block-state property in step with its engine and turns that property into
 * light. set writes it, light reads it, and onlyGlowChanged lets a state-change handler ignore a
 * change that touched nothing but LIT.
 */
package com.ixtano.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * The glow of a running engine's heads and housings: their {@code LIT} state, and the light it
 * gives. Cylinders have no glow of their own.
 */
public final class EngineGlow {
    /** The light a lit part gives. */
    public static final int LIGHT = 7;

    private EngineGlow() {}

    public static int light(BlockState state) {
        // Blocks without the LIT property give no light, whatever else their state holds.
        return state.hasProperty(BlockStateProperties.LIT) && state.getValue(BlockStateProperties.LIT) ? LIGHT : 0;
    }

    /** Lights or darkens the part at {@code pos}; nothing where it isn't loaded or can't glow. */
    public static void set(Level level, BlockPos pos, boolean lit) {
        if (!level.isLoaded(pos)) return;
        BlockState state = level.getBlockState(pos);
        // Returning early on an unchanged value avoids a needless setBlock and the neighbour
        // updates that UPDATE_ALL would send.
        if (!state.hasProperty(BlockStateProperties.LIT) || state.getValue(BlockStateProperties.LIT) == lit) return;
        level.setBlock(pos, state.setValue(BlockStateProperties.LIT, lit), Block.UPDATE_ALL);
    }

    /** Whether two states of one block differ only in their glow, which must not change the engine. */
    public static boolean onlyGlowChanged(BlockState state, BlockState other) {
        // The last test copies other's LIT onto state and compares the whole states, so any other
        // property that differs makes the result false.
        return state.getBlock() == other.getBlock() && state.hasProperty(BlockStateProperties.LIT)
                && state.getValue(BlockStateProperties.LIT) != other.getValue(BlockStateProperties.LIT)
                && state.setValue(BlockStateProperties.LIT, other.getValue(BlockStateProperties.LIT)).equals(other);
    }
}
