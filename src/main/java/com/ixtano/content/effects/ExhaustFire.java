package com.ixtano.content.effects;

import com.ixtano.config.CEClientConfig;
import com.ixtano.registry.CEParticles;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Flame, spark and smoke particles thrown out of an exhaust pipe: the steady lick of a running
 * pipe and the burst of a backfire. Nothing is spawned while exhaust flames are turned off in
 * the client config.
 */
public final class ExhaustFire {
    private ExhaustFire() {
    }

    /**
     * Flame and the odd spark out of a running pipe, in gasoline's flame.
     *
     * @param origin   the pipe's tip, world coordinates
     * @param exhaust  the outward exhaust direction
     * @param tongues  how many tongues to shoot
     * @param velocity the exhaust speed the tongues' reach scales with
     */
    public static void flames(Level level, Vec3 origin, Vec3 exhaust, int tongues, double velocity) {
        flames(level, origin, exhaust, tongues, velocity, FlameKind.GASOLINE);
    }

    /**
     * {@link #flames(Level, Vec3, Vec3, int, double)} coloured and shaped by the burning fuel:
     * its glow colours, strength, reach and spark share.
     */
    public static void flames(Level level, Vec3 origin, Vec3 exhaust, int tongues, double velocity, FlameKind fuel) {
        // The check comes first, so with flames off no random numbers are drawn either.
        if (!CEClientConfig.exhaustFlames()) {
            return;
        }

        RandomSource random = level.random;
        // The port's own glow at the pipe mouth
        glow(
                level,
                origin,
                exhaust.scale(0.03D),
                GlowParticleOptions.fire(
                        fuel.lickFrom(),
                        fuel.lickTo(),
                        0.08F,
                        0.6F * fuel.strength(),
                        1.5F,
                        4));

        // Tongues spread out along the reach, each pushed a little further than the last
        final double reach = velocity * fuel.reach();
        for (int i = 0; i < tongues; i++) {
            // Each tongue falls in its own slice of 0.55..1.45, 0.9 / tongues wide. With 4
            // tongues, the first lands in 0.55..0.775 and the last in 1.225..1.45. With zero or
            // fewer tongues the loop never runs, so nothing divides by zero.
            final double boost = 0.55D + (0.9D * (i + random.nextDouble()) / tongues);
            tongue(level, random, origin, exhaust.scale(reach * boost), velocity * 0.3D, fuel);
        }

        // Now and then a spark is thrown past the tongues; a larger spark share throws them more often
        final int everyRolls = Math.max(1, Math.round(12.0F / fuel.sparkShare()));
        if (random.nextInt(everyRolls) == 0) {
            sparks(level, origin, exhaust.scale(reach * 1.3D), 1, 0.06D);
        }
    }

    /**
     * Sparks alone, pushed along {@code exhaust} and scattered.
     *
     * @param velocity how widely the sparks scatter; it also lifts them a little
     */
    public static void sparks(Level level, Vec3 origin, Vec3 exhaust, int sparks, double velocity) {
        if (!CEClientConfig.exhaustFlames()) {
            return;
        }

        RandomSource random = level.random;
        for (int i = 0; i < sparks; i++) {
            // Each spark flies at 0.5 to 1.6 times the exhaust push, scattered in a cube twice as
            // wide as velocity.
            final Vec3 jitter = exhaust.scale(0.5D + (random.nextDouble() * 1.1D))
                    .add(spread(random, velocity * 2.0D));
            level.addParticle(CEParticles.SPARK.get(), origin.x, origin.y, origin.z, jitter.x, jitter.y + (velocity * 0.5D), jitter.z);
        }
    }

    /**
     * A backfire: a bright flash, a bloom past it, short tongues, a few sparks and a puff of
     * soot, in gasoline's flame.
     */
    public static void backfire(Level level, Vec3 origin, Vec3 exhaust) {
        backfire(level, origin, exhaust, FlameKind.GASOLINE);
    }

    /** {@link #backfire(Level, Vec3, Vec3)} in the burning fuel's colours, reach and smoke. */
    public static void backfire(Level level, Vec3 origin, Vec3 exhaust, FlameKind fuel) {
        if (!CEClientConfig.exhaustFlames()) {
            return;
        }

        RandomSource random = level.random;

        // The flash, at rest on the pipe mouth
        glow(
                level,
                origin,
                Vec3.ZERO,
                GlowParticleOptions.fire(
                        fuel.flashFrom(),
                        fuel.flashTo(),
                        0.3F,
                        0.85F * fuel.strength(),
                        1.6F,
                        3));

        // The bloom, a little way out and drifting outward
        glow(
                level,
                origin.add(exhaust.scale(0.25D)),
                exhaust.scale(0.09D),
                GlowParticleOptions.fire(
                        fuel.bloomFrom(),
                        fuel.bloomTo(),
                        0.2F,
                        0.55F * fuel.strength(),
                        1.8F,
                        5));

        for (int i = 0; i < 8; i++) {
            // Short tongues
            tongue(level, random, origin, exhaust.scale((0.14D + (random.nextDouble() * 0.28D)) * fuel.reach()), 0.18D, fuel);
        }

        // Spark counts run 3 for gasoline, 2 for ethanol, diesel and kerosene, and 1 for methanol.
        sparks(level, origin, exhaust.scale(0.25D), Math.round(3.0F * fuel.sparkShare()), 0.1D);

        // The smokiness term is capped at 1: diesel gives 0.66 and methanol 0.09.
        final GasParticleOptions smoke = new GasParticleOptions(0.16F, 0.14F, 0.13F, 0.9F, Math.min(1.0F, 0.6F * fuel.smokiness()), 0.4F, 26);
        for (int i = 0; i < 3; i++) {
            // The pushes grow 0.07, 0.11 and 0.15, so the three puffs string out instead of
            // stacking.
            final Vec3 drift = exhaust.scale(0.07D + (0.04D * i)).add(spread(random, 0.05D));
            level.addParticle(smoke, origin.x, origin.y, origin.z, drift.x, drift.y, drift.z);
        }
    }

    /** One tongue: the exhaust's push plus enough cone to fan the plume out. */
    private static void tongue(Level level, RandomSource random, Vec3 origin, Vec3 blast, double cone, FlameKind fuel) {
        final Vec3 jitter = blast.add(spread(random, cone));
        // Jittering the start point keeps the tongues from all leaving from one spot.
        final Vec3 mouth = origin.add(spread(random, 0.08D));
        // Gasoline uses the registered flame particle. Other fuels carry their kind in the
        // options.
        if (fuel.usual()) {
            level.addParticle(CEParticles.EXHAUST_FLAME.get(), mouth.x, mouth.y, mouth.z, jitter.x, jitter.y, jitter.z);
        } else {
            level.addParticle(new FlameParticleOptions(fuel), mouth.x, mouth.y, mouth.z, jitter.x, jitter.y, jitter.z);
        }
    }

    /** One glow particle. */
    private static void glow(Level level, Vec3 at, Vec3 momentum, GlowParticleOptions options) {
        level.addParticle(options, at.x, at.y, at.z, momentum.x, momentum.y, momentum.z);
    }

    /** A uniform random offset in a cube {@code size} blocks on the side. */
    private static Vec3 spread(RandomSource random, double size) {
        // Each axis falls in [-size/2, size/2).
        return new Vec3(
                (random.nextDouble() - 0.5D) * size,
                (random.nextDouble() - 0.5D) * size,
                (random.nextDouble() - 0.5D) * size);
    }
}
