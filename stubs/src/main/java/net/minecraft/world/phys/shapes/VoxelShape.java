// Stand-in for Minecraft's VoxelShape: a plain list of boxes in block-local coordinates.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public List<AABB> toAabbs() { return boxes; }

    public VoxelShape move(double dx, double dy, double dz) {
        List<AABB> moved = new ArrayList<>(boxes.size());
        for (AABB b : boxes) moved.add(b.move(dx, dy, dz));
        return new VoxelShape(moved);
    }

    /** Drops boxes that lie wholly inside another box. */
    public VoxelShape optimize() {
        List<AABB> kept = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            AABB b = boxes.get(i);
            boolean inside = false;
            for (int j = 0; j < boxes.size() && !inside; j++) {
                AABB o = boxes.get(j);
                inside = j != i && o.minX <= b.minX && o.minY <= b.minY && o.minZ <= b.minZ && o.maxX >= b.maxX
                        && o.maxY >= b.maxY && o.maxZ >= b.maxZ && (!o.equals(b) || j < i);
            }
            // Zero-size boxes are dropped too, but touching or overlapping boxes are never merged
            // into larger ones as the game's optimize does.
            if (!inside && b.getXsize() > 0 && b.getYsize() > 0 && b.getZsize() > 0) kept.add(b);
        }
        return new VoxelShape(kept);
    }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB all = boxes.get(0);
        for (AABB b : boxes) all = all.minmax(b);
        return all;
    }

    public double min(Direction.Axis axis) {
        return boxes.isEmpty() ? Double.POSITIVE_INFINITY : bounds().min(axis);
    }

    public double max(Direction.Axis axis) {
        return boxes.isEmpty() ? Double.NEGATIVE_INFINITY : bounds().max(axis);
    }

    /** How far {@code moving} may travel along {@code axis} (up to {@code wanted}) before it touches a box. */
    public double collide(Direction.Axis axis, AABB moving, double wanted) {
        for (AABB b : boxes) {
            if (Math.abs(wanted) < 1.0E-7) return 0;
            if (!overlapsOtherAxes(axis, b, moving)) continue;
            if (wanted > 0 && b.min(axis) >= moving.max(axis) - 1.0E-7)
                wanted = Math.min(wanted, b.min(axis) - moving.max(axis));
            else if (wanted < 0 && b.max(axis) <= moving.min(axis) + 1.0E-7)
                wanted = Math.max(wanted, b.max(axis) - moving.min(axis));
        }
        return wanted;
    }

    /**
     * Where the segment from→to first enters this shape placed at {@code pos}, or null when it
     * misses; a segment starting inside gives an inside hit at its start.
     */
    @Nullable
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (boxes.isEmpty()) return null;
        Vec3 d = to.subtract(from);
        // The game already returns null below a squared length of 1.0E-7; this stub only below
        // 1.0E-14.
        if (d.lengthSqr() < 1.0E-14) return null;
        Vec3 local = from.subtract(pos.getX(), pos.getY(), pos.getZ());
        for (AABB b : boxes)
            if (b.contains(local)) return new BlockHitResult(from, Direction.getNearest(d.x, d.y, d.z).getOpposite(), pos, true);
        double best = Double.MAX_VALUE;
        Direction face = null;
        double[] o = {local.x, local.y, local.z}, v = {d.x, d.y, d.z};
        Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
        for (AABB b : boxes) {
            double[] lo = {b.minX, b.minY, b.minZ}, hi = {b.maxX, b.maxY, b.maxZ};
            double near = 0, far = 1;
            Direction entered = null;
            boolean miss = false;
            for (int a = 0; a < 3 && !miss; a++) {
                if (Math.abs(v[a]) < 1.0E-12) {
                    miss = o[a] < lo[a] || o[a] > hi[a];
                    continue;
                }
                double t1 = (lo[a] - o[a]) / v[a], t2 = (hi[a] - o[a]) / v[a];
                Direction f = v[a] > 0 ? faces[a][0] : faces[a][1];
                if (t1 > t2) { double t = t1; t1 = t2; t2 = t; }
                if (t1 > near) { near = t1; entered = f; }
                far = Math.min(far, t2);
                miss = near > far;
            }
            if (!miss && entered != null && near < best) {
                best = near;
                face = entered;
            }
        }
        return face == null ? null : new BlockHitResult(from.add(d.scale(best)), face, pos, false);
    }

    private static boolean overlapsOtherAxes(Direction.Axis axis, AABB a, AABB b) {
        for (Direction.Axis other : Direction.Axis.values())
            if (other != axis && (a.min(other) >= b.max(other) - 1.0E-7 || a.max(other) <= b.min(other) + 1.0E-7))
                return false;
        return true;
    }

    @Override
    public String toString() { return "VoxelShape" + boxes; }
}
