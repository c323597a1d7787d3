package com.ixtano.content.refinery;

import com.ixtano.engine.sim.ColumnShape;
import com.ixtano.engine.sim.Heat;
import com.ixtano.engine.sim.WindowTint;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

/**
 * Reads a column's shape out of the world's blocks, so the engine can work on
 * plain data, and writes the column's working state back onto its sections.
 */
public final class RefiningColumns {

    private RefiningColumns() {}

    /** What one position offers. Only loaded positions answer. */
    public static ColumnShape.Part partAt(Level level, BlockPos pos) {
        // Unloaded positions count as OTHER, so scanning never loads chunks.
        if (!level.isLoaded(pos))
            return ColumnShape.Part.OTHER;

        Block block = level.getBlockState(pos).getBlock();
        if (block instanceof ColumnSectionBlock)
            return ColumnShape.Part.SECTION;
        if (block instanceof ColumnPortBlock port)
            return port.part();
        return ColumnShape.Part.OTHER;
    }

    /** Reads the column's shape, starting from the given position. */
    public static ColumnShape.Result scan(Level level, BlockPos pos) {
        // One cursor is reused for every query, so a position handed to partAt is only valid
        // during that call.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        ColumnShape.World world = new ColumnShape.World() {
            @Override
            public ColumnShape.Part at(int x, int y, int z) {
                return partAt(level, cursor.set(x, y, z));
            }

            @Override
            public boolean clear(int x, int y, int z) {
                cursor.set(x, y, z);
                // A spot counts as clear only when it is loaded, within the world's height and
                // replaceable.
                return level.isLoaded(cursor) && level.isInWorldBounds(cursor)
                    && level.getBlockState(cursor).canBeReplaced();
            }
        };
        return ColumnShape.scan(world, pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * The heat under the column's footprint: the hottest burner heat among
     * the positions just below the base.
     */
    public static Heat heatUnder(Level level, ColumnShape.Result shape) {
        // Starts at NONE, so a column over nothing, or over only unloaded spots, reports no heat.
        Heat best = Heat.NONE;
        for (int x = shape.x(); x < shape.x() + shape.width(); x++) {
            for (int z = shape.z(); z < shape.z() + shape.width(); z++) {
                BlockPos below = new BlockPos(x, shape.y() - 1, z);
                if (!level.isLoaded(below))
                    continue;

                BlazeBurnerBlock.HeatLevel burner = BasinBlockEntity.getHeatLevelOf(level.getBlockState(below));
                best = best.hotter(heatOf(burner));
            }
        }
        return best;
    }

    /** Shows a column as working or idle, with amber windows throughout. */
    public static void showWork(Level level, ColumnShape.Result shape, boolean working) {
        showWork(level, shape, working, com.ixtano.engine.sim.WindowTint.AMBER,
            com.ixtano.engine.sim.WindowTint.AMBER);
    }

    /** The window colour for a fluid: this mod's fluids by name, anything else amber. */
    public static WindowTint tintOf(Fluid fluid) {
        ResourceLocation key = BuiltInRegistries.FLUID.getKey(fluid);
        if (!"create_engines".equals(key.getNamespace()))
            return WindowTint.AMBER;
        // Removing "flowing_" gives a flowing fluid the same tint as its source; every occurrence
        // in the path is removed.
        return WindowTint.ofPath(key.getPath().replace("flowing_", ""));
    }

    /**
     * Shows a column as working: feed colour in the lower half of the sections,
     * product colour in the upper half, and the resting amber when it is idle.
     */
    public static void showWork(Level level, ColumnShape.Result shape, boolean working,
            com.ixtano.engine.sim.WindowTint feed, com.ixtano.engine.sim.WindowTint product) {
        if (!shape.formed())
            return;

        // Only layers 1 to height hold sections, unlike the condenser scan, which also covers
        // layer 0 and height + 1.
        for (int layer = 1; layer <= shape.height(); layer++) {
            for (int x = shape.layerX(layer); x < shape.layerX(layer) + shape.width(); x++) {
                for (int z = shape.layerZ(layer); z < shape.layerZ(layer) + shape.width(); z++) {
                    BlockPos at = new BlockPos(x, shape.y() + layer, z);
                    if (!level.isLoaded(at))
                        continue;
                    BlockState state = level.getBlockState(at);
                    if (!(state.getBlock() instanceof ColumnSectionBlock))
                        continue;

                    // The lower half gets the feed colour, and the middle layer counts as lower:
                    // height 5 gives (5 + 1) / 2 = 3, so layers 1 to 3 show feed and 4 to 5 show
                    // product; height 4 splits 2 and 2.
                    com.ixtano.engine.sim.WindowTint tint = !working
                        ? com.ixtano.engine.sim.WindowTint.AMBER
                        : layer <= (shape.height() + 1) / 2 ? feed : product;
                    BlockState want = state
                        .setValue(ColumnSectionBlock.ACTIVE, working)
                        .setValue(ColumnSectionBlock.TINT, tint.ordinal());
                    // Unchanged sections are skipped so an idle column causes no block updates.
                    if (want != state)
                        level.setBlock(at, want, 2);
                }
            }
        }
    }

    static Heat heatOf(BlazeBurnerBlock.HeatLevel level) {
        return switch (level) {
            case SEETHING -> Heat.SUPERHEATED;
            case KINDLED, FADING -> Heat.HEATED;
            // Any level not listed gives NONE unless its name is exactly LOW.
            default -> "LOW".equals(level.name()) ? Heat.LOW : Heat.NONE;
        };
    }
}
