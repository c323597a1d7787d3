package com.ixtano.content.effects;

import com.ixtano.client.RainCaps;
import com.ixtano.compat.sable.SableCompat;
import com.ixtano.config.CEClientConfig;
import com.ixtano.content.EngineNoteSound;
import com.ixtano.content.NoteCue;
import com.ixtano.content.airflow.PortOpeningBlock;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.content.raincap.RainCapBlock;
import com.ixtano.engine.CylinderStatus;
import com.ixtano.engine.EngineState;
import com.ixtano.engine.EngineSummary;
import com.ixtano.engine.sim.Muffling;
import com.ixtano.engine.topology.CylinderFault;
import com.ixtano.registry.CESounds;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Particles and sounds for engines: exhaust smoke and smoke rings, bubbles at flooded ports,
 * backfire flashes, intake draught, shaken-off dust and steam off a hot engine.
 */
public final class EngineEffects {

    private EngineEffects() {
    }

    /** Distance from a port's centre to its mouth, along the way it faces. */
    private static final double MOUTH = 0.55;
    /** Temperature below which an engine is too cool to steam at all. */
    private static final float STEAMING = 0.35f;
    /** Temperature from which a running engine sheds heat shimmer. */
    private static final float SHIMMERING = 0.62f;
    /** Cylinder count above which each outlet's puffs are thinned in proportion. */
    private static final int SPARING_FROM = 4;
    /** RPM that reads as full revs. */
    private static final float TOP_RPM = 256f;

    /** Flashes waiting for their sound to be heard. */
    private static final HeldFlashes HELD = new HeldFlashes();

    /** Advances the held flashes to now. */
    public static void tickFlashes() {
        HELD.tick(System.nanoTime());
    }

    /** Drops all held flashes. */
    public static void clearFlashes() {
        HELD.clear();
    }

    /** Runs a flash now, or holds it for its sound cue when there is one. */
    private static void withBang(@Nullable NoteCue cue, Runnable flash) {
        if (cue == null) {
            flash.run();
        }
        else {
            // Both the hold and tickFlashes read System.nanoTime, so held times compare on one
            // clock. Only differences between readings mean anything.
            HELD.add(cue, System.nanoTime(), flash);
        }
    }

