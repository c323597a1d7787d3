package com.ixtano.content.cylinder;

import com.ixtano.config.CEClientConfig;
import com.ixtano.content.CasingPaint;
import com.ixtano.content.EffectRate;
import com.ixtano.content.EngineNoteSound;
import com.ixtano.content.EnginePoses;
import com.ixtano.content.PaintedBlockEntity;
import com.ixtano.content.SoundProbe;
import com.ixtano.content.WearReadout;
import com.ixtano.content.camshaft.CamshaftBlockEntity;
import com.ixtano.content.crankshaft.CrankshaftBlock;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.content.effects.EngineEffects;
import com.ixtano.content.effects.ExhaustLook;
import com.ixtano.content.effects.GlowParticleOptions;
import com.ixtano.content.effects.Pitches;
import com.ixtano.engine.CylinderStatus;
import com.ixtano.engine.LoadedBlocks;
import com.ixtano.engine.sim.CamProfile;
import com.ixtano.engine.sim.CycleResult;
import com.ixtano.engine.sim.CylinderModel;
import com.ixtano.engine.sim.Muffling;
import com.ixtano.engine.sim.Tuning;
import com.ixtano.engine.sim.Wear;
import com.ixtano.engine.topology.CylinderFault;
import com.ixtano.engine.topology.EngineMember;
import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.registry.CEComponents;
import com.ixtano.registry.CESounds;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * One cylinder of an engine. Holds the persisted piston and rod wear, the rod kind
 * and the thrown and seized states; on the client it draws the combustion cycle's
 * sounds and particles from the status the engine pushes to it.
 */
