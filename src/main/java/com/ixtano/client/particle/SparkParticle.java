package com.ixtano.client.particle;

import com.ixtano.content.effects.FlameMotion;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * One glowing spark: an elongated streak aimed along its travel, falling under gravity,
 * bouncing off blocks and shifting colour over its life. Reads only {@link FlameMotion}.
 */
public class SparkParticle extends StreakParticle {

    /**
     * Multiplies every velocity component once per tick after the bounce, so a free spark keeps
     * 96% of its speed each tick.
     */
    private static final float DRAG = 0.96F;
    /**
     * Taken off the vertical velocity each tick before the collision check, so the fall is part of
     * the motion that gets clipped.
     */
    private static final double FALL = 0.036D;

    protected SparkParticle(ClientLevel level, double x, double y, double z,
            double dx, double dy, double dz) {
        super(level, x, y, z, dx, dy, dz);
        // This box is what collides with blocks in tick, so sparks fit through gaps wider than
        // 0.02.
        setSize(0.02F, 0.02F);
        // Gives a quad size from 0.014 up to, but not including, 0.026.
        quadSize = 0.014F + random.nextFloat() * 0.012F;
        // One spark in five lives long, the rest die quickly.
        lifetime = random.nextInt(5) == 0
                ? 20 + random.nextInt(12)
                : 7 + random.nextInt(10);
        // Sets the start-of-life colour and alpha so the spark is tinted before its first tick.
        colour(0F);
    }

    @Override
    protected double halfLength(double size, double speed) {
        return FlameMotion.sparkHalfLength(size, speed);
    }

    @Override
    public void tick() {
        // Store the old position before moving, because render interpolates between the old and
        // new positions.
        xo = x;
        yo = y;
        zo = z;
        // Post-increment compares the age before this tick. Entering any fluid at the spark's
        // block removes it straight away.
        if (age++ >= lifetime || !level.getFluidState(BlockPos.containing(x, y, z)).isEmpty()) {
            remove();
            return;
        }
        yd -= FALL;
        Vec3 want = new Vec3(xd, yd, zd);
        // With no entity and an empty list, the motion is clipped against block shapes only.
        Vec3 move = Entity.collideBoundingBox(null, want, getBoundingBox(), level, List.of());
        setBoundingBox(getBoundingBox().move(move));
        setLocationFromBoundingbox();
        // Rebound from whatever part of the wanted motion the collision cut off.
        double[] bounced = FlameMotion.bounce(
                new double[] { want.x, want.y, want.z },
                new double[] { move.x, move.y, move.z });
        xd = bounced[0] * DRAG;
        yd = bounced[1] * DRAG;
        zd = bounced[2] * DRAG;
        // Age was already incremented above, so on the last tick this fraction reaches 1.
        colour((float) age / lifetime);
    }

    private void colour(float life) {
        float[] c = FlameMotion.sparkColour(life);
        rCol = c[0];
        gCol = c[1];
        bCol = c[2];
        // Late in life, about half the sparks flicker to 45% alpha.
        alpha = life > 0.65F && random.nextBoolean() ? 0.45F : 1.0F;
    }

    /** Creates sparks with a random sprite from the set. */
    public static class Provider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double dx, double dy, double dz) {
            SparkParticle spark = new SparkParticle(level, x, y, z, dx, dy, dz);
            spark.pickSprite(sprites);
            return spark;
        }
    }
}
