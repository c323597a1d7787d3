package com.ixtano.content.refinery;

import com.ixtano.content.condenser.CompressionCondenserBlockEntity;
import com.ixtano.engine.sim.ColumnShape;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/**
 * The column looking for the compression condensers touching it from outside,
 * and asking them for compression.
 */
final class CondenserLink {

    /** How often, in calls, it scans for condensers. */
    private static final int INTERVAL = 20;

    private final List<CompressionCondenserBlockEntity> found = new ArrayList<>();
    /** Starts due, so the first scan happens on the first call. */
    private int since = INTERVAL;

    /**
     * Finds the condensers the column now touches, tells them the column needs
     * compression when it is wanted, and answers whether compression is
     * available right now.
     */
    boolean compress(Level level, ColumnShape.Result shape, boolean wanted) {
        // Scans run only every INTERVAL calls; in between, the cached condensers are used.
        if (++since >= INTERVAL) {
            since = 0;
            look(level, shape);
        }

        boolean ready = false;
        // Walking backwards lets removed entries be dropped by index without skipping the next
        // one.
        for (int i = found.size() - 1; i >= 0; i--) {
            CompressionCondenserBlockEntity unit = found.get(i);
            if (unit.isRemoved()) {
                found.remove(i);
                continue;
            }
            if (wanted && unit.ready())
                unit.demand();
            // Every condenser is asked for demand, even after one already reports ready.
            ready |= unit.ready();
        }
        return ready;
    }

    /** Forgets the condensers and makes the next call scan again. */
    void reset() {
        found.clear();
        since = INTERVAL;
    }

    private void look(Level level, ColumnShape.Result shape) {
        found.clear();
        if (!shape.formed())
            return;

        Set<BlockPos> inside = new LinkedHashSet<>();
        // Layers 0 to height + 1 inclusive, each a width-by-width square at that layer's own
        // corner, so the footprint can shift from layer to layer.
        for (int layer = 0; layer <= shape.height() + 1; layer++) {
            for (int x = shape.layerX(layer); x < shape.layerX(layer) + shape.width(); x++) {
                for (int z = shape.layerZ(layer); z < shape.layerZ(layer) + shape.width(); z++)
                    inside.add(new BlockPos(x, shape.y() + layer, z));
            }
        }

        /* The positions that touch the column's blocks from outside. */
        Set<BlockPos> beside = new LinkedHashSet<>();
        for (BlockPos pos : inside) {
            for (Direction side : Direction.values()) {
                BlockPos next = pos.relative(side);
                // Being a set, each outside position is kept once even when it touches several
                // column blocks, so a condenser is found only once.
                if (!inside.contains(next))
                    beside.add(next);
            }
        }

        for (BlockPos pos : beside) {
            if (level.isLoaded(pos) && level.getBlockEntity(pos)instanceof CompressionCondenserBlockEntity unit)
                found.add(unit);
        }
    }
}
