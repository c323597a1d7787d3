package com.ixtano.content.transmission;

import com.ixtano.advancement.Achievements;
import com.ixtano.advancement.Milestone;
import com.ixtano.advancement.Operators;
import com.ixtano.content.GoggleLines;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.content.transmission.AutoGearbox.Profile;
import com.ixtano.engine.FlickerBudget;
import com.ixtano.engine.LoadedBlocks;
import com.ixtano.engine.Signals;
import com.ixtano.registry.CELang;
import com.simibubi.create.content.kinetics.RotationPropagator;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.transmission.SplitShaftBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.ticks.TickPriority;

import org.jetbrains.annotations.Nullable;

public class TransmissionBlockEntity extends SplitShaftBlockEntity {

    private static final BehaviourType<ScrollValueBehaviour> GEAR_TYPE = new BehaviourType<>("transmission_gear");
    /** Position bits of reverse and every forward gear: engaging all of them earns the milestone. */
    private static final int EVERY_GEAR = everyGear();
    /** Automatic re-checks the engine every this many ticks. */
    private static final int AUTO_INTERVAL = 10;
    /** Most source links walked looking for the engine, so a cycle of shafts can't hang the walk. */
    private static final int MAX_WALK = 64;
    /**
     * The shift profile dial's own behaviour type, so it sits beside the gear panel.
     */
    private static final BehaviourType<ScrollValueBehaviour> PROFILE_TYPE =
            new BehaviourType<>("transmission_shift_profile");

    /** The shift profile's dial height, below the gear panel. */
    private static final double SHIFT_PROFILE_Y = 4.5;

    /**
     * Where the gear panel sits on each side; the profile dial sits below it.
     */
    private static final double GEAR_Y = 11.5;

    /**
     * The gear dial, ranging from 0 to AUTO. A redstone signal overrides it whenever one is
     * present.
     */
    public ScrollValueBehaviour panel;
    /** Which profile AUTO shifts by — see {@link Profile}. */
    public ScrollValueBehaviour shiftProfile;

    /**
     * Always a position from 0 to 14, never AUTO. Both updateGear and read clamp it.
     */
    private int gear = Gears.NEUTRAL;
    private int signalSetting = -1; // last signal reading, -1 = no signal seen yet
    private int autoGear = Gears.FIRST; // what AUTO has committed to, independent of the signal reading
    /**
     * Set and cleared only in wantedGear. Its false-to-true change is what seeds autoGear.
     */
    private boolean wasAuto;
    /**
     * Game time of the last shift. write() does not save it, so after a load it is 0 and the first
     * dwell check passes at once.
     */
    private long lastShift;
    /** The engine's speed at the previous reading: an upshift is trusted only once it holds. */
    private double lastLookSpeed = Double.NaN;
    /**
     * Counts ticks up to AUTO_INTERVAL, then resets.
     */
    private int autoTicks;
    /** Gears this transmission has engaged while it was actually driven, as position bits. */
    private int gearsUsed;

    /**
     * The face the drive enters from, captured while the feed is live; null when not known.
     */
    @Nullable private Direction inputFace;

    public TransmissionBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Sets bits 1..14 and leaves neutral's bit 0 clear, giving 32766. Reverse is bit 14, which
     * still fits in an int.
     */
    private static int everyGear() {
        int bits = 1 << Gears.REVERSE;
        for (int gear = Gears.FIRST; gear <= Gears.TOP; gear++) bits |= 1 << gear;
        return bits;
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);

