/*
 * Each frame, render interpolates the particle's position relative to the camera and asks
 * FlameMotion for a lift and cross axis built from velocity, view direction, the subclass's
 * halfLength and the quad size. It then writes four vertices through corner, using the camera's
 * billboard basis when no axis comes back.
 */
package com.ixtano.client.particle;

import com.ixtano.content.effects.FlameMotion;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Translucent, self-lit streak quad whose long axis follows the particle's travel, written
 * directly into the vertex buffer. Falls back to a camera-facing billboard when no streak
 * axis can be found. Reads only {@link FlameMotion}.
 */
abstract class StreakParticle extends TextureSheetParticle {

    protected StreakParticle(ClientLevel level, double x, double y, double z,
            double dx, double dy, double dz) {
        super(level, x, y, z);
        // The velocity is stored exactly as passed, so the spawner's dx, dy, dz become the
        // particle's motion.
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
    }

    /** Half-length of the streak in world units for this flame or spark. */
    protected abstract double halfLength(double size, double speed);

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    protected int getLightColor(float partialTicks) {
        // Block and sky light both packed at full brightness, so world lighting never darkens the
        // streak.
        return 0xF000F0; // self-lit
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        Vec3 cam = camera.getPosition();
        // Blends the last and current tick positions, then subtracts the camera so all vertices
        // are camera-relative; partialTicks 0.5 lands halfway from xo to x.
        double cx = (xo + (x - xo) * partialTicks) - cam.x;
        double cy = (yo + (y - yo) * partialTicks) - cam.y;
        double cz = (zo + (z - zo) * partialTicks) - cam.z;
        double size = getQuadSize(partialTicks);
        double speed = Math.sqrt(xd * xd + yd * yd + zd * zd);

        // The negated relative position is the vector from the particle towards the camera.
        double[][] frame = FlameMotion.streakAxes(
                new double[] { xd, yd, zd }, new double[] { -cx, -cy, -cz },
                halfLength(size, speed), size);
        double[] lift;
        double[] cross;
        if (frame == null) {
            // No usable streak axis: fall back to the billboard basis.
            Vector3f up = camera.getUpVector();
            Vector3f left = camera.getLeftVector();
            lift = new double[] { up.x * size, up.y * size, up.z * size };
            // Negating left gives a rightward axis; both axes scale by size, so the fallback is a
            // square of side 2 * size.
            cross = new double[] { -left.x * size, -left.y * size, -left.z * size };
        } else {
            lift = frame[0];
            cross = frame[1];
        }

        int light = getLightColor(partialTicks);
        // Corners go (-,-), (-,+), (+,+), (+,-) in lift and cross, walking round the quad; u
        // follows vSign and v follows uSign.
        corner(buffer, cx, cy, cz, lift, cross, -1, -1, getU0(), getV1(), light);
        corner(buffer, cx, cy, cz, lift, cross, -1, 1, getU1(), getV1(), light);
        corner(buffer, cx, cy, cz, lift, cross, 1, 1, getU1(), getV0(), light);
        corner(buffer, cx, cy, cz, lift, cross, 1, -1, getU0(), getV0(), light);
    }

    private void corner(VertexConsumer buffer, double cx, double cy, double cz,
            double[] lift, double[] cross, int uSign, int vSign,
            float u, float v, int light) {
        // Centre plus lift times uSign plus cross times vSign; uSign 1 and vSign -1 gives centre +
        // lift - cross.
        buffer.addVertex((float) (cx + lift[0] * uSign + cross[0] * vSign),
                        (float) (cy + lift[1] * uSign + cross[1] * vSign),
                        (float) (cz + lift[2] * uSign + cross[2] * vSign))
                .setUv(u, v)
                .setColor(rCol, gCol, bCol, alpha)
                .setLight(light);
    }
}
