package com.ixtano.content.refinery;

import com.ixtano.engine.sim.ColumnShape;
import com.ixtano.engine.sim.Tuning;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * The Catalyst Bed's coupling to its column: a formed bed with a working section is ready, and in
 * wear-mode it wears with feed throughput. Every {@link #FEED_PER_STEP} mB of feed wears the
 * most-worn working section of the column by one step.
 */
public final class BedLink {
    /** mB of feed per wear-mode wear step. */
    public static final int FEED_PER_STEP = 16_000;

    /** Feed carried toward the next wear-mode wear step. */
    private int carried;

    /**
     * Whether the bed is on: the column forms and at least one loaded section is a working
     * catalyst section.
     */
    public boolean ready(Level level, ColumnShape.Result shape) {
        // Sections in unloaded chunks are not read, so a bed whose only working section is
        // unloaded reports not ready.
        if (!shape.formed()) {
            return false;
        }
        boolean found = false;
        for (BlockPos at : positions(shape)) {
            if (!level.isLoaded(at)) {
                continue;
            }
            BlockState state = level.getBlockState(at);
            if (CatalystSectionBlock.works(state)) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Accounts one bed pass of {@code feedUsed} mB. Wear-mode turns this into wear on the worst
     * working section; otherwise the pass is wear-free.
     */
    public void pass(Level level, ColumnShape.Result shape, int feedUsed) {
        if (!Tuning.wearMode || feedUsed <= 0 || !shape.formed()) {
            return;
        }
        // The remainder carries over between passes. For example, two 10,000 mB passes give one
        // step and leave 4,000 mB carried.
        carried += feedUsed;
        // One large pass can wear several steps. Each step picks the worst section again, so the
        // same section may wear repeatedly.
        while (carried >= FEED_PER_STEP) {
            carried -= FEED_PER_STEP;
            // Most-worn working section first.
            BlockPos worst = null;
            int most = -1;
            for (BlockPos at : positions(shape)) {
                if (!level.isLoaded(at)) {
                    continue;
                }
                BlockState state = level.getBlockState(at);
                // Strict comparison gives ties to the first section in position order: lowest
                // layer, then x, then z.
                if (CatalystSectionBlock.works(state) && state.getValue(CatalystSectionBlock.WEAR) > most) {
                    most = state.getValue(CatalystSectionBlock.WEAR);
                    worst = at;
                }
            }
            if (worst == null) {
                // This step's 16,000 mB has already been taken off and is not restored.
                return; // no loaded working section left to wear
            }
            level.setBlock(worst, level.getBlockState(worst).setValue(CatalystSectionBlock.WEAR, most + 1), 3);
        }
    }

    /** Every position of the column's square layers, layer by layer above its base. */
    private static List<BlockPos> positions(ColumnShape.Result shape) {
        List<BlockPos> out = new ArrayList<>();
        // Layer 0, the base, is excluded. Each layer has its own origin, so a width 3, height 4
        // column yields 36 positions.
        for (int layer = 1; layer <= shape.height(); layer++) {
            for (int x = shape.layerX(layer); x < shape.layerX(layer) + shape.width(); x++) {
                for (int z = shape.layerZ(layer); z < shape.layerZ(layer) + shape.width(); z++) {
                    out.add(new BlockPos(x, shape.y() + layer, z));
                }
            }
        }
        return out;
    }
}
