/*
 * Keeps a camshaft section's casing paint, its lobe-angle setting and the status the engine pushes
 * in through updateStatus, and shows that status in the goggle tooltip. Status goes out only in
 * client packets and only while the section is attached to an engine. Saves store the paint plus
 * what the kinetic base writes. Once the engine reports phase lock, the render rotation follows
 * the crankshaft at half its angle; otherwise it uses the block's own speed. A changed lobe angle
 * or initialization marks the engine topology dirty.
 */
package com.ixtano.content.camshaft;

import com.ixtano.content.CasingPaint;
import com.ixtano.content.GoggleLines;
import com.ixtano.content.PaintedBlockEntity;
import com.ixtano.content.RenderRotation;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.content.crankshaft.SideValueBox;
import com.ixtano.engine.LoadedBlocks;
import com.ixtano.engine.topology.EngineMember;
import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.registry.CELang;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A camshaft section of an engine: its paint, lobe angle and the status the
 * engine syncs to it.
 */
public class CamshaftBlockEntity extends KineticBlockEntity implements EngineMember, PaintedBlockEntity {
    private final PaintedBlockEntity.Cell paint = new PaintedBlockEntity.Cell();

    @Override
    public CasingPaint casingPaint() {
        return paint.get();
    }

    @Override
    public void setCasingPaint(CasingPaint dye) {
        paint.set(dye);
        // setChanged keeps the new paint for saving, and sendData pushes it to clients.
        setChanged();
        sendData();
    }
    /** Degrees per step of the lobe angle setting. */
    public static final double LOBE_ANGLE_STEP = 7.5;

    private final RenderRotation rotation = new RenderRotation();

    /**
     * Null unless the block is a lobe block; isLobe() and lobeAngle() rely on this.
     */
    public ScrollValueBehaviour lobeAngle;

    /**
     * The engine's primary block, which rotation() looks up as a crankshaft when phase-locked. It
     * is null while off an engine, which hides the status tooltip and keeps status out of packets.
     */
    private @Nullable BlockPos primaryPos;
    private float ratio;
    private boolean phaseLocked;
    // fuel rack position, 1 being full.
    private float rack = 1;
    /**
     * A count from the engine that the tooltip lists as cylinders; above 1 it adds a shared note.
     */
    private int actuated;
    // signed timing error in degrees; NaN when unknown.
    private float timingError = Float.NaN;