    /**
     * One exhaust puff from a random outlet: pulses its rain cap, then smoke or a smoke ring,
     * pre-ignition flames and now and then an afterfire.
     */
    public static void exhaust(Level level, CylinderStatus status, @Nullable CrankshaftBlockEntity crank) {
        var outlet = pick(level, status.exhaustOutlets());
        // The rain cap moves even when particles are off.
        if (outlet != null && !outlet.flooded && outlet.open
                && !CylinderFault.exhaustShut(status.faults())
                && level.getBlockState(outlet.cap).getBlock() instanceof RainCapBlock) {
            RainCaps.pulse(level, outlet.cap);
        }
        // The rain cap has already been pulsed above, so turning particles off stops only the
        // visuals, not the cap.
        if (!CEClientConfig.particles()) return;
        // Exhaust effects reach viewers within 48 blocks; intake and block effects use 40.
        if (outlet == null || !nearViewer(level, outlet.at.x, outlet.at.y, outlet.at.z, 48)) return;
        if (outlet.flooded) {
            bubble(level, outlet);
            return;
        }
        // A shut exhaust or closed outlet gives no smoke or fire, though a flooded one still
        // bubbles above.
        if (CylinderFault.exhaustShut(status.faults()) || !outlet.open) return;

        @Nullable var engine = crank == null ? null : crank.engineSummary();
        // The smoke's look follows the state of combustion.
        var look = ExhaustLook.of(describe(status, engine, crank != null && crank.catching()));
        // A look with no puffs ends the call before rings, pre-ignition and afterfires.
        if (look.puffs() == 0) return;

        var random = level.random;
        var gas = new GasParticleOptions(look.red(), look.green(), look.blue(), look.scale(),
                look.alpha(), look.lift(), look.lifetime());

        // Some engines puff smoke rings instead of plain puffs.
        if (engine != null && SmokeRing.rings(engine.cylinders(), engine.rpm(), status.rich(),
                engine.availableTorque() > 0 ? engine.loadTorque() / engine.availableTorque() : 0f)) {
            // A ring replaces the puffs, and the return also skips pre-ignition and afterfire for
            // this call.
            ring(level, outlet, look);
            return;
        }

        // Many cylinders share the outlets, so each puff is thinned.
        int puffs = look.puffs();
        if (engine != null && engine.cylinders() > SPARING_FROM) {
            // The product puffs * SPARING_FROM is taken in whole numbers before the float division
            // and rounding, and never drops below one puff. For example, 6 puffs on 8 cylinders
            // gives 6 * 4 / 8 = 3, and 1 puff on 12 cylinders rounds 0.33 down to 0, which is
            // raised to 1.
            puffs = Math.max(1, Math.round(puffs * SPARING_FROM / (float) engine.cylinders()));
        }

        // Puffs fade faster the more often the outlet fires.
        var blown = gas.blown(engine == null ? 3f
                : ExhaustJet.decay(ExhaustJet.firingsPerSecond(
                engine.cylinders(), engine.rpm(), status.exhaustOutlets().size())));
        for (int i = 0; i < puffs; i++) {
            // Each later puff is slower. With 4 puffs the base factors are 1.15, 1.025, 0.9 and
            // 0.775, each with up to 0.15 added at random, so the puffs trail out of the mouth.
            double speed = look.speed() * (1.15 - 0.5 * i / puffs + random.nextDouble() * 0.15);
            Vec3 velocity = outlet.normal.scale(speed).add(jitter(random, 0.35 * speed));
            Vec3 at = outlet.at.add(jitter(random, 0.2));
            level.addParticle(blown, at.x, at.y, at.z, velocity.x, velocity.y, velocity.z);
        }

        var primary = crank == null ? null : crank.primaryPos();

        // Pre-ignition: a spit of sound and flames, the flames timed to the sound when it has a cue.
        if (random.nextFloat() < ExhaustLook.preignitionRattle(status.preignition())) {
            float volume = CEClientConfig.mechanicalVolume();
            @Nullable NoteCue cue = null;
            if (volume > 0) {
                float pitch = Pitches.near(1f, random.nextFloat());
                cue = EngineNoteSound.spit(primary, 0.3f * volume, pitch);
                // When spit gives no cue, the sound plays at the outlet instead, and the flames
                // below run at once.
                if (cue == null) level.playLocalSound(outlet.at.x, outlet.at.y, outlet.at.z,
                        CESounds.EXHAUST_SPIT.get(), SoundSource.BLOCKS, 0.3f * volume, pitch, false);
            }
            var from = outlet;
            withBang(cue, () -> ExhaustFire.flames(level, from.at, from.normal, 3, 0.2, status.flame()));
        }

        // Now and then an afterfire bang, or else a lick of flame.
        float roll = random.nextFloat();
        if (roll < look.pop()) {
            // Without an engine, the muffling passed is 0.
            afterfire(level, primary, outlet.at, outlet.normal, 1f * Muffling.volume(
                    engine == null ? 0 : engine.muffling()), 1f, () -> {
            }, status.flame());
        }
        else if (roll < look.pop() + look.flame()) {
            ExhaustFire.flames(level, outlet.at, outlet.normal, look.flame() > 0.4f ? 4 : 2,
                    0.13 + 0.1 * look.flame(), status.flame());
        }
    }

    /** Releases a smoke ring around the outlet's axis. */
    private static void ring(Level level, Opening outlet, ExhaustLook look) {
        double[][] ring = SmokeRing.velocities(
                new double[]{outlet.normal.x, outlet.normal.y, outlet.normal.z}, 0.06, 0.018);
        // Ring smoke is small, lifts at 40% of normal, lives 14 ticks longer, and has its alpha
        // capped at 0.9.
        var gas = new GasParticleOptions(look.red(), look.green(), look.blue(), 0.45f,
                Math.min(0.9f, look.alpha() + 0.15f), look.lift() * 0.4f, look.lifetime() + 14);
        for (double[] v : ring) {
            level.addParticle(gas, outlet.at.x, outlet.at.y, outlet.at.z, v[0], v[1], v[2]);
        }
    }

    /** The cylinder and engine state that sets how the exhaust looks. */
    private static ExhaustLook.Engine describe(CylinderStatus status, @Nullable EngineSummary engine,
                                               boolean catching) {
        var result = status.result();
        if (engine == null) {
            // Without an engine summary, fixed middling values stand in.
            return new ExhaustLook.Engine(result, status.rich(), status.lean(), status.mixture(),
                    0.5f, 0.3f, 0.7f, 0, result.fired(), false);
        }
        // Zero or negative available torque reads as no load, which avoids a division by zero. The
        // clamp lets overload show up to 1.3.
        float load = engine.availableTorque() > 0
                ? Mth.clamp(engine.loadTorque() / engine.availableTorque(), 0f, 1.3f) : 0f;
        // Only a running or overloaded engine with firing above zero counts as burning.
        boolean burning = engine.state() == EngineState.RUNNING
                || engine.state() == EngineState.OVERLOADED;
        return new ExhaustLook.Engine(result, status.rich(), status.lean(), status.mixture(),
                load, Math.abs(engine.rpm()) / TOP_RPM, engine.temperature(), engine.thinning(),
                burning && engine.firing() > 0, catching);
    }

