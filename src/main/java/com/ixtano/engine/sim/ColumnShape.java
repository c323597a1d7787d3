package com.ixtano.engine.sim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Reads the blocks around one start position and reports whether they form a
 * distillation column: a square reboiler base, a stack of section layers that
 * may lean one block sideways per level, and a condenser layer on top. If not,
 * the result names the fault. Places nothing.
 *
 * <p>The block predicate is supplied through {@link World}.
 */
public final class ColumnShape {

    /** Most section layers a column may have. */
    public static final int MAX_HEIGHT = 32;

    /** What a position holds, as far as the column is concerned - see {@link World#at}. */
    public enum Part {OTHER, REBOILER, SECTION, CONDENSER}

    /** Why a scan did not form a column, or {@link #NONE} if it did. */
    public enum Fault {
        NONE,
        BASE,
        NO_SECTION,
        RAGGED,
        NO_CONDENSER,
        TOO_TALL,
        LEAN_BLOCKED
    }

    /** The lateral steps the walk tries, in order; also what a joint's direction indexes into. */
    public static final int[][] STEPS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    /**
     * One position where a leaning level is not covered by the level below it
     * (or the level above it), with the direction of the lean.
     *
     * @param upper true for a cell of the lower layer the upper one no longer
     *              covers (reported one level up), false for a cell of the upper
     *              layer that overhangs the lower one (reported one level down)
     */
    public record Joint(int x, int y, int z, int dir, boolean upper) {}

    /**
     * What a scan reports.
     *
     * @param x      the base layer's minimum x corner; other levels add {@link #offsetX}
     * @param z      the base layer's minimum z corner; other levels add {@link #offsetZ}
     * @param height the number of section layers
     * @param lean   x then z offset per level, from the base up to the condenser;
     *               empty when no lean was recorded
     */
    public record Result(
            Fault fault, int x, int y, int z, int width, int height,
            int[] lean, int blockedX, int blockedY, int blockedZ) {

        /**
         * No lean recorded and no blocked position, as used for every fault except LEAN_BLOCKED.
         */
        public Result(Fault fault, int x, int y, int z, int width, int height) {
            this(fault, x, y, z, width, height, new int[0], 0, 0, 0);
        }

        /** 0 for a layer outside the recorded offsets. */
        public int offsetX(int layer) {
            // Lean holds x,z pairs, one per level: pair 0 is the base and pair height+1 is the
            // condenser. A layer needs both of its entries present, otherwise it counts as offset
            // 0.
            return layer < 0 || 2 * layer + 1 >= lean.length ? 0 : lean[2 * layer];
        }

        public int offsetZ(int layer) {
            return layer < 0 || 2 * layer + 1 >= lean.length ? 0 : lean[2 * layer + 1];
        }

        /** Whether any level is offset from the base's footprint. */
        public boolean leans() {
            for (int v : lean) if (v != 0) return true;
            return false;
        }

        /** The layer's minimum corner, with its lean applied. */
        public int layerX(int layer) { return x + offsetX(layer); }
        public int layerZ(int layer) { return z + offsetZ(layer); }

        /**
         * Every position where a level boundary shifts, derived from the
         * offsets. Empty for a column that does not lean.
         */
        public List<Joint> joints() {
            List<Joint> out = new ArrayList<>();
            if (!leans() || width <= 0) return out;
            // Each level is compared with the one below, up to and including the condenser. A
            // level with no shift gives -1 from dirOf and adds no joints.
            for (int layer = 1; layer <= height + 1; layer++) {
                int dx = offsetX(layer) - offsetX(layer - 1);
                int dz = offsetZ(layer) - offsetZ(layer - 1);
                int dir = dirOf(dx, dz);
                if (dir < 0) continue;
                // Example: width 1 with the base at x=0 and level 1 at x=1. Cell x=1 overhangs and
                // is reported at base y with upper false. Cell x=0 is uncovered and is reported at
                // y+1 with upper true.
                int ax = layerX(layer - 1), az = layerZ(layer - 1);
                int bx = layerX(layer), bz = layerZ(layer);
                int lowY = y + layer - 1;
                // Covers the bounding box of both footprints, which is at most width+1 on the lean
                // axis.
                for (int px = Math.min(ax, bx); px < Math.max(ax, bx) + width; px++)
                    for (int pz = Math.min(az, bz); pz < Math.max(az, bz) + width; pz++) {
                        boolean inA = in(px, pz, ax, az, width);
                        boolean inB = in(px, pz, bx, bz, width);
                        if (inB && !inA) out.add(new Joint(px, lowY, pz, dir, false));
                        else if (inA && !inB) out.add(new Joint(px, lowY + 1, pz, dir, true));
                    }
            }
            return out;
        }

        /** Compares the lean offsets by content, not by array identity. */
        @Override
        public boolean equals(Object other) {
            // Needed because the record's generated equals would compare the lean array by
            // identity.
            if (!(other instanceof Result r)) return false;
            return fault == r.fault && x == r.x && y == r.y && z == r.z
                    && width == r.width && height == r.height && Arrays.equals(lean, r.lean)
                    && blockedX == r.blockedX && blockedY == r.blockedY && blockedZ == r.blockedZ;
        }

        @Override
        public int hashCode() {
            return Objects.hash(fault, x, y, z, width, height, Arrays.hashCode(lean),
                    blockedX, blockedY, blockedZ);
        }

        /** Whether the scan found a complete column. */
        public boolean formed() { return fault == Fault.NONE; }

        public boolean contains(int x, int y, int z) {
            int layer = y - this.y;
            // Layer 0 is the reboiler and layer height+1 is the condenser. A width of 0 from a
            // fault result contains nothing.
            return width > 0 && layer >= 0 && layer <= height + 1
                    && in(x, z, layerX(layer), layerZ(layer), width);
        }

        /** The condenser layer's y. */
        public int topY() { return y + height + 1; }
    }