        panel = new ScrollValueBehaviour(CELang.translate("value.gear").component(), this, new ValueBox()) {
            @Override
            public BehaviourType<?> getType() {
                return GEAR_TYPE;
            }

            @Override
            public void setValueSettings(Player player, ValueSettingsBehaviour.ValueSettings settings, boolean ctrlDown) {
                Operators.record(getWorld(), getPos(), player);
                super.setValueSettings(player, settings, ctrlDown);
            }

            @Override
            public String formatValue() {
                // While a signal is present, the label shows AUTO or the gear actually engaged,
                // not the panel's own value.
                return signalSetting < 0 ? super.formatValue()
                        : Gears.label(signalSetting == Gears.AUTO ? Gears.AUTO : gear);
            }
        };
        // Covers neutral, all forward gears, reverse and AUTO.
        panel.between(0, Gears.AUTO);
        panel.value = Gears.NEUTRAL;
        panel.withFormatter(Gears::label);
        // Every panel change re-reads the signal, so a live signal still overrides the panel.
        panel.withCallback(value -> updateGear());
        behaviours.add(panel);

        shiftProfile = new ProfileDial(CELang.translate("value.shift_profile").component(), this,
                new ValueBox(SHIFT_PROFILE_Y));
        // Covers one slot per profile.
        shiftProfile.between(0, Profile.values().length - 1);
        shiftProfile.value = Profile.NORMAL.setting();
        shiftProfile.withFormatter(value -> CELang.translate("value.shift_profile." + value).string());
        behaviours.add(shiftProfile);
    }

    /** The selected shift profile; NORMAL before {@link #addBehaviours} has run. */
    public Profile profile() {
        return shiftProfile == null ? Profile.NORMAL : Profile.fromSetting(shiftProfile.getValue());
    }

    /**
     * The shift profile dial: its own type, net id, clipboard key and save tag.
     */
    private static final class ProfileDial extends ScrollValueBehaviour {
        ProfileDial(Component label, TransmissionBlockEntity be, ValueBoxTransform slot) {
            super(label, be, slot);
        }

        @Override
        public BehaviourType<?> getType() {
            return PROFILE_TYPE;
        }

        /** Kept apart from the gear panel's id. */
        @Override
        public int netId() {
            return 1;
        }

        /** Copied and pasted under its own clipboard key. */
        @Override
        public String getClipboardKey() {
            return "ShiftProfile";
        }

        @Override
        public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
            // Saved under its own key so it does not overwrite the gear panel's tagged value.
            tag.putInt("ShiftProfile", value);
        }

        @Override
        public void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
            // clamp a stale saved value into the profile range
            value = tag.contains("ShiftProfile")
                    ? Math.max(0, Math.min(Profile.values().length - 1, tag.getInt("ShiftProfile")))
                    : Profile.NORMAL.setting();
        }

        @Override
        public void setValueSettings(Player player, ValueSettingsBehaviour.ValueSettings settings, boolean ctrlDown) {
            Operators.record(getWorld(), getPos(), player);
            super.setValueSettings(player, settings, ctrlDown);
        }
    }

    public int gear() {
        return gear;
    }

    public boolean isAuto() {
        // Stays false until addBehaviours has created the panel.
        return panel != null && settingUnder(signalSetting) == Gears.AUTO;
    }

    /** The dial the box believes is selected: the recorded signal, or the panel until one lands. */
    private int settingUnder(int signal) {
        // A negative signal means none was seen, so the panel decides.
        return signal >= 0 ? signal : panel.getValue();
    }

    /**
     * The redstone setting as a dial index, from the strongest neighbouring signal; -1 when there is
     * none.
     */
    private int signalNow() {
        if (level == null) return -1;
        // Until every neighbour is loaded, report no signal so the panel decides.
        if (!Signals.neighboursLoaded(level, worldPosition)) return -1;
        return Gears.fromSignal(Signals.bestNeighbour(level, worldPosition));
    }

    /**
     * The gear the box should be in right now. An explicit setting is taken at face value; AUTO starts
     * from the current forward gear and then follows what automatic shifting has committed to.
     */
    private int wantedGear(int signal) {
        // This has side effects: it updates wasAuto and may seed autoGear. It must therefore run
        // on every update, including when leaving AUTO.
        int setting = settingUnder(signal);
        if (setting != Gears.AUTO) {
            wasAuto = false;
            // May be any dial value except AUTO; updateGear clamps it into gear range.
            return setting;
        }
        if (!wasAuto) { // just selected: start from the current forward gear, else first
            wasAuto = true;
            autoGear = Gears.isForward(gear) ? gear : Gears.FIRST;
        }
        return autoGear;
    }

    /** True while this block, or a kinetic neighbour on its axis, is flickering too much to shift. */
    private boolean lineTooBusy() {
        // Neighbours count as too busy once their flicker score passes 90.
        if (FlickerBudget.busy(this)) return true;

        // Check the blocks on both ends of the shaft axis.
        var axis = getBlockState().getValue(BlockStateProperties.AXIS);
        for (var direction : Direction.AxisDirection.values()) {
            var nextPos = worldPosition.relative(Direction.fromAxisAndDirection(axis, direction));
            if (level.isLoaded(nextPos) && level.getBlockEntity(nextPos) instanceof KineticBlockEntity next
                    && next.getFlickerScore() > 90) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-reads the signal and shifts if the wanted gear differs from the current one, unless the line
     * is too busy. Without a shift, a changed signal is still synced so the panel label follows it.
     */
    public void updateGear() {
        if (level == null || level.isClientSide || panel == null) return;

        int signal = signalNow();
        int wanted = Gears.clamp(wantedGear(signal));
        // Compared before signalSetting is overwritten on the next line.
        boolean signalChanged = signalSetting != signal;
        signalSetting = signal; // -1 leaves the panel in charge

        // No shift is needed. A changed signal is still sent so the client's panel label follows
        // it.
        if (wanted == gear) {
            if (signalChanged) sendData();
            return;
        }
        // The gear stays as it is. lazyTick and the automatic check retry later, while autoGear
        // keeps whatever wantedGear already committed.
        if (lineTooBusy()) {
            if (signalChanged) sendData();
            return;
        }
        // Detaches while the old gear is still set, so the speeds it propagated are removed before
        // the modifier changes.
        RotationPropagator.handleRemoved(level, worldPosition, this);
        gear = wanted;
        lastShift = level.getGameTime();
        setChanged();
        sendData(); // push the gear to the client
        // Re-attach to the network from a scheduled block tick rather than from inside this update.
        level.scheduleTick(worldPosition, getBlockState().getBlock(), 0, TickPriority.EXTREMELY_HIGH);
        // Milestones only count while the shaft is actually driven.
        if (hasSource() && getSpeed() != 0F) {
            List<BlockPos> self = List.of(worldPosition);
            Achievements.award(level, self, Milestone.SHIFTED);
            if (gear == Gears.REVERSE) Achievements.award(level, self, Milestone.REVERSE);
            if (isAuto()) Achievements.award(level, self, Milestone.AUTO_SHIFTED);
            // Records a bit only when the shaft is driven. Neutral never counts toward every gear.
            gearsUsed |= 1 << gear;
            if ((gearsUsed & EVERY_GEAR) == EVERY_GEAR) Achievements.award(level, self, Milestone.EVERY_GEAR);
        }
    }

    @Override
    public void tick() {
        super.tick();

        // Automatic needs a periodic look at the engine: nothing else prompts a shift while the
        // signal stays the same.
        if (level == null || level.isClientSide || ++autoTicks < AUTO_INTERVAL) return;
        // The automatic check therefore runs once every AUTO_INTERVAL ticks.
        autoTicks = 0;

        // Must run before autoShift, which relies on the engine found along the same source links.
        trackInput();
        if (isAuto()) autoShift();
    }

    /** Records which face feeds us; forgets it once no shaft faces us from there any more. */
    private void trackInput() {
        if (inputFace != null) {
            var nextPos = worldPosition.relative(inputFace);
            if (!level.isLoaded(nextPos)) return; // not loaded: keep the last reading

            var nextState = level.getBlockState(nextPos);
            if (!(nextState.getBlock() instanceof IRotate rotate)
                    || !rotate.hasShaftTowards(level, nextPos, nextState, inputFace.getOpposite())) {
                inputFace = null;
                setChanged();
            }
        } else if (hasSource() && getSpeed() != 0F && engine() != null) {
            // Driven by an engine: the source face is the input.
            inputFace = getSourceFacing();
            setChanged();
        }
    }

    /** The crank driving this transmission, found by walking source links back; the primary crank's
     * block entity when it names one. */
    @Nullable
    private CrankshaftBlockEntity engine() {
        KineticBlockEntity at = this;
        for (int stepped = 0; stepped < MAX_WALK && at != null; stepped++) {
            // Stops at the first crankshaft reached.
            if (at instanceof CrankshaftBlockEntity crankshaft) {
                var primary = crankshaft.primaryPos();
                // Falls back to the crank that was reached when its primary is unnamed, unloaded,
                // or not a crankshaft.
                return primary != null && LoadedBlocks.blockEntity(level, primary) instanceof CrankshaftBlockEntity main
                        ? main : crankshaft;
            }
            var source = at.source;
            // Reached the root of the line with no engine.
            if (source == null) return null;
            // An unloaded source ends the walk as if no engine were found.
            at = LoadedBlocks.blockEntity(level, source) instanceof KineticBlockEntity next ? next : null;
        }
        return null;
    }

    /**
     * Takes the load reading and shifts if the engine calls for it: an overloaded engine drops to a
     * lower gear, and a lightly loaded one climbs to a taller gear.
     *
     * <p>Upshifts wait until the engine speed has settled between readings.
     */
    private void autoShift() {
        // The selection has changed, or autoGear has not been applied yet. The box commits first
        // and reads the load on a later pass.
        if (!wasAuto || gear != autoGear) {
            updateGear(); // commit to the current selection first
            return;
        }
        var engine = engine();
        if (engine == null) return;

        // Uses the absolute value because a reversed engine reports a negative speed.
        double speed = Math.abs(engine.getTheoreticalSpeed());
        float capacity = engine.publishedCapacity();
        // Also guards the division below. Example: stress 512 at speed 64 with capacity 8 gives a
        // utilization of 1.0.
        if (speed < 1 || capacity <= 0) return; // stopped, or no capacity to measure against

        double utilization = engine.networkStress() / (speed * capacity);
        // The first reading after a load has nothing to compare against, so it counts as settled.
        boolean settled = Double.isNaN(lastLookSpeed) || AutoGearbox.isSettled(lastLookSpeed, speed);
        lastLookSpeed = speed;

        // Narrows the tick difference to an int and caps it at Integer.MAX_VALUE, since lastShift
        // starts at 0.
        int since = (int) Math.min(Integer.MAX_VALUE, level.getGameTime() - lastShift);
        // Shifts from autoGear rather than gear; the two match here because of the check at the
        // top.
        int next = AutoGearbox.next(profile(), autoGear, utilization, since, settled);
        if (next != autoGear) {
            autoGear = next;
            // The shift may still be held back by a busy line. autoGear keeps the new target, and
            // the next look retries it.
            updateGear();
        }
    }

    @Override
    public void lazyTick() {
        super.lazyTick();

        // Re-read the signal periodically in case a neighbour change was missed.
        updateGear();
    }

    @Override
    public float getRotationSpeedModifier(Direction face) {
        // The face the drive comes in on always passes speed through unchanged.
        if (!hasSource() || face == getSourceFacing())
            return 1F; // never shift our own input

        // Output only toward the side away from the recorded input face.
        if (inputFace != null && getSourceFacing() != inputFace) return 0F;

        return Gears.speedModifier(gear);
    }

    @Override
    public float calculateStressApplied() {
        // Keeps the cached field in step with the zero returned.
        lastStressApplied = 0F; // the transmission itself applies no stress
        return 0F;
    }

    @Override
    protected void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(compound, registries, clientPacket);
        compound.putInt("Gear", gear);
        compound.putInt("AutoGear", autoGear);
        compound.putInt("GearsUsed", gearsUsed);
        // Without this marker, read() treats the save as old and remaps its gear.
        compound.putBoolean("ThirteenGears", true); // marks this save's gear values as 13-gear values
        if (inputFace != null) compound.putInt("InputFace", inputFace.get3DDataValue());
        // The signal reading only travels to the client, for the panel label.
        if (clientPacket) compound.putInt("SignalSetting", signalSetting);
    }

    @Override
    protected void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(compound, registries, clientPacket);
        int saved = compound.contains("Gear") ? compound.getInt("Gear") : Gears.NEUTRAL;
        // Saves from before the gear count grew store the old positions: translate both the gear and
        // the panel setting so an upgraded world keeps the gear it had selected.
        if (!compound.getBoolean("ThirteenGears") && compound.contains("Gear")) {
            saved = Gears.fromLegacy(saved);
            // The panel stores old positions too, so it is remapped in the same way.
            if (panel != null) panel.value = Gears.fromLegacy(panel.value);
        }
        inputFace = compound.contains("InputFace") ? Direction.from3DDataValue(compound.getInt("InputFace")) : null;
        // Clamp so a stale save can't name a position off the dial.
        gear = Gears.clamp(saved);
        // Saves without an automatic gear start it from the current gear.
        autoGear = compound.contains("AutoGear") ? Gears.clamp(compound.getInt("AutoGear")) : gear;
        // A save without the marker has bits laid out for the old gears, so the record starts
        // empty.
        gearsUsed = compound.contains("ThirteenGears") ? compound.getInt("GearsUsed") : 0;
        if (clientPacket)
            signalSetting = compound.contains("SignalSetting") ? compound.getInt("SignalSetting") : -1;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        CELang.translate("goggles.transmission").forGoggles(tooltip);

        boolean auto = isAuto();
        if (gear == Gears.NEUTRAL) {
            GoggleLines.add(CELang.translate("goggles.transmission.neutral")
                    .style(ChatFormatting.GOLD), tooltip, 1);
        } else if (gear == Gears.REVERSE) {
            GoggleLines.add(CELang.translate("goggles.transmission.reverse", Gears.ratio(gear))
                    .style(ChatFormatting.AQUA), tooltip, 1);
        } else {
            GoggleLines.add(CELang.translate(auto ? "goggles.transmission.auto" : "goggles.transmission.gear",
                    Gears.label(gear), Gears.ratio(gear)).style(ChatFormatting.AQUA), tooltip, 1);
        }
        // The profile line appears only while AUTO is in charge.
        if (auto) GoggleLines.add(CELang.translate("goggles.transmission.profile",
                        CELang.translate("value.shift_profile." + profile().setting()).string())
                .style(ChatFormatting.DARK_AQUA), tooltip, 1);
        if (isPlayerSneaking) GoggleLines.add(CELang.translate("goggles.transmission.hint")
                .style(ChatFormatting.DARK_GRAY), tooltip, 2);

        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        return true;
    }

    private static class ValueBox extends ValueBoxTransform.Sided {
        private final double y;

        ValueBox() {
            this(GEAR_Y);
        }

        ValueBox(double y) {
            this.y = y;
        }

        @Override
        protected Vec3 getSouthLocation() {
            // Places the box just inside the south face, 8 voxels across; y sets its height.
            return VecHelper.voxelSpace(8, y, 15.5);
        }

        @Override
        protected boolean isSideActive(BlockState state, Direction direction) {
            // Puts boxes on the four faces around the shaft and none on its two ends.
            return direction.getAxis() != state.getValue(BlockStateProperties.AXIS);
        }
    }
}