    /**
     * An exhaust bang with its backfire flash.
     *
     * @param loudness scale on the bang's volume
     * @param pitch    base pitch; each bang wanders around it
     */
    public static void afterfire(Level level, @Nullable BlockPos primary, Vec3 at, Vec3 normal,
                                 float loudness, float pitch) {
        afterfire(level, primary, at, normal, loudness, pitch, () -> {
        });
    }

    /** As the shorter, but also runs {@code alsoShown} together with the backfire's flash. */
    public static void afterfire(Level level, @Nullable BlockPos primary, Vec3 at, Vec3 normal,
                                 float loudness, float pitch, Runnable alsoShown) {
        afterfire(level, primary, at, normal, loudness, pitch, alsoShown, FlameKind.GASOLINE);
    }

    /** As the shorter, but with the given kind of flame. */
    public static void afterfire(Level level, @Nullable BlockPos primary, Vec3 at, Vec3 normal,
                                 float loudness, float pitch, Runnable alsoShown, FlameKind kind) {
        var random = level.random;
        float volume = CEClientConfig.bangVolume();
        @Nullable NoteCue cue = null;
        if (volume > 0) {
            float varied = Pitches.near(pitch, random.nextFloat());
            cue = EngineNoteSound.pop(primary, loudness * volume, varied);
            if (cue == null) {
                level.playLocalSound(at.x, at.y, at.z, CESounds.EXHAUST_POP.get(), SoundSource.BLOCKS,
                        loudness * volume, varied, false);
            }
        }
        // The bang is already heard at this point. With particles off, both the flash and
        // alsoShown are skipped, including any that would have been held for the cue.
        if (!CEClientConfig.particles()) return;
        withBang(cue, () -> {
            ExhaustFire.backfire(level, at, normal, kind);
            alsoShown.run();
        });
    }

    /** Flames from a random open, dry outlet among {@code openings}. */
    public static void flamesFromOutlet(Level level, List<BlockPos> openings, int count, double speed) {
        var outlet = pick(level, openings);
        if (outlet != null && outlet.open && !outlet.flooded) {
            ExhaustFire.flames(level, outlet.at, outlet.normal, count, speed);
        }
    }

    /** Sounds and steam of an engine stalling on water. */
    public static void floodedStall(Level level, BlockPos at) {
        var random = level.random;
        float volume = CEClientConfig.mechanicalVolume();
        if (volume > 0) {
            // Gurgle, hiss and clank.
            level.playLocalSound(at, SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_INSIDE, SoundSource.BLOCKS,
                    0.8f * volume, 0.6f, false);
            level.playLocalSound(at, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS,
                    0.7f * volume, 0.8f, false);
            level.playLocalSound(at, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS,
                    0.3f * volume, 0.5f, false);
        }
        if (!CEClientConfig.particles()) return;
        // A billow of steam around the block.
        for (int i = 0; i < 14; i++) {
            Vec3 from = Vec3.atCenterOf(at).add(jitter(random, 1.6));
            level.addParticle(new GasParticleOptions(0.95f, 0.95f, 0.96f, 1.2f, 0.7f, 0.4f, 30),
                    from.x, from.y, from.z, (random.nextDouble() - 0.5) * 0.08, 0.05 + random.nextDouble() * 0.05,
                    (random.nextDouble() - 0.5) * 0.08);
        }
    }

    /** A wisp of grey crankcase smoke rising. */
    public static void crankcaseSmoke(Level level, Vec3 at) {
        if (!CEClientConfig.particles()) return;
        var random = level.random;
        Vec3 from = at.add(jitter(random, 0.9));
        level.addParticle(new GasParticleOptions(0.35f, 0.36f, 0.4f, 0.8f, 0.5f, 0.3f, 30),
                from.x, from.y, from.z, 0, 0.04, 0);
    }

