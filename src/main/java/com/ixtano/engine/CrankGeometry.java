package com.ixtano.engine;

import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/// Geometry of crank throws about a shaft axis.
public final class CrankGeometry {
    private CrankGeometry() {}

    /// Distance of a throw from the shaft centre.
    public static final float THROW_RADIUS = 0.25f;
    /// Length of the rod from throw to wrist pin.
    public static final float ROD_LENGTH = 0.875f;

    /// Unit vector along the positive direction of the axis.
    public static Vector3f axisVector(Direction.Axis axis) {
       // step() is an integer unit vector, so exactly one component is 1.
       return new Vector3f(Direction.get(Direction.AxisDirection.POSITIVE, axis).step());
    }

    /// Rotation that carries model `+Y` onto the axis.
    public static Quaternionf modelToAxis(Direction.Axis axis) {
        // For the Y axis this is the identity rotation.
        return new Quaternionf().rotationTo(new Vector3f(0, 1, 0), axisVector(axis));
    }

    /// Rotation by `degrees` about the axis.
    public static Quaternionf spin(Direction.Axis axis, float degrees) {
        Vector3f a = axisVector(axis);
        // Right-handed about the positive axis direction.
        return new Quaternionf().rotationAxis((float) Math.toRadians(degrees), a.x, a.y, a.z);
    }

    /// Where a throw points at zero angle: model `+Z` carried by [#modelToAxis](#modelToAxis).
    public static Vector3f restDirection(Direction.Axis axis) {
        return modelToAxis(axis).transform(new Vector3f(0, 0, 1));
    }

    /// [#restDirection](#restDirection) turned by `degrees` about the axis.
    public static Vector3f featureDirection(Direction.Axis axis, float degrees) {
        return spin(axis, degrees).transform(restDirection(axis));
    }

    /// The angle in degrees that turns `from` towards `to`, signed by the axis' positive direction.
    public static double signedAngle(Direction.Axis axis, Vector3f from, Vector3f to) {
        Vector3f a = axisVector(axis);
        Vector3f cross = new Vector3f(from).cross(to);
        // atan2 gives a signed angle in (-180, 180]; for example, +Z to +X about +Y has cross +Y
        // and dot 0, so 90 degrees.
        return Math.toDegrees(Math.atan2(cross.dot(a), from.dot(to)));
    }

    /// The shaft angle at which a throw at `throwAngle` points along the bore.
    public static double topDeadCentreAngle(Direction.Axis axis, double throwAngle, Direction bore) {
        Vector3f boreVector = new Vector3f(bore.step());
        // The result is not wrapped, so subtracting throwAngle can leave it outside (-180, 180].
        return signedAngle(axis, restDirection(axis), boreVector) - throwAngle;
    }

    /// [#topDeadCentreAngle](#topDeadCentreAngle) for a bank direction given as a vector.
    public static double topDeadCentreAngle(Direction.Axis axis, double throwAngle, Vector3f bank) {
        // Rounded to hundredths of a degree so floating-point noise in the bank vector does not move the result.
        return Math.round(signedAngle(axis, restDirection(axis), bank) * 100) / 100.0 - throwAngle;
    }

    /// The shaft angle in degrees for drawing, from render time and speed.
    public static float renderAngle(float renderTime, float speed) {
        // Java's % keeps the sign, so a negative speed gives an angle in (-360, 0]; time 100 at
        // speed 16 gives 480 % 360 = 120.
        return renderTime * speed * 3 / 10 % 360;
    }

    /// The offset a shaft's teeth are drawn with: 22.5 degrees where the coordinates across the axis
    /// add up to an even number, 0 otherwise.
    public static float createShaftPhase(Direction.Axis axis, Vec3i pos) {
        // The coordinate along the axis is zeroed, so every block of one straight shaft gets the
        // same phase.
        int x = axis == Direction.Axis.X ? 0 : pos.getX();
        int y = axis == Direction.Axis.Y ? 0 : pos.getY();
        int z = axis == Direction.Axis.Z ? 0 : pos.getZ();
        // With a negative odd sum, % gives -1, not 1, which still is not 0, so the phase is still
        // 0.
        return (x + y + z) % 2 == 0 ? 22.5f : 0;
    }
}
