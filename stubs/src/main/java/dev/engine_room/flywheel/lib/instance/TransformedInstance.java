// Stand-in for Flywheel's TransformedInstance: an instance placed by a pose matrix.
package dev.engine_room.flywheel.lib.instance;

import org.joml.Matrix4f;

import net.minecraft.core.Vec3i;

public class TransformedInstance extends AbstractInstance implements FlatLit {
    public final Matrix4f pose = new Matrix4f();
    public int light;

    public TransformedInstance setIdentityTransform() {
        pose.identity();
        return this;
    }

    public TransformedInstance translate(float x, float y, float z) {
        pose.translate(x, y, z);
        return this;
    }

    public TransformedInstance translate(Vec3i vec) {
        return translate(vec.getX(), vec.getY(), vec.getZ());
    }

    public TransformedInstance mul(Matrix4f matrix) {
        pose.mul(matrix);
        return this;
    }

    @Override
    public TransformedInstance light(int packedLight) {
        this.light = packedLight;
        return this;
    }
}
