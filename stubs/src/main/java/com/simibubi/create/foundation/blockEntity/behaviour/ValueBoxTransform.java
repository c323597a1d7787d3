// Stand-in for Create's ValueBoxTransform: where a block entity's value slot sits on the block.
package com.simibubi.create.foundation.blockEntity.behaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public abstract class ValueBoxTransform {

    /** The slot's centre in block space (0..1), or null when it is not shown. */
    public abstract Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state);

    /** Whether a hit at localHit (block space) lands on the slot. */
    public boolean testHit(LevelAccessor level, BlockPos pos, BlockState state, Vec3 localHit) {
        Vec3 offset = getLocalOffset(level, pos, state);
        if (offset == null)
            return false;
        return localHit.distanceTo(offset) < 3 / 16f;
    }

    public boolean shouldRender(LevelAccessor level, BlockPos pos, BlockState state) {
        return state.isAir() ? false : getLocalOffset(level, pos, state) != null;
    }

    /** A slot on each face, placed from its south-face position. */
    public abstract static class Sided extends ValueBoxTransform {
        protected Direction direction = Direction.UP;

        public Sided fromSide(Direction direction) {
            this.direction = direction;
            return this;
        }

        public Direction getSide() {
            return direction;
        }

        /** The slot's position on the south face, in block space. */
        protected abstract Vec3 getSouthLocation();

        protected boolean isSideActive(BlockState state, Direction direction) {
            return true;
        }

        @Override
        public Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state) {
            if (!isSideActive(state, direction))
                return null;
            return rotateFromSouth(getSouthLocation(), direction);
        }

        @Override
        public boolean shouldRender(LevelAccessor level, BlockPos pos, BlockState state) {
            return super.shouldRender(level, pos, state) && isSideActive(state, getSide());
        }

        /** Turns a point given for the south face about the block centre so it lies on the given face. */
        static Vec3 rotateFromSouth(Vec3 south, Direction side) {
            double x = south.x - 0.5, y = south.y - 0.5, z = south.z - 0.5;
            double rx, ry, rz;
            switch (side) {
                case NORTH -> { rx = -x; ry = y; rz = -z; }
                case EAST -> { rx = z; ry = y; rz = -x; }
                case WEST -> { rx = -z; ry = y; rz = x; }
                case UP -> { rx = x; ry = z; rz = -y; }
                case DOWN -> { rx = x; ry = -z; rz = y; }
                default -> { rx = x; ry = y; rz = z; }
            }
            return new Vec3(rx + 0.5, ry + 0.5, rz + 0.5);
        }
    }
}
