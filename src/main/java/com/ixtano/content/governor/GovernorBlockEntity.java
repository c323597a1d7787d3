package com.ixtano.content.governor;

import com.ixtano.content.GoggleLines;
import com.ixtano.content.SavedNumbers;
import com.ixtano.engine.Signals;
import com.ixtano.engine.sim.Governor;
import com.ixtano.engine.topology.EngineMember;
import com.ixtano.registry.CELang;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import com.simibubi.create.infrastructure.config.AllConfigs;

import java.util.List;

import net.createmod.catnip.lang.LangBuilder;
import net.createmod.catnip.math.VecHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

// The governor: holds a speed target, reads the redstone command from its
// neighbours, and mirrors the engine's readings back as a comparator signal and
// goggle lines.
public class GovernorBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation, EngineMember {
    // The value board: exact RPM up to EXACT_MAX, coarse steps of at least
    // COARSE_STEP above it.
    public static final int COARSE_STEP = 5;
    public static final int EXACT_MAX = 256;

    public static final int MIN_TARGET = 20;
    /**
     * This is a floor for the ceiling: maxTarget() only raises it, up to the server's maximum
     * rotation speed.
     */
    public static final int MAX_TARGET = 1000;

    public static final int DEFAULT_TARGET = 80;

    // Marks saves whose target is stored in RPM; older saves without it are
    // converted on load.
    private static final String EXACT_KEY = "ExactRpm";

    // Minimum ticks between two client syncs.
    private static final int SYNC_INTERVAL = 10;

    private static final BehaviourType<ScrollValueBehaviour> TARGET_TYPE =
            new BehaviourType<>("governed_speed");
    public ScrollValueBehaviour target;

    // Feedback from the engine: the comparator level, whether the box is on an
    // engine, and the last reported rpm, rack position and held speed.
    private int signal;
    private boolean onEngine;
    /**
     * A rack position of 1 is also what detaching restores, and the goggles show 99% and up as
     * open.
     */
    private float rpm, position = 1.0f, held;
    /**
     * Starting at the full interval lets the first change go out on the next tick.
     */
    private int sinceSync = SYNC_INTERVAL;
    private boolean unsent;

