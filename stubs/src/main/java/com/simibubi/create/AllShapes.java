// Stand-in for Create's AllShapes: the pole and gear shapes, one per axis.
package com.simibubi.create;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class AllShapes {
    public static final VoxelShaper FOUR_VOXEL_POLE = pole(4);
    public static final VoxelShaper SIX_VOXEL_POLE = pole(6);
    public static final VoxelShaper EIGHT_VOXEL_POLE = pole(8);
    public static final VoxelShaper SMALL_GEAR = disc(12, 4);
    public static final VoxelShaper LARGE_GEAR = disc(16, 4);

    private AllShapes() {
    }

    /** A centred square pole of the given width (in sixteenths) running along the axis. */
    private static VoxelShaper pole(double width) {
        return along(width, 16);
    }

    private static VoxelShaper disc(double width, double thickness) {
        return along(width, thickness);
    }

    private static VoxelShaper along(double width, double length) {
        double lo = (16 - width) / 2, hi = 16 - lo;
        double a = (16 - length) / 2, b = 16 - a;
        Map<Direction.Axis, VoxelShape> shapes = new EnumMap<>(Direction.Axis.class);
        shapes.put(Direction.Axis.X, Block.box(a, lo, lo, b, hi, hi));
        shapes.put(Direction.Axis.Y, Block.box(lo, a, lo, hi, b, hi));
        shapes.put(Direction.Axis.Z, Block.box(lo, lo, a, hi, hi, b));
        return new VoxelShaper(shapes);
    }

    /** A shape for each axis. */
    public static final class VoxelShaper {
        private final Map<Direction.Axis, VoxelShape> shapes;

        private VoxelShaper(Map<Direction.Axis, VoxelShape> shapes) {
            this.shapes = shapes;
        }

        public VoxelShape get(Direction.Axis axis) {
            return shapes.get(axis);
        }

        public VoxelShape get(Direction direction) {
            return shapes.get(direction.getAxis());
        }
    }
}
