// Stand-in for Create's CasingConnectivity: which blocks count as which casing, and on which faces.
package com.simibubi.create.content.decoration.encasing;

import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BiPredicate;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class CasingConnectivity {
    private final Map<Block, Entry> entries = new IdentityHashMap<>();

    public Entry get(BlockState blockState) {
        return entries.get(blockState.getBlock());
    }

    /** The block shows this casing on every face. */
    public void makeCasing(Block block, CTSpriteShiftEntry casing) {
        make(block, casing, (state, face) -> true);
    }

    /** The block shows this casing on the faces the predicate allows. */
    public void make(Block block, CTSpriteShiftEntry casing, BiPredicate<BlockState, Direction> predicate) {
        entries.put(block, new Entry(block, casing, predicate));
    }

    public static class Entry {
        private final Block block;
        private final CTSpriteShiftEntry casing;
        private final BiPredicate<BlockState, Direction> validSides;

        private Entry(Block block, CTSpriteShiftEntry casing, BiPredicate<BlockState, Direction> validSides) {
            this.block = block;
            this.casing = casing;
            this.validSides = validSides;
        }

        public CTSpriteShiftEntry getCasing() {
            return casing;
        }

        public boolean isSideValid(BlockState state, Direction face) {
            return validSides.test(state, face);
        }

        public Block getBlock() {
            return block;
        }
    }
}