    /**
     * Intake effects at a random inlet: bubbles when flooded, flames spitting back, gas chuffing
     * back out, or motes of air drawn into the mouth.
     */
    public static void draught(Level level, CylinderStatus status, @Nullable EngineSummary engine) {
        if (!CEClientConfig.particles()) return;
        var inlet = pick(level, status.intakeInlets());
        if (inlet == null || !nearViewer(level, inlet.at.x, inlet.at.y, inlet.at.z, 40)) return;
        // A flooded inlet only bubbles.
        if (inlet.flooded) {
            bubble(level, inlet);
            return;
        }
        if (CylinderFault.intakeShut(status.faults()) || !inlet.open) return;
        var random = level.random;
        // Revs set how fast the air is drawn.
        float rev = engine == null ? 0.3f : Mth.clamp(Math.abs(engine.rpm()) / TOP_RPM, 0f, 1f);

        // Flames spitting back out of the intake.
        float spit = ExhaustLook.intakeSpit(status.result(), engine != null && engine.firing() > 0,
                engine == null ? 0f : engine.temperature());
        if (spit > 0 && random.nextFloat() < spit) {
            ExhaustFire.flames(level, inlet.at, inlet.normal, 2, 0.1);
            ExhaustFire.sparks(level, inlet.at, inlet.normal.scale(0.12), 1, 0.08);
        }

        // With the exhaust shut, gas chuffs back out of the intake instead of air going in.
        if (ExhaustLook.chuffsBack(CylinderFault.exhaustShut(status.faults()), false)
                && random.nextFloat() < 0.7f) {
            for (int i = 0; i < 2; i++) {
                Vec3 velocity = inlet.normal.scale(0.05 + random.nextDouble() * 0.03)
                        .add(jitter(random, 0.02));
                Vec3 at = inlet.at.add(jitter(random, 0.2));
                level.addParticle(new GasParticleOptions(0.3f, 0.3f, 0.3f, 0.9f, 0.55f, 0.15f, 28),
                        at.x, at.y, at.z, velocity.x, velocity.y, velocity.z);
            }
            // While gas chuffs back, no air motes are drawn in.
            return;
        }

        // Load adds to how hard the air is drawn.
        float load = engine == null || engine.availableTorque() <= 0 ? 0.3f
                : Mth.clamp(engine.loadTorque() / engine.availableTorque(), 0f, 1f);
        // Load scales the draw from 0.25 when unloaded to 1.0 at full load. With no engine, or no
        // available torque, load counts as 0.3.
        float mouthSpeed = IntakeDraw.mouthSpeed(rev, 0.25f + 0.75f * load);
        // At most one mote per call, likelier at high revs.
        int wisps = random.nextFloat() < (rev > 0.5f ? 0.7f : 0.4f) ? 1 : 0;
        for (int i = 0; i < wisps; i++) {
            Vec3 out = frontOf(random, inlet.normal);
            // Motes start 0.45 to 1.0 blocks out along the chosen direction.
            double from = 0.45 + random.nextDouble() * 0.55;
            Vec3 at = inlet.at.add(out.scale(from));
            // Only motes starting in open space are spawned.
            if (level.getBlockState(BlockPos.containing(at)).getCollisionShape(
                    level, BlockPos.containing(at)).isEmpty()) {
                // The offset back to the mouth is passed in the velocity slots, not a speed.
                Vec3 toMouth = inlet.at.subtract(at);
                level.addParticle(new DraughtParticleOptions(
                        IntakeDraw.ticksToMouth((float) from, mouthSpeed)),
                        at.x, at.y, at.z, toMouth.x, toMouth.y, toMouth.z);
            }
        }
    }

    /** A random direction out in front of the mouth, kept at least slightly along its normal. */
    private static Vec3 frontOf(RandomSource random, Vec3 normal) {
        Vec3 way = jitter(random, 2).add(normal.scale(0.6 + random.nextDouble()));
        // The normal is a unit axis vector, so adding it times the shortfall lifts the dot product
        // to exactly 0.15 before normalising. For example, a dot of -0.2 gets 0.35 of the normal
        // added.
        if (way.dot(normal) < 0.15) way = way.add(normal.scale(0.15 - way.dot(normal)));
        return way.normalize();
    }