    public CamshaftBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);

        // Only blocks whose isLobe() is true get the setting. Steps 0 to 47 times 7.5 cover 0° to
        // 352.5°, so step 12 reads as 90°.
        if (getBlockState().getBlock() instanceof CamshaftBlock cam && cam.isLobe())
            behaviours.add(
                    lobeAngle = new ScrollValueBehaviour(CELang.translate("value.lobe_angle").component(), this,
                            new SideValueBox(13.5f))
                            .between(0, 47)
                            .withFormatter(v -> CrankshaftBlockEntity.format(v * LOBE_ANGLE_STEP) + "°")
                            // a changed lobe angle makes the engine re-evaluate its layout.
                            .withCallback(v -> EngineTopology.markDirty(level, worldPosition))
            );
    }

    /** The lobe angle in degrees, 0 for a shaft without lobes. */
    public double lobeAngle() {
        return lobeAngle == null ? 0 : lobeAngle.getValue() * LOBE_ANGLE_STEP;
    }

    /**
     * The render rotation. A phase-locked camshaft follows its crankshaft at
     * half its rotation; otherwise it turns at its own speed.
     */
    public double rotation(float renderTime) {
        float speed = getTheoreticalSpeed();

        // Following needs phase lock, a primary position, a level and a loaded crankshaft there;
        // in any other case the cam falls back to its own speed.
        if (phaseLocked && primaryPos != null && level != null && LoadedBlocks.blockEntity(level, primaryPos) instanceof CrankshaftBlockEntity crank) {
            float half = crank.getTheoreticalSpeed();
            // If either speed is zero, the signum below would be 0 and pin the followed angle at
            // 0, so the cam's own speed is used instead. Example: with the crank at 200° and the
            // two speeds opposite, the cam follows -100°.
            if (half != 0 && speed != 0) {
                // the sign keeps the cam turning the way of its own speed.
                return rotation.follow(renderTime, crank.rotation(renderTime) * Math.signum(speed * half) / 2);
            }
        }

        return rotation.at(renderTime, speed);
    }

    public boolean isLobe() {
        return lobeAngle != null;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Joining the level makes the engine re-evaluate its layout, just as a changed lobe angle
        // does.
        EngineTopology.markDirty(level, worldPosition);
    }

    /** Status from the engine; synced only when it changed noticeably. */
    public void updateStatus(BlockPos primary, float ratio, boolean phaseLocked, float rack, int actuated, float timingError) {
        // primary must not be null, since equals is called on it. Two NaN timing errors compare as
        // unchanged because NaN minus NaN fails the > test, while a switch between NaN and a
        // number counts as a change.
        boolean changed = !primary.equals(primaryPos)
                || Math.abs(ratio - this.ratio) > .005f
                || phaseLocked != this.phaseLocked
                || Math.abs(rack - this.rack) > .01f
                || actuated != this.actuated
                || Float.isNaN(timingError) != Float.isNaN(this.timingError)
                || Math.abs(timingError - this.timingError) > .5f;

        // The stored fields move only when a change is sent, so small drifts add up against the
        // last sent values. For example, a ratio rising by .003 per call is skipped once and sent
        // on the second call, at .006.
        if (!changed) {
            return;
        }

        primaryPos = primary;
        this.ratio = ratio;
        this.phaseLocked = phaseLocked;
        this.rack = rack;
        this.actuated = actuated;
        this.timingError = timingError;

        sendData();
    }

    @Override
    public void detachFromEngine() {
        if (primaryPos == null) {
            return;
        }

        // Ratio, lock and rack keep their old values, but with primaryPos null they are neither
        // written to packets nor shown, and rotation() stops following.
        primaryPos = null;
        // off an engine, nothing is actuated and the timing is unknown.
        actuated = 0;
        timingError = Float.NaN;

        sendData();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        paint.write(tag);

        // A detached camshaft sends no status keys, so the client's read ends up with a null
        // primary, zero ratio, full rack and unknown timing.
        if (!clientPacket || primaryPos == null) {
            return;
        }

        tag.put("Primary", NbtUtils.writeBlockPos(primaryPos));
        tag.putFloat("Ratio", ratio);
        tag.putBoolean("Locked", phaseLocked);
        tag.putFloat("Rack", rack);
        tag.putInt("Actuated", actuated);
        tag.putFloat("Timing", timingError);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        paint.read(tag, level, worldPosition, getBlockState());

        if (!clientPacket) {
            return;
        }

        primaryPos = NbtUtils.readBlockPos(tag, "Primary").orElse(null);
        ratio = tag.getFloat("Ratio");
        phaseLocked = tag.getBoolean("Locked");
        // a missing rack means full.
        rack = tag.contains("Rack") ? tag.getFloat("Rack") : 1;
        actuated = tag.getInt("Actuated");
        timingError = tag.contains("Timing") ? tag.getFloat("Timing") : Float.NaN;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // Off an engine, only the default kinetic tooltip is shown.
        if (primaryPos == null) {
            return super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        }

        CELang.translate("goggles.cam").forGoggles(tooltip);

        // Shows the inverse ratio, so a ratio of 0.5 reads 1:2; a zero ratio reads 1:0 instead of
        // dividing by zero.
        GoggleLines.add(CELang.translate("goggles.cam_ratio",
                        "1:" + CrankshaftBlockEntity.format(ratio == 0 ? 0 : 1 / ratio))
                .style(ChatFormatting.GRAY), tooltip, 1);

        GoggleLines.add(CELang.translate(phaseLocked ? "goggles.cam_ratio.correct" : "goggles.cam_ratio.wrong")
                .style(phaseLocked ? ChatFormatting.GREEN : ChatFormatting.RED), tooltip, 1);

        if (isLobe()) {
            GoggleLines.add(CELang.translate("goggles.lobe_cylinders", actuated)
                    .style(ChatFormatting.GRAY), tooltip, 1);

            if (actuated > 1)
                GoggleLines.add(CELang.translate("goggles.lobe_shared")
                        .style(ChatFormatting.DARK_GRAY), tooltip, 2);

            // Green while the error is under one lobe-angle step of 7.5°, gold otherwise.
            if (!Float.isNaN(timingError)) {
                GoggleLines.add(CELang.translate("goggles.timing", timingText(timingError))
                        .style(Math.abs(timingError) < LOBE_ANGLE_STEP
                                ? ChatFormatting.GREEN
                                : ChatFormatting.GOLD), tooltip, 1);
            }
        }

        // The percent is rounded, so a rack of 0.456 shows 46%. A rack of 0.996 rounds to 100 and
        // stays gray, and a rack of 0 or below shows fuel cut instead.
        int percent = Math.round(rack * 100);
        if (rack <= 0) {
            GoggleLines.add(CELang.translate("goggles.fuel_cut")
                    .style(ChatFormatting.GOLD), tooltip, 1);
        } else {
            GoggleLines.add(CELang.translate("goggles.fuel_rack", percent)
                    .style(percent < 100 ? ChatFormatting.GOLD : ChatFormatting.GRAY), tooltip, 1);
        }

        // The kinetic base lines come after the engine lines, and true is returned whatever the
        // base adds.
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        return true;
    }

    /**
     * Describes a timing error in degrees — positive is late, negative is
     * early.
     */
    public static Component timingText(float error) {
        // Errors under half a degree read as on time; otherwise only the magnitude is shown, so
        // -3.2 reads as early by the formatted 3.2.
        if (Math.abs(error) < .5f) {
            return CELang.translate("goggles.timing.on_time")
                    .component();
        }

        String degrees = CrankshaftBlockEntity.format(Math.abs(error));
        return CELang.translate(error > 0 ? "goggles.timing.late" : "goggles.timing.early", degrees)
                .component();
    }
}
