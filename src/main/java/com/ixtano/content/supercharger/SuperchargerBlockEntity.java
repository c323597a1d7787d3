/*
 * Tracks a supercharger on a kinetic network that an engine feeds. The engine calls updateBlower
 * with the cylinders served, the boost and the bypass. That call recomputes the drag, pushes it to
 * the network only when it moves enough, and syncs clients when the engine data changes.
 * detachFromEngine clears all of it. On the client, tick runs a whine loop whose level and pitch
 * follow shaft rpm: either the engine note carries it or the block plays its own loop. The dial
 * and the engine data appear in the goggle tooltip and persist through nbt.
 */
package com.ixtano.content.supercharger;

import com.ixtano.content.EngineNoteSound;
import com.ixtano.content.GoggleLines;
import com.ixtano.content.LoopSource;
import com.ixtano.content.MachineLoopSound;
import com.ixtano.content.SavedNumbers;
import com.ixtano.engine.Signals;
import com.ixtano.engine.sim.Balance;
import com.ixtano.engine.sim.Turbocharger;
import com.ixtano.engine.topology.EngineMember;
import com.ixtano.registry.CELang;
import com.ixtano.registry.CESounds;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;
import java.util.Locale;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A supercharger fed by an engine. Its dial sets the boost limit in tenths of a bar; the drag it puts on the
 * kinetic network scales with the cylinders it serves and the boost it delivers.
 */
public class SuperchargerBlockEntity extends KineticBlockEntity implements EngineMember, LoopSource {
    /** The dial's range, in tenths of a bar. */
    public static final int MIN_LIMIT = 1;
    /**
     * 15 tenths means the dial tops out at 1.5 bar, and the default of 5 gives 0.5 bar.
     */
    public static final int MAX_LIMIT = (int) Math.round(15.0);
    public static final int DEFAULT_LIMIT = (int) Math.round(5.0);
    /** Drag per served cylinder, before the boost, drive and gearing factors. */
    public static final float STRESS_PER_CYLINDER = 2f;
    /**
     * A distinct behaviour type, returned by the anonymous subclass, keys this dial apart from
     * other scroll behaviours on the entity.
     */
    private static final BehaviourType<ScrollValueBehaviour> LIMIT_TYPE = new BehaviourType<>("supercharger_limit");
    public ScrollValueBehaviour limit;
    @Nullable
    private BlockPos primaryPos;
    private int served;
    private float boost;
    private float bypass;
    /**
     * The stress reported to the network; it changes only when updateBlower's threshold is crossed
     * or on detach.
     */
    private float drag;