    /**
     * The mouth of the first open, dry intake, or {@code null} when the intake is shut or has no
     * such opening.
     */
    @Nullable
    public static Vec3 openMouth(Level level, CylinderStatus status) {
        if (CylinderFault.intakeShut(status.faults())) return null;
        for (BlockPos pos : status.intakeInlets()) {
            var state = level.getBlockState(pos);
            if (state.getBlock() instanceof PortOpeningBlock
                    && !PortOpeningBlock.isFlooded(level, pos, state)
                    && PortOpeningBlock.isOpen(level, pos, state)) {
                return Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(
                        state.getValue(PortOpeningBlock.FACING).getNormal()).scale(MOUTH));
            }
        }
        return null;
    }

    /** Bubbles at a random intake or exhaust port, if it is flooded. */
    public static void flooded(Level level, CylinderStatus status) {
        if (!CEClientConfig.particles()) return;
        Opening opening = pick(level, level.random.nextBoolean()
                ? status.intakeInlets() : status.exhaustOutlets());
        if (opening != null && opening.flooded) bubble(level, opening);
    }

    /** Bubbles on a random side of the block, if that side touches fluid. */
    public static void submerged(Level level, BlockPos block) {
        if (!CEClientConfig.particles()) return;
        var random = level.random;
        Direction side = Direction.getRandom(random);
        // Each call tries one random side and gives up if it holds no fluid.
        if (level.getFluidState(block.relative(side)).isEmpty()) return;
        Vec3 normal = Vec3.atLowerCornerOf(side.getNormal());
        // Spread across the face, not along its normal.
        bubble(level, new Opening(Vec3.atCenterOf(block).add(normal.scale(MOUTH)).add(jitter(random, 0.6)
                .multiply(1 - Math.abs(normal.x), 1 - Math.abs(normal.y), 1 - Math.abs(normal.z))),
                normal, true, false, block.relative(side)));
    }

    private static void bubble(Level level, Opening opening) {
        var random = level.random;
        // Just in front of the mouth.
        Vec3 from = opening.at.add(opening.normal.scale(0.12));
        for (int i = 0; i < 3; i++) {
            Vec3 at = from.add(jitter(random, 0.3));
            level.addParticle(ParticleTypes.BUBBLE, at.x, at.y, at.z,
                    opening.normal.x * 0.1, 0.06 + opening.normal.y * 0.1, opening.normal.z * 0.1);
        }
        // One call in six pops. The sound is still requested when the mechanical volume is 0.
        if (random.nextInt(6) == 0) {
            level.playLocalSound(from.x, from.y, from.z, SoundEvents.BUBBLE_COLUMN_BUBBLE_POP,
                    SoundSource.BLOCKS, 0.3f * CEClientConfig.mechanicalVolume(), 0.8f + random.nextFloat() * 0.4f, false);
        }
    }

    /** Dust shaken off a random open face of a rough-running engine. */
    public static void rockDust(Level level, BlockPos block, @Nullable EngineSummary engine) {
        if (engine == null || !CEClientConfig.particles() || !CEClientConfig.engineShake()
                || (engine.state() != EngineState.RUNNING && engine.state() != EngineState.OVERLOADED)) return;
        // Only engines near a viewer roll for dust.
        if (!nearViewer(level, block)) return;
        // A dust chance of 0, for roughness below STILL_BELOW, never passes.
        if (level.random.nextFloat() >= EngineRock.dustChance(engine.roughness())) return;

        var random = level.random;
        // Starting at a random face keeps the scan from always favouring the first entries of
        // Direction.values(), which begin with DOWN and UP.
        int start = random.nextInt(6);
        for (int i = 0; i < 6; i++) {
            Direction face = Direction.values()[(start + i) % 6];
            if (!level.getBlockState(block.relative(face)).isAir()) continue;
            // Spread over the face, drifting out from it and slowly sinking.
            Vec3 normal = Vec3.atLowerCornerOf(face.getNormal());
            Vec3 at = Vec3.atCenterOf(block).add(normal.scale(0.52)).add(jitter(random, 0.8)
                    .multiply(1 - Math.abs(normal.x), 1 - Math.abs(normal.y), 1 - Math.abs(normal.z)));
            level.addParticle(new GasParticleOptions(0.5f, 0.45f, 0.38f, 0.4f, 0.75f, -0.03f, 26),
                    at.x, at.y, at.z, normal.x * 0.015, normal.y * 0.015 - 0.01, normal.z * 0.015);
            // At most one mote per call, on the first face in the scan whose neighbour is air.
            return;
        }
    }

    /**
     * Steam and heat shimmer off the top of a hot engine; in rain, hissing steam instead.
     */
    public static void heat(Level level, BlockPos block, @Nullable EngineSummary engine) {
        // Below STEAMING nothing is shown, not even in rain.
        if (engine == null || engine.temperature() < STEAMING || !CEClientConfig.particles()
                || !CEClientConfig.heatSteam() || !nearViewer(level, block)) return;
        var above = block.above();
        // A covered top face gives no steam at all.
        if (!level.getBlockState(above).isAir()) return;
        var random = level.random;

        // How much steam rain raises scales with the temperature.
        float heat = Math.min(1, engine.temperature() / 0.7f);
        // Just above the top face.
        double x = block.getX() + 0.15 + random.nextDouble() * 0.7;
        double y = block.getY() + 1.03;
        double z = block.getZ() + 0.15 + random.nextDouble() * 0.7;

        boolean turning = engine.state() == EngineState.RUNNING || engine.state() == EngineState.OVERLOADED;

        // Rain on a hot engine flashes to steam; the rain check uses the block's world position.
        if (level.isRainingAt(SableCompat.worldBlockPos(level, above))) {
            if (random.nextFloat() >= 0.9f * heat) return;
            // A small, drifting puff.
            level.addParticle(new GasParticleOptions(0.95f, 0.95f, 0.96f, 0.6f, 0.6f, 0.22f, 18),
                    x, y, z, (random.nextDouble() - 0.5) * 0.02, 0.02, (random.nextDouble() - 0.5) * 0.02);
            // Now and then a hiss.
            if (random.nextFloat() < 0.08f) {
                level.playLocalSound(x, y, z, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS,
                        0.1f * CEClientConfig.mechanicalVolume(), 1.8f + random.nextFloat() * 0.4f, false);
            }
            return;
        }

        // An overheating engine billows steam, more often when critical.
        if (engine.temperature() >= 1.2) {
            boolean critical = engine.temperature() >= 1.45;
            if (random.nextFloat() < (critical ? 0.5f : 0.25f)) {
                level.addParticle(new GasParticleOptions(0.95f, 0.95f, 0.96f, 0.7f, 0.4f, 0.5f, 24),
                        x, y, z, (random.nextDouble() - 0.5) * 0.02, 0.05, (random.nextDouble() - 0.5) * 0.02);
            }
        }

        // A stopped engine shimmers only while cooling and at 0.5 or above. A turning one shimmers
        // from SHIMMERING upward whether or not it is cooling.
        boolean shimmers = turning ? engine.temperature() >= SHIMMERING
                : engine.cooling() && engine.temperature() >= 0.5f;
        if (shimmers && random.nextFloat() < (turning ? 0.12f : 0.05f)) {
            // Thin, faint rising air.
            level.addParticle(new GasParticleOptions(0.9f, 0.9f, 0.9f, 0.5f, 0.24f, 0.7f, 26),
                    x, y, z, 0, 0.02, 0);
        }
    }

    /** Counts every player, spectators included, as a viewer. */
    public static final Predicate<Entity> SPECTATORS_TOO = entity -> true;

    private static boolean nearViewer(Level level, BlockPos at) {
        return nearViewer(level, at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5, 40);
    }

    private static boolean nearViewer(Level level, double x, double y, double z, double range) {
        // Any player counts, spectators included.
        return level.getNearestPlayer(x, y, z, range, SPECTATORS_TOO) != null;
    }

    private record Opening(Vec3 at, Vec3 normal, boolean flooded, boolean open, BlockPos cap) {
    }

    /** A random port's mouth, or {@code null} when there are none or the block is no port. */
    @Nullable
    private static Opening pick(Level level, List<BlockPos> openings) {
        if (openings.isEmpty()) return null;
        BlockPos pos = openings.get(level.random.nextInt(openings.size()));
        var state = level.getBlockState(pos);
        // A position that holds no port yields nothing for this call; no other entry is tried.
        if (!(state.getBlock() instanceof PortOpeningBlock)) return null;
        var mouth = state.getValue(PortOpeningBlock.FACING);
        Vec3 normal = Vec3.atLowerCornerOf(mouth.getNormal());
        // The mouth sits MOUTH from the centre, 0.05 past the face. The cap position is the block
        // the port faces.
        return new Opening(Vec3.atCenterOf(pos).add(normal.scale(MOUTH)), normal,
                PortOpeningBlock.isFlooded(level, pos, state),
                PortOpeningBlock.isOpen(level, pos, state), pos.relative(mouth));
    }

    private static Vec3 jitter(RandomSource random, double size) {
        // Each axis gets an independent offset in [-size/2, size/2).
        return new Vec3((random.nextDouble() - 0.5) * size,
                (random.nextDouble() - 0.5) * size, (random.nextDouble() - 0.5) * size);
    }
}
