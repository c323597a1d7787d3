// Stand-in for Minecraft's Shapes: builds and combines box-list shapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {}

    public static VoxelShape empty() { return EMPTY; }

    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 > x2 || y1 > y2 || z1 > z2) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return create(new AABB(x1, y1, z1, x2, y2, z2));
    }

    public static VoxelShape create(AABB box) {
        // The game already treats any side thinner than 1.0E-7 as empty; here only zero or
        // negative sizes do.
        return box.getXsize() <= 0 || box.getYsize() <= 0 || box.getZsize() <= 0 ? EMPTY : new VoxelShape(List.of(box));
    }

    public static VoxelShape or(VoxelShape a, VoxelShape b) {
        if (a.isEmpty()) return b;
        if (b.isEmpty()) return a;
        // Boxes are only appended, so overlaps remain and toAabbs lists them all, while the game
        // merges the union into one voxel shape.
        List<AABB> all = new ArrayList<>(a.boxes);
        all.addAll(b.boxes);
        return new VoxelShape(all);
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        VoxelShape shape = first;
        for (VoxelShape o : others) shape = or(shape, o);
        return shape;
    }

    public static VoxelShape join(VoxelShape a, VoxelShape b, BooleanOp op) {
        return switch (op) {
            case OR -> or(a, b);
            case AND -> new VoxelShape(intersect(a.boxes, b.boxes));
            case ONLY_FIRST -> new VoxelShape(subtract(a.boxes, b.boxes));
            case ONLY_SECOND -> new VoxelShape(subtract(b.boxes, a.boxes));
        };
    }

    private static List<AABB> intersect(List<AABB> as, List<AABB> bs) {
        List<AABB> out = new ArrayList<>();
        for (AABB a : as)
            for (AABB b : bs)
                if (a.intersects(b))
                    out.add(new AABB(Math.max(a.minX, b.minX), Math.max(a.minY, b.minY), Math.max(a.minZ, b.minZ),
                            Math.min(a.maxX, b.maxX), Math.min(a.maxY, b.maxY), Math.min(a.maxZ, b.maxZ)));
        return out;
    }

    private static List<AABB> subtract(List<AABB> as, List<AABB> bs) {
        List<AABB> rest = new ArrayList<>(as);
        for (AABB cut : bs) {
            List<AABB> next = new ArrayList<>();
            for (AABB a : rest) {
                if (!a.intersects(cut)) { next.add(a); continue; }
                // Slabs of a outside cut, along x, then y, then z.
                double x1 = Math.max(a.minX, cut.minX), x2 = Math.min(a.maxX, cut.maxX);
                double y1 = Math.max(a.minY, cut.minY), y2 = Math.min(a.maxY, cut.maxY);
                if (a.minX < x1) next.add(new AABB(a.minX, a.minY, a.minZ, x1, a.maxY, a.maxZ));
                if (x2 < a.maxX) next.add(new AABB(x2, a.minY, a.minZ, a.maxX, a.maxY, a.maxZ));
                if (a.minY < y1) next.add(new AABB(x1, a.minY, a.minZ, x2, y1, a.maxZ));
                if (y2 < a.maxY) next.add(new AABB(x1, y2, a.minZ, x2, a.maxY, a.maxZ));
                if (a.minZ < cut.minZ) next.add(new AABB(x1, y1, a.minZ, x2, y2, cut.minZ));
                if (cut.maxZ < a.maxZ) next.add(new AABB(x1, y1, cut.maxZ, x2, y2, a.maxZ));
            }
            rest = next;
        }
        return rest;
    }
}