    /**
     * Half-open square: ox..ox+width-1 on both axes.
     */
    private static boolean in(int x, int z, int ox, int oz, int width) {
        return x >= ox && x < ox + width && z >= oz && z < oz + width;
    }

    /** Which flat direction {@code (dx, dz)} is, as indexed into {@link #STEPS}; -1 for none. */
    static int dirOf(int dx, int dz) {
        // A diagonal or zero step is not in STEPS, so it gives -1.
        for (int i = 0; i < STEPS.length; i++)
            if (STEPS[i][0] == dx && STEPS[i][1] == dz) return i;
        return -1;
    }

    /**
     * Shared result for starts that cannot lead to a reboiler. Width 0 makes contains false and
     * joints empty.
     */
    private static final Result NOTHING = new Result(Fault.BASE, 0, 0, 0, 0, 0);

    private ColumnShape() {}

    public static Result scan(World world, int x, int y, int z) {
        if (world.at(x, y, z) == Part.OTHER) return NOTHING;

        // Walk down to the reboiler, following a lean back one step per level.
        int y0 = y, x0 = x, z0 = z;
        // Each pass of the loop either returns or drops one level, so the walk goes down at most
        // 70 levels. That is more than MAX_HEIGHT plus base and condenser.
        int guard = 70;
        while (world.at(x0, y0, z0) != Part.REBOILER) {
            if (--guard < 0) return NOTHING;
            // Any column part below is followed straight down before a lean is tried.
            if (world.at(x0, y0 - 1, z0) != Part.OTHER) { y0--; continue; }
            // Only a section can step sideways, and it steps to a section one level down.
            if (world.at(x0, y0, z0) != Part.SECTION) return NOTHING;
            boolean moved = false;
            // When several neighbours qualify, the first in STEPS order wins.
            for (int[] step : STEPS)
                if (world.at(x0 + step[0], y0 - 1, z0 + step[1]) == Part.SECTION) {
                    x0 += step[0]; z0 += step[1]; y0--; moved = true; break;
                }
            if (!moved) return NOTHING;
        }
        y = y0;

        // The reboiler base, grown from the block found.
        int minX = x0, maxX = x0, minZ = z0, maxZ = z0;
        boolean changed = true;
        // Growth stops once a side spans more than 3. The width check below then rejects the base.
        while (changed && maxX - minX < 3 && maxZ - minZ < 3) {
            changed = false;
            for (int px = minX - 1; px <= maxX + 1; px++)
                for (int pz = minZ - 1; pz <= maxZ + 1; pz++) {
                    if (px >= minX && px <= maxX && pz >= minZ && pz <= maxZ) continue;
                    if (world.at(px, y, pz) != Part.REBOILER) continue;
                    // Only blocks edge-adjacent to the footprint join. A diagonal-only block can
                    // join on a later pass.
                    if (!touches(world, px, y, pz, minX, maxX, minZ, maxZ)) continue;
                    minX = Math.min(minX, px); maxX = Math.max(maxX, px);
                    minZ = Math.min(minZ, pz); maxZ = Math.max(maxZ, pz);
                    changed = true;
                }
        }
        int width = maxX - minX + 1;
        // The grown box must be square, 1 to 3 wide and entirely reboiler. A box with a
        // non-reboiler hole fails here.
        if (width != maxZ - minZ + 1 || width < 1 || width > 3
                || !layerIs(world, Part.REBOILER, minX, y, minZ, width))
            return new Result(Fault.BASE, minX, y, minZ, 0, 0);

        // The climb: one layer at a time, recording each layer's offset from the base.
        int height = 0, ox = 0, oz = 0;
        List<Integer> lean = new ArrayList<>();
        // The base's own offset pair is always 0,0.
        lean.add(0); lean.add(0);
        for (int layerY = y + 1; ; layerY++) {
            // A straight layer is checked before a lean, so straight always wins.
            if (layerIs(world, Part.SECTION, minX + ox, layerY, minZ + oz, width)) {
                // TOO_TALL reports height MAX_HEIGHT+1.
                if (++height > MAX_HEIGHT) return new Result(Fault.TOO_TALL, minX, y, minZ, width, height);
                lean.add(ox); lean.add(oz);
                continue;
            }
            if (layerIs(world, Part.CONDENSER, minX + ox, layerY, minZ + oz, width)) {
                // A condenser sitting directly on the reboiler is reported as NO_SECTION.
                if (height == 0) return new Result(Fault.NO_SECTION, minX, y, minZ, width, 0);
                // the condenser sits at the offset of the topmost section
                lean.add(ox); lean.add(oz);
                return finish(world, minX, y, minZ, width, height, lean);
            }
            // Lean: a full section layer one step off the current footprint.
            boolean stepped = false;
            // No lean off the base, so the first section must sit straight on it. The condenser is
            // only matched at the current offset, so it cannot lean.
            if (height >= 1) for (int[] step : STEPS)
                if (layerIs(world, Part.SECTION, minX + ox + step[0], layerY, minZ + oz + step[1], width)) {
                    ox += step[0]; oz += step[1];
                    if (++height > MAX_HEIGHT) return new Result(Fault.TOO_TALL, minX, y, minZ, width, height);
                    lean.add(ox); lean.add(oz);
                    stepped = true;
                    break;
                }
            if (stepped) continue;

            boolean any = false;
            // Any column part in the current footprint means a partial layer, reported as RAGGED.
            // A fully empty footprint means a missing layer.
            for (int px = minX + ox; px < minX + ox + width; px++)
                for (int pz = minZ + oz; pz < minZ + oz + width; pz++)
                    any |= world.at(px, layerY, pz) != Part.OTHER;
            if (any) return new Result(Fault.RAGGED, minX, y, minZ, width, height);
            return new Result(height == 0 ? Fault.NO_SECTION : Fault.NO_CONDENSER, minX, y, minZ, width, height);
        }
    }