public class CylinderBlockEntity extends SmartBlockEntity
        implements IHaveGoggleInformation, EngineMember, PaintedBlockEntity {
    private final Cell paint = new Cell();

    @Override
    public CasingPaint casingPaint() {
        return paint.get();
    }

    @Override
    public void setCasingPaint(CasingPaint dye) {
        paint.set(dye);
        setChanged();
        sendData();
    }

    /** Wear on the piston, kept within {@link Wear#clamp}. */
    private double pistonWear;

    public double pistonWear() {
        return pistonWear;
    }

    /** Wear on the connecting rod, kept within {@link Wear#clamp}. */
    private double rodWear;

    public double rodWear() {
        return rodWear;
    }

    /** The fitted rod's {@linkplain Wear.Rod kind}, persisted. Standard until swapped. */
    private Wear.Rod rodKind = Wear.Rod.STANDARD;

    public Wear.Rod rodKind() {
        return rodKind;
    }

    public void setRodKind(Wear.Rod kind) {
        // The early return avoids a needless packet and topology notification when the kind is
        // unchanged.
        if (rodKind == kind) {
            return;
        }
        rodKind = kind;
        setChanged();
        sendData();
        EngineTopology.wearChanged(level, worldPosition);
    }

    /** True once the rod has been thrown. */
    private boolean thrown;

    public boolean thrown() {
        return thrown;
    }

    /** True while the piston is seized in the bore. */
    private boolean seized;

    /**
     * Time this cylinder has run dry. Reset when the piston is reset or the
     * cylinder seizes.
     */
    private double dryTime;

    public double dryTime() {
        return dryTime;
    }

    public void setDryTime(double seconds) {
        dryTime = seconds;
    }

    public boolean seized() {
        return seized;
    }

    public boolean showsThrown() {
        return Tuning.wearMode && thrown;
    }

    public boolean showsSeized() {
        return Tuning.wearMode && seized;
    }

    /** Clears the thrown state when wear mode is off, so no hidden wreck is left behind. */
    public void dropHiddenWreck() {
        // This only acts when wear mode is off and the rod is thrown. Otherwise the state stays as
        // it is.
        if (Tuning.wearMode || !thrown) {
            return;
        }
        thrown = false;
        setChanged();
        sendData();
    }

    /** Seizes this cylinder, raising the piston wear to at least 0.75. Does nothing if already seized. */
    public void seize() {
        if (seized) {
            return;
        }
        seized = true;
        dryTime = 0;
        // Seizing forces the piston wear to at least 0.75 and clears the dry time. Neither is
        // undone by unseize.
        pistonWear = Math.max(pistonWear, 0.75);
        setChanged();
        sendData();
        EngineTopology.wearChanged(level, worldPosition);
    }

    /**
     * Frees a seized cylinder.
     *
     * @return false if it was not seized
     */
    public boolean unseize() {
        if (!seized) {
            return false;
        }
        seized = false;
        setChanged();
        sendData();
        EngineTopology.wearChanged(level, worldPosition);
        return true;
    }

    /** Clears the wear and marks the rod thrown. */
    public void throwRod() {
        pistonWear = 0.0;
        rodWear = 0.0;
        thrown = true;
        setChanged();
        sendData();
        EngineTopology.wearChanged(level, worldPosition);
    }

    /**
     * Adds wear to the piston and rod. Clients are only updated when the readout moves.
     *
     * @return true when a gauge may have read differently
     */
    public boolean addWear(double piston, double rod) {
        var beforePiston = pistonWear;
        var beforeRod = rodWear;
        pistonWear = Wear.clamp(pistonWear + piston);
        rodWear = Wear.clamp(rodWear + rod);
        setChanged();
        // setChanged always runs so the wear is saved. A packet is only sent when either readout
        // moves, which keeps small increments off the network.
        var moved = WearReadout.moved(beforePiston, pistonWear) || WearReadout.moved(beforeRod, rodWear);
        if (moved) {
            sendData();
        }
        return moved;
    }

    /** A fresh piston: no wear and no dry time. */
    public void resetPiston() {
        dryTime = 0;
        // The dry time is cleared even when the wear is already zero. dryTime is not written by
        // write, so it is held only in memory.
        if (pistonWear == 0) {
            return;
        }
        pistonWear = 0.0;
        setChanged();
        sendData();
    }

    public void fitPiston(double wear) {
        pistonWear = Wear.clamp(wear);
        setChanged();
        sendData();
    }

    public void fitRod(double wear) {
        rodWear = Wear.clamp(wear);
        setChanged();
        sendData();
    }

    /** A fresh standard rod with no wear. */
    public void resetRod() {
        // setRodKind syncs and notifies the topology by itself, and only when the kind changes.
        setRodKind(Wear.Rod.STANDARD);
        if (rodWear == 0) {
            return;
        }
        rodWear = 0.0;
        setChanged();
        sendData();
    }

    /**
     * Repairs the wear of the fitted piston and rod. A thrown cylinder is only
     * un-thrown by this.
     *
     * @return true if anything changed
     */
    public boolean service() {
        // A thrown cylinder is only un-thrown here. Its wear, already zeroed by throwRod, is left
        // alone and needs a second service.
        if (thrown) {
            thrown = false;
            setChanged();
            sendData();
            EngineTopology.wearChanged(level, worldPosition);
            return true;
        }
        // A seized cylinder can't be serviced.
        if (seized) {
            return false;
        }
        // Only the parts present in the block state are repaired. Exact equality on both means
        // nothing moved, so nothing is saved or sent.
        var state = getBlockState();
        var piston = state.getValue(CylinderBlock.HAS_PISTON) ? Wear.repaired(pistonWear) : pistonWear;
        var rod = state.getValue(CylinderBlock.HAS_ROD) ? Wear.repaired(rodWear) : rodWear;
        if (piston == pistonWear && rod == rodWear) {
            return false;
        }
        pistonWear = piston;
        rodWear = rod;
        setChanged();
        sendData();
        return true;
    }

    /** Points in the 720 degree cam cycle where the firing and the intake draught are drawn. */
    private static final double FIRING_CYCLE_ANGLE = 360;
    private static final double DRAUGHT_CYCLE_ANGLE = 30;

    /**
     * Chamber geometry in blocks from the block centre: the piston crown's rest
     * offset, the roof, and the lateral spread of particles.
     */
    private static final float PISTON_CROWN = 0.375f;
    private static final double ROOF = 0.5;
    private static final double LATERAL = 0.3;

    /** The chamber state handed to the renderer. */
    public record Chamber(double cycle, double crown, double roof, double radius,
            CylinderStatus status, long pos) {
    }

    /**
     * The rendered chamber. Null when particles are off, the camshaft is missing or
     * still, the piston isn't drawn, or the chamber is nearly shut.
     */
    @Nullable
    public Chamber chamber(float partialTicks) {
        // Every null return means there is no chamber to draw this frame. The renderer gets
        // nothing, and no particles are implied.
        if (level == null || status == null || status.lobe() == null || !CEClientConfig.particles()) {
            return null;
        }
        if (!(LoadedBlocks.blockEntity(level, status.lobe()) instanceof CamshaftBlockEntity lobe)
                || lobe.getTheoreticalSpeed() == 0) {
            return null;
        }
        var pose = EnginePoses.cylinder(this, partialTicks);
        if (!pose.showPiston()) {
            return null;
        }
        var facing = getBlockState().getValue(CylinderBlock.FACING);
        float crownAxis = pose.piston().transformPosition(0.5f, 0, 0.5f, new Vector3f())
                .get(facing.getAxis().ordinal());
        // The piston's transformed centre, taken along the bore axis and recentred on 0.5, is
        // flipped by the axis step so that positive points along FACING. The rest offset is then
        // added. For example, with a positive facing, 0.55 gives crown 0.425, which is less than
        // 0.08 short of the roof, so no chamber is returned.
        double crown = (crownAxis - 0.5) * facing.getAxisDirection().getStep() + PISTON_CROWN;
        // The open depth must be at least 0.08 blocks. This also keeps the random depth range used
        // for particles positive.
        if (ROOF - crown < 0.08) {
            return null;
        }
        // The remainder keeps the sign of the rotation, and abs keeps the angle within [0, 360).
        float camAngle = (float) Math.abs(lobe.rotation(partialTicks) % 360);
        double cycle = CylinderModel.camCycleAngle(camAngle, lobe.lobeAngle() + status.lobeShift());
        return new Chamber(cycle, crown, ROOF, CHAMBER_RADIUS, status, worldPosition.asLong());
    }

    private static final double CHAMBER_RADIUS = 0.325;

    @Nullable
    private CylinderStatus status;

    /** Rate limits for the bang, exhaust puff and intake draught effects. */
    private final EffectRate bangs = new EffectRate(3);
    private final EffectRate puffs = new EffectRate(2);
    private final EffectRate draughts = new EffectRate(2);

    /** The cam cycle angle seen on the last client tick. */
    private double lastCamCycle = Double.NaN;

    public CylinderBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Nullable
    public CylinderStatus status() {
        return status;
    }

    public void updateStatus(CylinderStatus next) {
        // A packet is only sent when the new status differs from the current one.
        if (!next.differsFrom(status)) {
            return;
        }
        status = next;
        sendData();
    }

    @Override
    public void detachFromEngine() {
        if (status == null) {
            return;
        }
        // The sync lets the client drop its status and stop the cycle effects.
        status = null;
        sendData();
    }

    /** The loaded crankshaft throw this cylinder sits on, or null. */
    @Nullable
    public CrankshaftBlockEntity crankThrow() {
        var pos = level == null ? null : CylinderSeat.crankPos(level, worldPosition, getBlockState());
        // Only a loaded crankshaft whose block is a throw counts. Any other block at the seat
        // gives null.
        return pos != null && LoadedBlocks.blockEntity(level, pos) instanceof CrankshaftBlockEntity crank
                && crank.getBlockState().getBlock() instanceof CrankshaftBlock block && block.isThrow()
                ? crank : null;
    }

    @Override
    public void tick() {
        super.tick();
        // Everything this entity draws is client side, so the server tick does nothing beyond
        // super.
        if (level == null || !level.isClientSide) {
            return;
        }
        tickClient();
    }

    /** Smoke from a seized or thrown cylinder, denser when seized. */
    private void wearEffects() {
        // Smoke appears on average once in 6 ticks when seized and once in 14 when only thrown.
        if ((showsSeized() || showsThrown()) && level.random.nextInt(showsSeized() ? 6 : 14) == 0) {
            var x = worldPosition.getX() + 0.3 + level.random.nextDouble() * 0.4;
            var y = worldPosition.getY() + 0.7 + level.random.nextDouble() * 0.3;
            var z = worldPosition.getZ() + 0.3 + level.random.nextDouble() * 0.4;
            level.addParticle(showsSeized() ? ParticleTypes.LARGE_SMOKE : ParticleTypes.SMOKE,
                    x, y, z, 0, 0.03, 0);
        }
    }

    private void tickClient() {
        wearEffects();
        var s = status;
        if (s != null) {
            EngineNoteSound.reportOpenings(s);
        }
        // Every fourth tick, staggered by position.
        if (s != null && ((level.getGameTime() + worldPosition.asLong()) & 3) == 0) {
            // Heat is drawn at the block in front, along FACING.
            var throwBlock = crankThrow();
            EngineEffects.heat(level,
                    worldPosition.relative(getBlockState().getValue(CylinderBlock.FACING)),
                    throwBlock == null ? null : throwBlock.engineSummary());
            EngineEffects.rockDust(level, worldPosition, throwBlock == null ? null : throwBlock.engineSummary());
            // The intake mouth is only looked up with a throw present and at least one inlet,
            // since only the throw receives it.
            var mouth = throwBlock != null && !s.intakeInlets().isEmpty()
                    ? EngineEffects.openMouth(level, s) : null;
            if (mouth != null) {
                throwBlock.offerIntake(mouth);
            }
        }
        if (s == null || s.lobe() == null
                || !(LoadedBlocks.blockEntity(level, s.lobe()) instanceof CamshaftBlockEntity lobe)) {
            // Resetting to NaN means the first tick after the camshaft is found again counts no
            // crossings, rather than one large jump.
            lastCamCycle = Double.NaN;
            return;
        }
        float partialTicks = AnimationTickHolder.getRenderTime(level);
        float camAngle = (float) Math.abs(lobe.rotation(partialTicks) % 360);
        double cycle = CylinderModel.camCycleAngle(camAngle, lobe.lobeAngle() + s.lobeShift());
        double prev = lastCamCycle;
        lastCamCycle = cycle;
        // This runs before the still and first tick checks, so the note gets the phase even then.
        reportPhaseToNote(lobe, camAngle);
        // On the first tick with a camshaft, or while it stands still, nothing is crossed. The
        // phase has already been reported above.
        if (Double.isNaN(prev) || lobe.getTheoreticalSpeed() == 0) {
            return;
        }
        // A step of more than half the 720 degree cycle is counted as a full lap, so every mark is
        // taken as crossed once. For example, prev 700 and cycle 10 gives 30 degrees travelled,
        // not 690.
        double travelled = (cycle - prev + 720) % 720;
        if (travelled > 360) {
            travelled = 720;
        }
        // This runs every fourth tick of game time, without the positional stagger used above.
        if (CylinderFault.underwater(s.faults()) && (level.getGameTime() & 3) == 0) {
            EngineEffects.flooded(level, s);
            var dome = worldPosition.relative(getBlockState().getValue(CylinderBlock.FACING));
            EngineEffects.submerged(level, level.random.nextBoolean() ? worldPosition : dome);
        }
        boolean firing = s.result() == CycleResult.FIRED;
        if (firing) {
            // The firing mark is drawn slightly early, more so at higher cam speed.
            if (crosses(prev, travelled, ahead(FIRING_CYCLE_ANGLE, lobe.getTheoreticalSpeed()))) {
                probeFiring();
                ignite();
            }
        }
        tickChamber(s, cycle, partialTicks);
        if (!s.intakeInlets().isEmpty() && crosses(prev, travelled, DRAUGHT_CYCLE_ANGLE)
                && draughts.allow(level)) {
            var throwBlock = crankThrow();
            EngineEffects.draught(level, s, throwBlock == null ? null : throwBlock.engineSummary());
        }
        // Exhaust puffs always use the BASIC profile's opening point, whatever the cylinder's own
        // cam.
        if (!s.exhaustOutlets().isEmpty() && crosses(prev, travelled, CamProfile.BASIC.exhaustOpen())
                && puffs.allow(level)) {
            EngineEffects.exhaust(level, s, crankThrow());
        }
    }

    /**
     * Reports the crank phase (twice the cam angle) to the engine note, but only
     * when the camshaft turns at half the crank's speed.
     */
    private void reportPhaseToNote(CamshaftBlockEntity lobe, float lobeRotation) {
        var throwBlock = crankThrow();
        if (throwBlock == null || throwBlock.primaryPos() == null) {
            return;
        }
        var crankRpm = Math.abs(throwBlock.getTheoreticalSpeed());
        // The phase is only reported while the cam turns at half the crank speed, within 1% of the
        // crank rpm. For example, crank 256 needs cam 128 ± 1.28. A still crank returns early
        // instead of using a zero tolerance.
        if (crankRpm == 0
                || Math.abs(2 * Math.abs(lobe.getTheoreticalSpeed()) - crankRpm) > 0.01f * crankRpm) {
            return;
        }
        // The crank phase is twice the cam angle. For example, cam 200 reports 400.
        EngineNoteSound.reportPhase(throwBlock.primaryPos(), 2.0 * lobeRotation);
    }

    private void probeFiring() {
        if (!SoundProbe.active()) {
            return;
        }
        var crankBlock = crankThrow();
        SoundProbe.firing(crankBlock == null ? null : crankBlock.primaryPos());
    }

    /** A chance of a preignition knock in wear mode, scaled by the mechanical volume. */
    private void knockPing(int cylinders) {
        var s = status;
        if (!Tuning.wearMode || s == null) {
            return;
        }
        float volume = CEClientConfig.mechanicalVolume();
        if (volume <= 0) {
            return;
        }
        if (level.random.nextFloat() < ExhaustLook.knockPing(s.preignition(), cylinders)) {
            level.playLocalSound(worldPosition, CESounds.PREIGNITION_KNOCK.get(),
                    SoundSource.BLOCKS, 0.5f * volume,
                    Pitches.near(1.55f, level.random.nextFloat()), false);
        }
    }

    /** The firing bang and flash, drawn only when a player is nearby. */
    private void ignite() {
        if (!bangs.allow(level)) {
            return;
        }
        // Nothing is drawn unless a player passing EngineEffects.SPECTATORS_TOO is within 48
        // blocks of the block centre.
        if (level.getNearestPlayer(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5, 48, EngineEffects.SPECTATORS_TOO) == null) {
            return;
        }
        var random = level.random;

        var crankBlock = crankThrow();
        var engineSummary = crankBlock == null ? null : crankBlock.engineSummary();
        // Without an engine summary, the knock chance is figured for one cylinder and the bang has
        // muffling 0.
        knockPing(engineSummary == null ? 1 : engineSummary.cylinders());
        float volume = CEClientConfig.bangVolume() * Muffling.volume(engineSummary == null ? 0 : engineSummary.muffling());
        // When the engine note is heard, it already carries the bang.
        boolean cased = crankBlock != null && crankBlock.primaryPos() != null
                && EngineNoteSound.heard(crankBlock.primaryPos());
        if (volume > 0 && !cased) {
            level.playLocalSound(worldPosition, CESounds.CYLINDER_FIRE.get(), SoundSource.BLOCKS,
                    volume, Pitches.near(1f, random.nextFloat()), false);
        }

        // The bang sound has already played, and photosensitive mode only suppresses the flash
        // particles.
        if (!CEClientConfig.particles() || CEClientConfig.photosensitive()) {
            return;
        }
        var facing = getBlockState().getValue(CylinderBlock.FACING);
        var dir = Vec3.atLowerCornerOf(facing.getNormal());

        // The flash.
        for (int i = 0; i < 3; i++) {
            var p = chamberPoint(facing, 0.46 - random.nextDouble() * 0.06);
            var v = dir.scale(-0.03 - random.nextDouble() * 0.02).add(swirl(p, dir, 0.012));
            level.addParticle(GlowParticleOptions.fire(0xFFFFFF, 0xFFB44A, 0.12f, 0.9f, 1.5f, 5),
                    p.x, p.y, p.z, v.x, v.y, v.z);
        }
        // The core.
        for (int i = 0; i < 4; i++) {
            var p = chamberPoint(facing, 0.5 - random.nextDouble() * 0.12);
            var v = dir.scale(-0.025).add(swirl(p, dir, 0.02));
            level.addParticle(GlowParticleOptions.fire(0xFFD680, 0xE0420A, 0.16f, 0.65f, 1.3f, 9),
                    p.x, p.y, p.z, v.x, v.y, v.z);
        }
        // Ignition sparks.
        for (int i = 0; i < 3; i++) {
            var p = chamberPoint(facing, 0.5 - random.nextDouble() * 0.1);
            level.addParticle(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z,
                    (random.nextDouble() - 0.5) * 0.06,
                    dir.y * -0.03 + (random.nextDouble() - 0.5) * 0.06,
                    (random.nextDouble() - 0.5) * 0.06);
        }
    }

    /** Particles inside the chamber for the current stroke: intake, compression, power, exhaust. */
    private void tickChamber(CylinderStatus s, double camCycle, float partialTicks) {
        if (!CEClientConfig.particles()) {
            return;
        }
        // Chamber particles need a player within 24 blocks, half the range of the bang.
        if (level.getNearestPlayer(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5, 24, EngineEffects.SPECTATORS_TOO) == null) {
            return;
        }
        var pose = EnginePoses.cylinder(this, partialTicks);
        if (!pose.showPiston()) {
            return;
        }
        var facing = getBlockState().getValue(CylinderBlock.FACING);
        int axis = facing.getAxis().ordinal();
        int step = facing.getAxisDirection().getStep();
        float pistonPos = pose.piston().transformPosition(0.5f, 0, 0.5f, new Vector3f())
                .get(axis);
        double crown = (pistonPos - 0.5) * step + PISTON_CROWN;
        if (ROOF - crown < 0.08) {
            return;
        }
        var random = level.random;
        var dir = Vec3.atLowerCornerOf(facing.getNormal());

        var status = s.result();
        boolean firing = status == CycleResult.FIRED;
        var faults = s.faults();
        double depth = ROOF - crown; // open depth between crown and roof

        // Tinted dust that shifts with the stroke; grey or black after firing.
        if (random.nextInt(2) == 0) {
            // mix is 0 through intake, rises from 0 to 1 across compression, and stays 1 after
            // that. For example, cycle 270 gives mix 0.5 and the colour (0.89, 0.7, 0.575).
            float mix = camCycle < 180 ? 0 : camCycle < 360 ? (float) (camCycle - 180) / 180 : 1;
            boolean spark = firing && camCycle >= 360 && camCycle < 540;
            float r = spark ? 1f : Mth.lerp(mix, 0.78f, 1f);
            float g = spark ? 0.45f : Mth.lerp(mix, 0.9f, 0.5f);
            float b = spark ? 0.1f : Mth.lerp(mix, 1f, 0.15f);
            // This overrides the spark colour: always during exhaust, and during the power stroke
            // whenever the charge did not fire.
            if (camCycle >= 540 || (camCycle >= 360 && !firing)) {
                r = g = b = s.rich() ? 0.1f : 0.45f;
            }
            dust(chamberPoint(facing, crown + random.nextDouble() * depth),
                    jitter(random, 0.012), r, g, b, 0.4f);
        }

        if (camCycle < 180) {
            // Intake.
            if (CylinderFault.intakeShut(faults)) {
                return;
            }
            for (int i = 0; i < 3; i++) {
                var p = chamberPoint(facing, 0.5 - random.nextDouble() * 0.1);
                var v = dir.scale(-(0.05 + 0.04 * random.nextDouble()))
                        .add(swirl(p, dir, 0.03));
                level.addParticle(GlowParticleOptions.mist(0xD8F0FF, 0x6FA8E8, 0.085f, 0.5f, 0.7f, 8),
                        p.x, p.y, p.z, v.x, v.y, v.z);
            }
        } else if (camCycle < 360) {
            // Compression: more and warmer particles as the charge tightens.
            float tightness = (float) (camCycle - 180) / 180;
            // tightness stays below 1 because camCycle < 360, so count runs from 1 to 3. For
            // example, 270 gives tightness 0.5 and count 2.
            int count = 1 + (int) (tightness * 3);
            int cold = blend(0x9CCBFF, 0xFFA040, tightness);
            int warm = blend(0x5C8CD0, 0xC0300C, tightness);
            // In photosensitive mode the loop never runs, so compression shows only the dust.
            for (int i = 0; i < count && !CEClientConfig.photosensitive(); i++) {
                var p = chamberPoint(facing, crown + random.nextDouble() * depth);
                var v = swirl(p, dir, 0.02 + 0.03 * tightness);
                level.addParticle(GlowParticleOptions.fire(cold, warm, 0.07f + 0.05f * tightness,
                                0.18f + 0.4f * tightness, 1.1f, 7),
                        p.x, p.y, p.z, v.x, v.y, v.z);
            }
        } else if (camCycle < 540) {
            // Power: the burn, then its dying glow; an unlit charge only mists.
            if (CEClientConfig.photosensitive() && firing) {
                return;
            }
            if (firing && camCycle < 450) {
                // burn runs from 0 to 1 over cycle 360 to 450. For example, 405 gives 0.5.
                float burn = (float) (camCycle - 360) / 90;
                for (int i = 0; i < 4; i++) {
                    var p = chamberPoint(facing, crown + random.nextDouble() * depth);
                    var v = dir.scale(-0.012).add(swirl(p, dir, 0.035));
                    level.addParticle(GlowParticleOptions.fire(
                                    blend(0xFFF2C0, 0xFFB040, burn),
                                    blend(0xFF6A18, 0x7A1404, burn),
                                    0.13f, 0.7f - 0.3f * burn, 1.25f, 7),
                            p.x, p.y, p.z, v.x, v.y, v.z);
                }
            } else if (firing) {
                var p = chamberPoint(facing, crown + random.nextDouble() * depth);
                var v = swirl(p, dir, 0.015);
                level.addParticle(GlowParticleOptions.fire(0xFF7424, 0x3A1006, 0.1f, 0.4f, 1.0f, 9),
                        p.x, p.y, p.z, v.x, v.y, v.z);
            } else if (ExhaustLook.unlit(status)) {
                var p = chamberPoint(facing, crown + random.nextDouble() * depth);
                var v = swirl(p, dir, 0.01);
                level.addParticle(GlowParticleOptions.mist(0x9A9A9A, 0x555555, 0.09f, 0.35f, 1.1f, 9),
                        p.x, p.y, p.z, v.x, v.y, v.z);
            }
        } else {
            // Exhaust: smoke, darker for a rich mixture.
            if (CylinderFault.exhaustShut(faults)) {
                return;
            }
            // Exhaust smoke appears only for a fired charge or an unlit one.
            if (!firing && !ExhaustLook.unlit(status)) {
                return;
            }
            // A rich mixture gives the darkest smoke whether or not it fired.
            int color = s.rich() ? 0x1C1C1C : firing ? 0x6A6A6A : 0x9C9C9C;
            for (int i = 0; i < 3; i++) {
                var p = chamberPoint(facing, crown + random.nextDouble() * 0.15);
                var v = dir.scale(0.05 + 0.03 * random.nextDouble())
                        .add(swirl(p, dir, 0.025));
                level.addParticle(GlowParticleOptions.mist(color, blend(color, 0x202020, 0.5f), 0.09f, 0.45f, 1.3f, 8),
                        p.x, p.y, p.z, v.x, v.y, v.z);
            }
            // Occasional flame carried out with the exhaust of a fired charge.
            if (firing && random.nextInt(3) == 0 && !CEClientConfig.photosensitive()) {
                var p = chamberPoint(facing, crown + random.nextDouble() * 0.15);
                level.addParticle(GlowParticleOptions.fire(0xFF8A30, 0x501408, 0.05f, 0.5f, 0.8f, 7),
                        p.x, p.y, p.z, dir.x * 0.05, dir.y * 0.05, dir.z * 0.05);
            }
        }
    }

    /** A tangential velocity around the bore axis through the block centre. */
    private Vec3 swirl(Vec3 p, Vec3 dir, double s) {
        var rel = p.subtract(Vec3.atCenterOf(worldPosition));
        // Removing the axial part of rel leaves the cross product purely tangential, with a speed
        // that grows with distance from the axis. For example, 0.3 off axis with s 0.02 gives
        // 0.024 per tick.
        rel = rel.subtract(dir.scale(rel.dot(dir)));
        return dir.cross(rel).scale(s * 4);
    }

    /** Linear blend between two 0xRRGGBB colors. */
    private static int blend(int from, int to, float mix) {
        // Each 8 bit channel is lerped and rounded separately, and only the low 24 bits are
        // produced. For example, blend(0x9CCBFF, 0xFFA040, 0.5) gives 0xCEB6A0.
        int out = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int channel = Math.round(Mth.lerp(mix,
                    (from >> shift) & 0xFF, (to >> shift) & 0xFF));
            out |= channel << shift;
        }
        return out;
    }

    /**
     * A random point in the bore, {@code axisDist} from the block centre along the
     * bore and within {@link #LATERAL} of it sideways.
     */
    private Vec3 chamberPoint(Direction facing, double axisDist) {
        var r = level.random;
        int axis = facing.getAxis().ordinal();
        double[] local = new double[3];
        for (int i = 0; i < 3; i++) {
            // Each sideways coordinate falls in 0.5 ± LATERAL, that is 0.2 to 0.8. The bore axis
            // coordinate is overwritten next.
            local[i] = 0.5 + (r.nextDouble() - 0.5) * 2 * LATERAL;
        }
        // axisDist is measured along FACING. For example, facing down with 0.46 gives a local y of
        // 0.04.
        local[axis] = 0.5 + axisDist * facing.getAxisDirection().getStep();
        return new Vec3(worldPosition.getX() + local[0], worldPosition.getY() + local[1],
                worldPosition.getZ() + local[2]);
    }

    /** A small random velocity nudge, so a population doesn't move as one sheet. */
    private static Vec3 jitter(RandomSource r, double amount) {
        return new Vec3((r.nextDouble() - 0.5) * amount, (r.nextDouble() - 0.5) * amount,
                (r.nextDouble() - 0.5) * amount);
    }

    private void dust(Vec3 p, Vec3 velocity, float r, float g, float b, float scale) {
        level.addParticle(new DustParticleOptions(new Vector3f(r, g, b), scale),
                p.x, p.y, p.z, velocity.x, velocity.y, velocity.z);
    }

    /** Moves a cycle mark earlier by a lead that grows with cam speed, at most 90 degrees. */
    private static double ahead(double angle, float rpm) {
        // The lead is |rpm| × 0.3, capped at 90. For example, 128 rpm gives a lead of 38.4, so
        // mark 360 becomes 321.6. From 300 rpm up the lead stays at 90 and the mark is 270. The
        // +720 keeps the modulo from going negative.
        return (angle - Math.min(90, Math.abs(rpm) * 0.3) + 720) % 720;
    }

    /** Whether {@code mark} lies within the {@code cycle} degrees travelled since {@code prev}. */
    private static boolean crosses(double prev, double cycle, double mark) {
        // Java's % keeps the sign of the dividend, so the +720 keeps ahead within [0, 720). A mark
        // exactly at prev gives 0 and is skipped, because the tick that reached it already counted
        // it (ahead == cycle counts). For example, prev 350, travelled 20 and mark 360 give ahead
        // 10, which is crossed.
        double ahead = (mark - prev + 720) % 720;
        return ahead > 0 && ahead <= cycle;
    }

    /** A thrown cylinder keeps its failed state as an item component. */
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // The failed component is set only when thrown. An intact cylinder adds nothing.
        if (thrown) {
            components.set(CEComponents.FAILED.get(), true);
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput components) {
        super.applyImplicitComponents(components);
        // Only an explicit TRUE marks the cylinder thrown. A missing or false value leaves the
        // current state.
        if (!Boolean.TRUE.equals(components.get(CEComponents.FAILED.get()))) {
            return;
        }
        thrown = true;
        setChanged();
        sendData();
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        // Thrown is carried by the FAILED component, so the tag copy is removed to avoid holding
        // it twice.
        tag.remove("Thrown");
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        paint.write(tag);
        // Default values are left out of the tag. read takes missing keys as 0 or false.
        if (pistonWear > 0) {
            tag.putDouble("PistonWear", pistonWear);
        }
        if (rodWear > 0) {
            tag.putDouble("RodWear", rodWear);
        }
        if (rodKind != Wear.Rod.STANDARD) {
            tag.putInt("Rod", rodKind.ordinal());
        }
        if (thrown) {
            tag.putBoolean("Thrown", true);
        }
        if (seized) {
            tag.putBoolean("Seized", true);
        }
        // The status is sent only in client packets and never saved.
        if (clientPacket && status != null) {
            tag.put("Status", status.write());
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        paint.read(tag, level, worldPosition, getBlockState());
        // Stored wear is clamped again on load, so an out of range tag can't exceed the Wear
        // limits.
        pistonWear = Wear.clamp(tag.getDouble("PistonWear"));
        rodWear = Wear.clamp(tag.getDouble("RodWear"));
        rodKind = Wear.Rod.byId(tag.getInt("Rod"));
        thrown = tag.getBoolean("Thrown");
        seized = tag.getBoolean("Seized");
        if (clientPacket) {
            // Status is only replaced by client packets. A client packet without the key clears
            // it.
            status = tag.contains("Status") ? CylinderStatus.read(tag.getCompound("Status")) : null;
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        CylinderGoggles.add(this, tooltip, isPlayerSneaking);
        return true;
    }

}
