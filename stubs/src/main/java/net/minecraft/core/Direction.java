// Stand-in for Minecraft's Direction: only what this mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import org.joml.Vector3f;

public enum Direction implements StringRepresentable {
    DOWN("down", Axis.Y, AxisDirection.NEGATIVE, 0, 1, -1, new Vec3i(0, -1, 0)),
    UP("up", Axis.Y, AxisDirection.POSITIVE, 1, 0, -1, new Vec3i(0, 1, 0)),
    NORTH("north", Axis.Z, AxisDirection.NEGATIVE, 2, 3, 2, new Vec3i(0, 0, -1)),
    SOUTH("south", Axis.Z, AxisDirection.POSITIVE, 3, 2, 0, new Vec3i(0, 0, 1)),
    WEST("west", Axis.X, AxisDirection.NEGATIVE, 4, 5, 1, new Vec3i(-1, 0, 0)),
    EAST("east", Axis.X, AxisDirection.POSITIVE, 5, 4, 3, new Vec3i(1, 0, 0));


    private final String name;
    private final Axis axis;
    private final AxisDirection axisDirection;
    private final int data3d;
    private final int opposite;
    private final int data2d;
    private final Vec3i normal;

    Direction(String name, Axis axis, AxisDirection axisDirection, int data3d, int opposite, int data2d, Vec3i normal) {
        this.name = name;
        this.axis = axis;
        this.axisDirection = axisDirection;
        this.data3d = data3d;
        this.opposite = opposite;
        this.data2d = data2d;
        this.normal = normal;
    }

    public static Direction get(AxisDirection sign, Axis axis) {
        return fromAxisAndDirection(axis, sign);
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection sign) {
        return switch (axis) {
            case X -> sign == AxisDirection.POSITIVE ? EAST : WEST;
            case Y -> sign == AxisDirection.POSITIVE ? UP : DOWN;
            case Z -> sign == AxisDirection.POSITIVE ? SOUTH : NORTH;
        };
    }

    /** The direction of a unit step, or null when the delta is not one. */
    public static Direction fromDelta(int dx, int dy, int dz) {
        for (Direction d : values())
            if (d.normal.getX() == dx && d.normal.getY() == dy && d.normal.getZ() == dz) return d;
        return null;
    }

    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        // The game starts from the smallest positive float, so a zero vector gives NORTH there;
        // here every dot of 0 beats negative infinity, and DOWN, the first value, wins.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.normal.getX() + y * d.normal.getY() + z * d.normal.getZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public static Direction getNearest(float x, float y, float z) {
        return getNearest((double) x, y, z);
    }

    public static Direction getRandom(RandomSource random) {
        return values()[random.nextInt(values().length)];
    }

    public static Direction from3DDataValue(int value) {
        // Negative values differ from the game, which uses the absolute remainder: -1 gives EAST
        // here (floorMod 5) but UP in the game (abs(-1 % 6) = 1).
        return values()[Math.floorMod(value, 6)];
    }

    public static Direction byName(String name) {
        for (Direction d : values()) if (d.name.equals(name)) return d;
        return null;
    }

    public int get3DDataValue() {
        return data3d;
    }

    public Direction getOpposite() {
        return values()[opposite];
    }

    /** Clockwise around the Y axis, seen from above; vertical directions are not turned. */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    /** Clockwise around the given axis, looking from its positive end. */
    public Direction getClockWise(Axis around) {
        if (axis == around) return this;
        Vec3i a = around == Axis.X ? new Vec3i(1, 0, 0) : around == Axis.Y ? new Vec3i(0, 1, 0) : new Vec3i(0, 0, 1);
        Vec3i turned = normal.cross(a);
        return fromDelta(turned.getX(), turned.getY(), turned.getZ());
    }

    public Direction getCounterClockWise(Axis around) {
        return getClockWise(around).getOpposite();
    }

    public Axis getAxis() {
        return axis;
    }

    public AxisDirection getAxisDirection() {
        return axisDirection;
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public Vec3i getNormal() {
        return normal;
    }

    public Vector3f step() {
        return new Vector3f(getStepX(), getStepY(), getStepZ());
    }

    public float toYRot() {
        return (data2d & 3) * 90f;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"), Y("y"), Z("z");

        private final String name;

        Axis(String name) {
            this.name = name;
        }

        public static Axis byName(String name) {
            for (Axis a : values()) if (a.name.equals(name)) return a;
            return null;
        }

        public boolean isVertical() {
            return this == Y;
        }

        public boolean isHorizontal() {
            return this != Y;
        }

        public int choose(int x, int y, int z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }

        public double choose(double x, double y, double z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }

        public String getName() {
            return name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        @Override
        public boolean test(Direction d) {
            return d != null && d.getAxis() == this;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum AxisDirection {
        POSITIVE(1, "Towards positive"),
        NEGATIVE(-1, "Towards negative");

        private final int step;
        private final String name;

        AxisDirection(int step, String name) {
            this.step = step;
            this.name = name;
        }

        public int getStep() {
            return step;
        }

        public AxisDirection opposite() {
            return this == POSITIVE ? NEGATIVE : POSITIVE;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final List<Direction> faces;

        Plane(Direction... faces) {
            this.faces = List.of(faces);
        }

        public java.util.stream.Stream<Direction> stream() {
            return faces.stream();
        }

        @Override
        public boolean test(Direction d) {
            return d != null && faces.contains(d);
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }

        public Direction[] toArray() {
            return faces.toArray(new Direction[0]);
        }
    }
}