    public GovernorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        target = new GovernedSpeedBehaviour(
                CELang.translate(targetLabel()).component(),
                this, targetBox(), TARGET_TYPE, defaultTarget());
        behaviours.add(target);
    }

    // What subclasses change about the target wheel: label, slot and default.
    protected String targetLabel() { return "value.governed_speed"; }
    protected ValueBoxTransform targetBox() { return new ValueBox(5); }

    protected int defaultTarget() { return DEFAULT_TARGET; }

    // MAX_TARGET, or the server's maximum rotation speed if that is higher.
    public static int maxTarget() {
        return Math.max(MAX_TARGET, AllConfigs.server().kinetics.maxRotationSpeed.get());
    }

    public double target() {
        // The floor is applied here too, since the wheel's value can be assigned without a range
        // check.
        return Math.max(MIN_TARGET, target.getValue());
    }

    // The strongest redstone signal reaching the block.
    public int command() {
        return level == null ? 0 : Signals.bestNeighbour(level, worldPosition);
    }

    public double governedSpeed() {
        return Governor.commanded(target(), command());
    }

    public double speedWithoutRedstone() {
        return target();
    }

    public int signal() {
        return signal;
    }

    // The rack position to keep, or -1 while not on an engine.
    public double savedPosition() {
        // -1 marks no engine and is never a real rack position.
        return onEngine ? position : -1;
    }

    public void reading(float rpm, float position, float held) {
        // Only noticeable changes mark the state for sending.
        boolean moved = !onEngine
                || Math.abs(position - this.position) >= 0.02f
                || Math.abs(rpm - this.rpm) >= 1.0f
                || Math.abs(held - this.held) >= 1.0f;
        onEngine = true;
        this.rpm = rpm;
        this.position = position;
        this.held = held;
        // The comparator follows every reading; only the client sync waits on the thresholds and
        // the interval.
        updateSignal(Governor.signal(position));
        // OR-ed in, so a later small reading does not cancel a change still waiting to be sent.
        unsent |= moved;
    }

    @Override
    public void detachFromEngine() {
        // A repeated detach changes nothing and sends nothing.
        if (!onEngine) return;
        onEngine = false;
        rpm = 0;
        position = 1;
        held = 0;
        updateSignal(0);
        unsent = true;
    }

    // Lets subclasses request a sync when something other than the reading
    // changed.
    protected final void resend() {
        unsent = true;
    }

    private void updateSignal(int next) {
        // setChanged and neighbour updates happen only when the level actually changes.
        if (next == signal) return;
        signal = next;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) return;
        // The counter stops at the interval. A change after a quiet spell goes out on the next
        // tick, and later ones at most every 10 ticks.
        if (sinceSync < SYNC_INTERVAL) sinceSync++;
        if (unsent && sinceSync >= SYNC_INTERVAL) {
            unsent = false;
            sinceSync = 0;
            sendData();
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putInt("Signal", signal);
        tag.putBoolean("OnEngine", onEngine);
        tag.putFloat("Rpm", rpm);
        tag.putFloat("Position", position);
        tag.putFloat("Held", held);
        tag.putBoolean(EXACT_KEY, true);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        signal = tag.getInt("Signal");
        onEngine = tag.getBoolean("OnEngine");
        rpm = SavedNumbers.read(tag, "Rpm", 0);
        position = SavedNumbers.read(tag, "Position", 1);
        held = SavedNumbers.read(tag, "Held", 0);

        // Saves without EXACT_KEY stored the target in coarse steps; convert
        // them to RPM.
        if (target != null && tag.contains("ScrollValue") && !tag.contains(EXACT_KEY)) {
            // The conversion clamps to MAX_TARGET, not to the configured ceiling.
            target.value = Mth.clamp(target.value * COARSE_STEP, MIN_TARGET, MAX_TARGET);
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        CELang.translate(title()).forGoggles(tooltip);
        if (!onEngine) {
            GoggleLines.add(CELang.translate("goggles.governor.no_engine").style(ChatFormatting.RED),
                    tooltip, 1);
        } else {
            GoggleLines.add(CELang.translate("goggles.governor.speed", Math.round(rpm))
                    .style(ChatFormatting.AQUA), tooltip, 1);
            // The rack is shown in rounded percent, so a position of 0.985 already reads 99 and
            // shows as open.
            int rack = Math.round(position * 100);
            GoggleLines.add((rack >= 99
                            ? CELang.translate("goggles.governor.open", rack)
                            : CELang.translate("goggles.governor.rack", rack))
                    .style(rack >= 99 ? ChatFormatting.GOLD : ChatFormatting.GRAY), tooltip, 1);
        }
        // -1 tells settingLines there is no engine.
        settingLines(tooltip, onEngine ? held : -1f);
        GoggleLines.add(CELang.translate("goggles.sensor.signal", signal)
                .style(ChatFormatting.DARK_GRAY), tooltip, 1);
        if (isPlayerSneaking) {
            GoggleLines.add(hint().style(ChatFormatting.DARK_GRAY), tooltip, 2);
        }
        return true;
    }

    protected String title() { return "goggles.governor"; }

    // The configured target, plus the commanded speed when the engine holds
    // below it. A negative held means no engine.
    protected void settingLines(List<Component> tooltip, float held) {
        GoggleLines.add(CELang.translate("goggles.governor.target", Math.round(target()))
                .style(ChatFormatting.DARK_AQUA), tooltip, 1);
        // The half-rpm margin keeps out a held speed that rounds to the target. For example, with
        // a target of 80, a held speed of 79.6 shows no commanded line, while 79.4 shows 79.
        if (held >= 0 && held < target() - 0.5) {
            GoggleLines.add(CELang.translate("goggles.governor.commanded", Math.round(held))
                    .style(ChatFormatting.GREEN), tooltip, 1);
        }
    }

    protected LangBuilder hint() {
        // MIN_TARGET / 2 gives 10 for the hint text.
        return CELang.translate("goggles.governor.hint", Math.round(MIN_TARGET / 2.0));
    }

    // A value box on the horizontal faces at the given height.
    protected static class ValueBox extends ValueBoxTransform.Sided {
        private final double height;

        protected ValueBox(double height) {
            this.height = height;
        }

        @Override
        protected Vec3 getSouthLocation() {
            // Coordinates are in sixteenths of a block: centred across the face, on the south
            // edge, at the given height.
            return VecHelper.voxelSpace(8, height, 15);
        }

        @Override
        protected boolean isSideActive(BlockState state, Direction direction) {
            // Only the four horizontal faces carry the box; top and bottom have none.
            return direction.getAxis().isHorizontal();
        }
    }
}
