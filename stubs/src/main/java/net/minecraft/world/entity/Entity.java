// Stand-in for Minecraft's Entity: a position, a facing and a level; only what this mod calls.
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity {
    private Level level;
    private double x, y, z;
    private float xRot, yRot;
    private boolean shiftKeyDown;
    private boolean removed;
    protected UUID uuid = UUID.randomUUID();
    /** Whether the entity keeps blocks from being placed where it stands. */
    public boolean blocksBuilding;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }

    /** The horizontal direction faced, from the yaw (0 = south, 90 = west). */
    public Direction getDirection() {
        return switch (Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4)) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    /** Unit vector of where the entity looks. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public float getEyeHeight() { return getBbHeight() * 0.85F; }

    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }

    /**
     * Every entity here is 0.6 wide and 1.8 tall unless a subclass overrides it; Minecraft takes
     * the size from the entity type.
     */
    public float getBbWidth() { return 0.6F; }

    public float getBbHeight() { return 1.8F; }

    public AABB getBoundingBox() {
        double r = getBbWidth() / 2.0;
        return new AABB(x - r, y, z - r, x + r, y + getBbHeight(), z + r);
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }

    public double distanceToSqr(Entity e) { return distanceToSqr(e.x, e.y, e.z); }

    public UUID getUUID() { return uuid; }

    /**
     * The class's simple name is used here; Minecraft gives the custom name if one is set, else
     * the entity type's name.
     */
    public Component getName() { return Component.literal(getClass().getSimpleName()); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }

    public boolean isSpectator() { return false; }

    public boolean isRemoved() { return removed; }

    /** Takes the entity out of the world (an item picked up, for one). */
    public void discard() { removed = true; }

    /**
     * How far a box may move along {@code want} before it runs into the blocks of the level or the
     * extra shapes given; axes are resolved one at a time (y, then x, then z).
     */
    public static Vec3 collideBoundingBox(@Nullable Entity entity, Vec3 want, AABB box, Level level, List<VoxelShape> extra) {
        double[] d = {want.x, want.y, want.z};
        // The axis order is fixed here; Minecraft moves along Z before X when the Z part of the
        // move is the larger.
        Direction.Axis[] order = {Direction.Axis.Y, Direction.Axis.X, Direction.Axis.Z};
        int[] index = {1, 0, 2};
        AABB reach = box.expandTowards(want);
        for (int k = 0; k < 3; k++) {
            Direction.Axis axis = order[k];
            double move = d[index[k]];
            for (VoxelShape shape : extra) move = shape.collide(axis, box, move);
            for (int bx = (int) Math.floor(reach.minX) - 1; bx <= (int) Math.floor(reach.maxX) + 1; bx++)
                for (int by = (int) Math.floor(reach.minY) - 1; by <= (int) Math.floor(reach.maxY) + 1; by++)
                    for (int bz = (int) Math.floor(reach.minZ) - 1; bz <= (int) Math.floor(reach.maxZ) + 1; bz++) {
                        BlockPos p = new BlockPos(bx, by, bz);
                        move = level.getBlockState(p).getCollisionShape(level, p).move(bx, by, bz).collide(axis, box, move);
                    }
            d[index[k]] = move;
            box = switch (axis) {
                case X -> box.move(move, 0, 0);
                case Y -> box.move(0, move, 0);
                case Z -> box.move(0, 0, move);
            };
        }
        return new Vec3(d[0], d[1], d[2]);
    }
}