    /**
     * The column is complete; for a leaning one, check that every joint
     * position is clear and used only once.
     */
    private static Result finish(World world, int minX, int y, int minZ, int width, int height, List<Integer> lean) {
        int[] offsets = lean.stream().mapToInt(Integer::intValue).toArray();
        Result formed = new Result(Fault.NONE, minX, y, minZ, width, height, offsets, 0, 0, 0);
        if (!formed.leans()) return formed;
        // A lean followed by a lean straight back puts two joints on one cell. In the example
        // above, going back to x=0 at level 2 reports (0, y+1) a second time, which fails here.
        Set<Long> used = new HashSet<>();
        for (Joint joint : formed.joints()) {
            boolean taken = !used.add(key(joint.x(), joint.y(), joint.z()));
            if (!taken && world.clear(joint.x(), joint.y(), joint.z())) continue;
            // The blocked result carries no lean, so its joints are empty. The blocking position
            // is in blockedX/Y/Z.
            return new Result(Fault.LEAN_BLOCKED, minX, y, minZ, width, height,
                    new int[0], joint.x(), joint.y(), joint.z());
        }
        return formed;
    }

    // Packs a position: x in the top 26 bits, z in the next 26, y in the bottom 12.
    private static long key(int x, int y, int z) {
        // x and z wrap modulo 2^26 and y modulo 4096, so positions that far apart share a key.
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    /** Whether {@code (px, pz)} is flat-adjacent to the footprint so far. */
    private static boolean touches(World world, int px, int py, int pz, int minX, int maxX, int minZ, int maxZ) {
        return inside(px + 1, pz, minX, maxX, minZ, maxZ) || inside(px - 1, pz, minX, maxX, minZ, maxZ)
                || inside(px, pz + 1, minX, maxX, minZ, maxZ) || inside(px, pz - 1, minX, maxX, minZ, maxZ);
    }

    private static boolean inside(int px, int pz, int minX, int maxX, int minZ, int maxZ) {
        return px >= minX && px <= maxX && pz >= minZ && pz <= maxZ;
    }

    private static boolean layerIs(World world, Part part, int minX, int y, int minZ, int width) {
        for (int x = minX; x < minX + width; x++)
            for (int z = minZ; z < minZ + width; z++)
                if (world.at(x, y, z) != part) return false;
        return true;
    }

    /** The view of the blocks a scan reads. */
    @FunctionalInterface
    public interface World {
        Part at(int x, int y, int z);

        /** Whether a position is free for a lean joint; by default, when it holds no column part. */
        default boolean clear(int x, int y, int z) {
            // Overriding this lets a caller refuse positions that hold no column part.
            return at(x, y, z) == Part.OTHER;
        }
    }
}