    public SuperchargerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
        this.limit = new ScrollValueBehaviour(CELang.translate("value.boost_limit").component(), this, new ValueBox()) {
            @Override
            public BehaviourType<?> getType() {
                return LIMIT_TYPE;
            }
        };
        this.limit.between(MIN_LIMIT, MAX_LIMIT);
        this.limit.value = DEFAULT_LIMIT;
        // The stored value is in tenths, so 5 displays as "0.5 bar".
        this.limit.withFormatter(v -> String.format(java.util.Locale.ROOT, "%.1f bar", v / 10f));
        behaviours.add(this.limit);
    }

    /** The dialed boost limit, in bar. */
    public double boostLimit() {
        // Values are floored at MIN_LIMIT, so the limit is never below 0.1 bar; a dial at 12 gives
        // 1.2.
        return Math.max(MIN_LIMIT, this.limit.getValue()) / 10.0;
    }

    /** True while a neighbouring signal tells it to dump boost. */
    public boolean dumping() {
        return this.level != null && Signals.hasNeighbour(this.level, this.worldPosition);
    }

    /** True while it feeds cylinders of an engine. */
    public boolean onEngine() {
        return this.primaryPos != null && this.served > 0;
    }

    @Override
    public void tick() {
        super.tick();
        // Only the client plays sound; on the server nothing runs past the kinetic tick.
        if (this.level == null || !this.level.isClientSide) {
            return;
        }
        // Below 6 rpm loopLevel is 0, so a stopped or overstressed shaft never starts a loop here.
        if (loopLevel() <= 0.02f) {
            return;
        }
        // The engine position is passed only while cylinders are served; when carrySupercharger
        // returns true the engine note takes the whine and no separate loop is started.
        if (EngineNoteSound.carrySupercharger(onEngine() ? this.primaryPos : null, this, this.worldPosition, LOUDEST_WHINE)) {
            return;
        }
        MachineLoopSound.ensurePlaying(this, this.worldPosition, CESounds.SUPERCHARGER_WHINE.get(), LOUDEST_WHINE, this);
    }

    /** Volume of the whine loop at full level. */
    private static final float LOUDEST_WHINE = 0.14f;

    @Override
    public float loopLevel() {
        double rpm = shaftRpm();
        // Below 6 rpm the loop is silent.
        if (rpm < 6.0) {
            return 0f;
        }
        // Level rises linearly to full at 96 rpm and is scaled to 35% when not feeding an engine;
        // at 48 rpm that gives 0.5 on an engine and 0.175 off one.
        return (float) Math.min(1.0, rpm / 96.0) * (onEngine() ? 1f : 0.35f);
    }

    @Override
    public float loopPitch() {
        // Pitch runs from 0.6 at rest to 1.8 at 200 rpm or more; at 100 rpm it is 1.2.
        return 0.6f + 1.2f * (float) Math.min(1.0, shaftRpm() / 200.0);
    }

    @Override
    public float loopSpinUp() {
        return 0.045f;
    }

    @Override
    public float loopSpinDown() {
        return 0.025f;
    }

    @Override
    public boolean loopCoasts() {
        return true;
    }

    /** Whether the block is the variable-drive kind. */
    public boolean variableDrive() {
        // Any block other than a SuperchargerBlock counts as fixed drive.
        return this.getBlockState().getBlock() instanceof SuperchargerBlock block && block.variableDrive();
    }

    /** Sets the ratio between shaft and rotor speed; clients are synced when it changes. */
    public void setGearing(double gearing) {
        // Equal values return early so repeated calls don't resend the block data.
        if (this.gearing == gearing) {
            return;
        }
        this.gearing = gearing;
        this.sendData();
    }

    /**
     * Defaults to 1; read clamps saved values to 0.25–8, and detachFromEngine resets it to 1.
     */
    private double gearing = 1;

    /** The rotor's speed: the shaft's speed divided by the gearing. */
    private double gearedRpm() {
        // At 100 rpm with gearing 2 the rotor turns at 50.
        return shaftRpm() / this.gearing;
    }

    public float boost() {
        return this.boost;
    }

    /** The shaft's speed, or zero while overstressed. */
    public double shaftRpm() {
        // The absolute value makes either direction of rotation count the same.
        return this.isOverStressed() ? 0.0 : Math.abs(this.getSpeed());
    }

    /** Called by the engine with the cylinders served and the boost; updates the network stress and syncs changes. */
    public void updateBlower(BlockPos primary, int cylinders, float boost, float bypass) {
        // Example: 4 cylinders at boost 0.9, fixed drive, gearing 1 gives 2·4·1·1 = 8 times
        // Balance.superchargerStress. The boost factor caps at 1.7 from boost 1.53 up, variable
        // drive cuts the result by 30%, and higher gearing lowers it.
        float next = STRESS_PER_CYLINDER * cylinders * (float) Math.min(1.7, boost / 0.9) * (this.variableDrive() ? 0.7f : 1f)
                * (float) Balance.superchargerStress / (float) this.gearing;
        // The fields below are always stored, but only a change past these tolerances triggers a
        // client sync.
        boolean changed = !primary.equals(this.primaryPos) || cylinders != this.served || Math.abs(boost - this.boost) >= 0.01f
                || Math.abs(bypass - this.bypass) >= 0.05f;
        this.primaryPos = primary;
        this.served = cylinders;
        this.boost = boost;
        this.bypass = bypass;
        // The drag is updated only if it moves by more than the larger of 0.1 and 5% of the
        // current value, or falls exactly to zero. From a drag of 10, 10.4 is ignored and 10.6
        // applied.
        if (Math.abs(next - this.drag) > Math.max(0.1f, this.drag * 0.05f) || (next == 0 && this.drag != 0)) {
            this.drag = next;
            if (this.hasNetwork()) {
                // calculateStressApplied hands over the new drag and records it as
                // lastStressApplied.
                this.getOrCreateNetwork().updateStressFor(this, this.calculateStressApplied());
            }
        }
        if (changed) {
            this.sendData();
        }
    }

    @Override
    public float calculateStressApplied() {
        // Keeps the base class's recorded stress equal to what the network was given.
        this.lastStressApplied = this.drag;
        return this.drag;
    }

    @Override
    public void detachFromEngine() {
        // An entity that is already detached skips the network update and the packet.
        if (this.primaryPos == null && this.drag == 0) {
            return;
        }
        this.primaryPos = null;
        this.served = 0;
        this.boost = 0;
        this.bypass = 0;
        this.drag = 0;
        this.gearing = 1;
        if (this.hasNetwork()) {
            this.getOrCreateNetwork().updateStressFor(this, 0);
        }
        this.sendData();
    }

    // ---- nbt ----
    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putInt("Served", this.served);
        tag.putFloat("Boost", this.boost);
        tag.putFloat("Bypass", this.bypass);
        tag.putFloat("Drag", this.drag);
        // Gearing is written only when not 1; a missing key reads back as 0, which read turns into
        // 1.
        if (this.gearing != 1) {
            tag.putDouble("Gearing", this.gearing);
        }
        if (this.primaryPos != null) {
            tag.put("Primary", NbtUtils.writeBlockPos(this.primaryPos));
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        this.served = tag.getInt("Served");
        this.boost = SavedNumbers.read(tag, "Boost", 0f);
        this.bypass = SavedNumbers.read(tag, "Bypass", 0f);
        this.drag = SavedNumbers.read(tag, "Drag", 0f);
        double gearing = tag.getDouble("Gearing");
        // Zero, negative, NaN or infinite values fall back to 1; others are clamped, so 12 becomes
        // 8.
        this.gearing = gearing > 0 && Double.isFinite(gearing) ? Math.clamp(gearing, 0.25, 8.0) : 1;
        // A missing tag leaves the entity detached.
        this.primaryPos = NbtUtils.readBlockPos(tag, "Primary").orElse(null);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        CELang.translate("goggles.supercharger").forGoggles(tooltip);
        // Without an engine only this line, the limit and the base lines show.
        if (this.primaryPos == null) {
            GoggleLines.add(CELang.translate("goggles.supercharger.no_engine").style(ChatFormatting.RED), tooltip, 1);
        } else {
            GoggleLines.add(CELang.translate("goggles.supercharger.boost", String.format(java.util.Locale.ROOT, "%.2f", this.boost))
                    .style(this.boost > 0.05f ? ChatFormatting.AQUA : ChatFormatting.GRAY), tooltip, 1);
            if (this.boost > 0.05f) {
                // limitPercent compares the boost with the dialed limit; 95 or above is
                // highlighted gold.
                int working = Turbocharger.limitPercent(this.boost, this.boostLimit());
                GoggleLines.add(CELang.translate("goggles.supercharger.working", working)
                        .style(working >= 95 ? ChatFormatting.GOLD : ChatFormatting.DARK_AQUA), tooltip, 1);
            }
            GoggleLines.add(CELang.translate("goggles.supercharger.speed", Math.round(this.shaftRpm()))
                    .style(ChatFormatting.GRAY), tooltip, 1);
            // The bypass fraction shows as a percent (0.4 → 40), with the wording chosen by
            // whether a signal is dumping.
            if (this.bypass > 0.05f) {
                GoggleLines
                        .add(CELang
                                        .translate(this.dumping() ? "goggles.supercharger.dumping" : "goggles.supercharger.bypass",
                                                Math.round(this.bypass * 100)).style(ChatFormatting.GOLD),
                                tooltip, 1);
            }
            if (isPlayerSneaking) {
                GoggleLines.add(CELang.translate("goggles.supercharger.fed", this.served).style(ChatFormatting.DARK_GRAY), tooltip, 1);
            }
            if (this.variableDrive()) {
                double gearedRpm = this.gearedRpm();
                if (gearedRpm < 162.56) {
                    // With a rotor at 81.28 rpm this gives 40; it reaches 0 at 162.56 rpm, and
                    // values that round to 0 are not shown.
                    int overdrive = (int) Math.round(80 * (1 - gearedRpm / 162.56));
                    if (overdrive > 0) {
                        GoggleLines.add(CELang.translate("goggles.supercharger.overdrive", overdrive)
                                .style(ChatFormatting.GOLD), tooltip, 1);
                    }
                }
            }
        }
        // The limit line shows whether or not an engine is attached.
        String set = String.format(java.util.Locale.ROOT, "%.1f", this.boostLimit());
        GoggleLines.add(CELang.translate("goggles.supercharger.limit", set).style(ChatFormatting.DARK_AQUA), tooltip, 1);
        if (isPlayerSneaking) {
            GoggleLines.add(CELang.translate("goggles.supercharger.hint").style(ChatFormatting.DARK_GRAY), tooltip, 2);
        }
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        // Returning true makes the tooltip appear.
        return true;
    }

    /** The boost-limit dial; it shows on the sides not on the shaft's axis. */
    private static class ValueBox extends ValueBoxTransform.Sided {
        @Override
        protected Vec3 getSouthLocation() {
            // Centred on the south face; Sided rotates this point onto each active side.
            return VecHelper.voxelSpace(8, 8, 16);
        }

        @Override
        protected boolean isSideActive(BlockState state, Direction direction) {
            // Hides the dial on the two faces along the shaft axis.
            return direction.getAxis() != state.getValue(BlockStateProperties.AXIS);
        }
    }
}
