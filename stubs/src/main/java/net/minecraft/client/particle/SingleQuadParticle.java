// Stand-in for Minecraft's SingleQuadParticle: one square facing the camera, turned by its roll.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public abstract class SingleQuadParticle extends Particle {
    protected float quadSize;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.quadSize = 0.1f * (random.nextFloat() * 0.5f + 0.5f) * 2f;
    }

    public float getQuadSize(float partialTick) {
        return quadSize;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        Vec3 eye = camera.getPosition();
        float cx = (float) (Mth.lerp(partialTick, xo, x) - eye.x);
        float cy = (float) (Mth.lerp(partialTick, yo, y) - eye.y);
        float cz = (float) (Mth.lerp(partialTick, zo, z) - eye.z);
        float size = getQuadSize(partialTick);
        float angle = Mth.lerp(partialTick, oRoll, roll);
        // The camera's left and up vectors, turned by the roll about the view direction.
        Vector3f left = new Vector3f(camera.getLeftVector());
        Vector3f up = new Vector3f(camera.getUpVector());
        if (angle != 0) {
            Vector3f look = camera.getLookVector();
            left.rotateAxis(angle, look.x(), look.y(), look.z());
            up.rotateAxis(angle, look.x(), look.y(), look.z());
        }
        int light = getLightColor(partialTick);
        corner(buffer, cx, cy, cz, left, up, size, 1, -1, getU1(), getV1(), light);
        corner(buffer, cx, cy, cz, left, up, size, 1, 1, getU1(), getV0(), light);
        corner(buffer, cx, cy, cz, left, up, size, -1, 1, getU0(), getV0(), light);
        corner(buffer, cx, cy, cz, left, up, size, -1, -1, getU0(), getV1(), light);
    }

    private void corner(VertexConsumer buffer, float cx, float cy, float cz, Vector3f left, Vector3f up, float size,
            int alongLeft, int alongUp, float u, float v, int light) {
        buffer.addVertex(cx + (left.x() * alongLeft + up.x() * alongUp) * size,
                        cy + (left.y() * alongLeft + up.y() * alongUp) * size,
                        cz + (left.z() * alongLeft + up.z() * alongUp) * size)
                .setUv(u, v)
                .setColor(rCol, gCol, bCol, alpha)
                .setLight(light);
    }

    protected abstract float getU0();

    protected abstract float getU1();

    protected abstract float getV0();

    protected abstract float getV1();
}
