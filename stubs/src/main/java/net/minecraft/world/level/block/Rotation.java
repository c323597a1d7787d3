// Stand-in for Minecraft's Rotation: a quarter-turn count about the vertical axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE(0),
    CLOCKWISE_90(1),
    CLOCKWISE_180(2),
    COUNTERCLOCKWISE_90(3);

    private final int turns;

    Rotation(int turns) {
        this.turns = turns;
    }

    public Rotation getRotated(Rotation other) {
        return values()[(turns + other.turns) % 4];
    }

    /** Turns a horizontal direction clockwise (seen from above); up and down stay. */
    public Direction rotate(Direction direction) {
        if (direction.getAxis() == Direction.Axis.Y) return direction;
        Direction out = direction;
        for (int i = 0; i < turns; i++) out = out.getClockWise();
        return out;
    }

    /** Turns an index among {@code count} evenly spaced positions. */
    public int rotate(int index, int count) {
        return Math.floorMod(index + turns * count / 4, count);
    }
}
