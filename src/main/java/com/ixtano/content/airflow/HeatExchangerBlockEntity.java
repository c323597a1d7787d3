/*
 * Turns an engine's heat value into a smoothed recovered heat, a 0 to 3 heat level and a redstone
 * signal. The engine drives it through reading on each update and through detachFromEngine when
 * the link ends. Both paths update the burner heat level on the block and tell a tank above to
 * re-read it. onEngine, heat and heatLevel are saved and synced, while sentHeat only throttles
 * client updates.
 */
package com.ixtano.content.airflow;

import com.ixtano.advancement.Achievements;
import com.ixtano.advancement.Milestone;
import com.ixtano.content.GoggleLines;
import com.ixtano.content.SavedNumbers;
import com.ixtano.content.radiator.RadiatorBlock;
import com.ixtano.engine.LoadedBlocks;
import com.ixtano.engine.sim.HeatRecovery;
import com.ixtano.engine.sim.Tuning;
import com.ixtano.registry.CELang;
import com.simibubi.create.AllTags;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.foundation.utility.BlockHelper;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Recovers a share of an engine's heat. The recovered heat is shown as a blaze
 * burner heat level on the block (so a boiler tank above can use it) and is
 * emitted as a redstone signal.
 */
public class HeatExchangerBlockEntity extends SensorBlockEntity {
    /**
     * Share of the gap to the target covered per reading; going from heat 10 towards a target of
     * 20, one reading gives 10 + 0.04 * 10 = 10.4.
     */
    private static final float SMOOTHING = 0.04f;
    /**
     * Indexed by heatLevel, so heatLevel must stay within 0 to 3.
     */
    private static final BlazeBurnerBlock.HeatLevel[] LEVELS = {BlazeBurnerBlock.HeatLevel.NONE,
            BlazeBurnerBlock.HeatLevel.SMOULDERING, BlazeBurnerBlock.HeatLevel.KINDLED,
            BlazeBurnerBlock.HeatLevel.SEETHING};

    /**
     * Only advances on ticks that pass the earlier checks, so time spent cold or detached does not
     * count towards the 100.
     */
    private int boilerCheck;

    private int sourceLevel;
    /**
     * Calls left before externalHeat scans again; it starts at 0, so the first call drops it to -1
     * and scans at once.
     */
    private int sourceCheck;
    private boolean onEngine;
    private float heat;
    /**
     * Heat value at the last client update; reading compares against it to skip syncs for small
     * drifts.
     */
    private float sentHeat;
    private static final float SENT_STEP = 0.25f;
    /**
     * Current 0 to 3 level, mirrored onto the block state by showLevel.
     */
    private int heatLevel;

    public HeatExchangerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public boolean onEngine() {
        return onEngine;
    }

    /**
     * Every 100 ticks while at least heated on an engine, awards "Combined
     * Cycle" if the tank above is a boiler with engines attached and active heat.
     */
    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide || !onEngine || heatLevel < 2) {
            return;
        }
        if (++boilerCheck % 100 != 0) {
            return;
        }
        if (!(LoadedBlocks.blockEntity(level, worldPosition.above()) instanceof FluidTankBlockEntity tank)) {
            return;
        }
        FluidTankBlockEntity controller = tank.getControllerBE();
        // The boiler data lives on the tank's controller, so the check goes through the controller
        // rather than the tank above.
        if (controller != null && controller.boiler.attachedEngines > 0 && controller.boiler.activeHeat > 0) {
            Achievements.award(level, java.util.List.of(worldPosition), Milestone.COMBINED_CYCLE);
        }
    }

    public float heat() {
        return heat;
    }

    /** The heat value last sent to clients. */
    public float sentHeatForTests() {
        return sentHeat;
    }

    /**
     * The most heat any adjacent block supplies on its own, ignoring other heat
     * exchangers and radiators. Re-scanned only every 20 calls; in between the
     * cached value is returned.
     */
    public int externalHeat() {
        if (level == null) {
            return 0;
        }
        // After a scan sets sourceCheck to 20, the next 19 calls return the cache and the 20th
        // scans again.
        if (--sourceCheck > 0) {
            return sourceLevel;
        }
        sourceCheck = 20;
        int best = 0;
        for (Direction side : Direction.values()) {
            // Unloaded sides are skipped so the scan never reaches into unloaded chunks.
            if (!level.isLoaded(worldPosition.relative(side))) {
                continue;
            }
            BlockState neighbour = level.getBlockState(worldPosition.relative(side));
            if (neighbour.getBlock() instanceof HeatExchangerBlock
                    || neighbour.getBlock() instanceof RadiatorBlock) {
                continue;
            }
            best = Math.max(best, heatOf(neighbour));
        }
        sourceLevel = best;
        return best;
    }

    /** @return the heat level (0 to 3) this block supplies as a heat source */
    public static int heatOf(BlockState state) {
        // A passive heater that is not unheated counts as level 1, whatever burner heat level it
        // carries.
        if (AllTags.AllBlockTags.PASSIVE_BOILER_HEATERS.matches(state) && BlockHelper.isNotUnheated(state)) {
            return 1;
        }
        // KINDLED and FADING both give 2, and any level not listed, such as SMOULDERING, gives 1.
        return switch (BasinBlockEntity.getHeatLevelOf(state)) {
            case NONE -> 0;
            case SEETHING -> 3;
            case KINDLED, FADING -> 2;
            default -> 1;
        };
    }

    public int heatLevel() {
        return heatLevel;
    }

    /**
     * Updates the recovered heat from the engine's value {@code fed}, scaled by
     * {@link Tuning#heatRecovery}.
     */
    public void reading(float fed) {
        heard();
        // With recovery disabled the target is 0, and the value below goes straight to it without
        // easing.
        double targetHeat = Tuning.heatRecoveryEnabled ? fed * Tuning.heatRecovery : 0;
        // While attached, ease towards the target instead of jumping to it.
        double shown = Tuning.heatRecoveryEnabled && onEngine
                ? heat + SMOOTHING * (targetHeat - heat) : targetHeat;
        // The current level is passed in along with the new value, so the choice of the next level
        // can depend on it.
        int nextLevel = HeatRecovery.level(shown, heatLevel);
        // The first reading after detaching always syncs because onEngine was false. Otherwise a
        // move from sentHeat 10 to 10.4 syncs, since 0.4 is at least SENT_STEP, while a move to
        // 10.2 does not.
        boolean changed = !onEngine || nextLevel != heatLevel
                || Math.abs(shown - sentHeat) >= SENT_STEP;
        // Set only after changed and shown are computed, since both depend on the previous
        // attachment state.
        onEngine = true;
        heat = (float) shown;
        setSignal(HeatRecovery.signal(shown));
        // showLevel runs only when the level actually moves, which keeps block updates and boiler
        // re-reads off the steady path.
        if (nextLevel != heatLevel) {
            heatLevel = nextLevel;
            showLevel();
        }
        if (changed) {
            // sentHeat only advances when a sync is sent, so slow drift builds up until it crosses
            // SENT_STEP.
            sentHeat = heat;
            displayChanged();
        }
    }

    @Override
    public void detachFromEngine() {
        if (!onEngine) {
            return;
        }
        onEngine = false;
        heat = 0;
        heatLevel = 0;
        setSignal(0);
        showLevel();
        displayChanged();
    }

    private void showLevel() {
        if (level == null || level.isClientSide) {
            return;
        }
        BlockState state = getBlockState();
        // getValue would fail on a state without the burner heat property, so such states are left
        // alone.
        if (!state.hasProperty(BlazeBurnerBlock.HEAT_LEVEL)) {
            return;
        }
        BlazeBurnerBlock.HeatLevel want = LEVELS[heatLevel];
        if (state.getValue(BlazeBurnerBlock.HEAT_LEVEL) != want) {
            level.setBlock(worldPosition, state.setValue(BlazeBurnerBlock.HEAT_LEVEL, want), Block.UPDATE_ALL);
            // Let a tank above re-read its heater.
            if (LoadedBlocks.blockEntity(level, worldPosition.above()) instanceof FluidTankBlockEntity tank) {
                tank.updateBoilerTemperature();
            }
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putBoolean("OnEngine", onEngine);
        tag.putFloat("Heat", heat);
        tag.putInt("HeatLevel", heatLevel);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        onEngine = tag.getBoolean("OnEngine");
        heat = SavedNumbers.read(tag, "Heat", 0);
        // Clamping keeps a bad saved value inside LEVELS; 7 would load as 3 and -1 as 0.
        heatLevel = Math.clamp(tag.getInt("HeatLevel"), 0, 3);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        CELang.translate("goggles.heat_exchanger").forGoggles(tooltip);
        // The detached message takes precedence over the disabled one, and the heat and level
        // lines appear only when both checks pass.
        if (!onEngine) {
            GoggleLines.add(CELang.translate("goggles.sensor.no_engine")
                    .style(ChatFormatting.RED), tooltip, 1);
        } else if (!Tuning.heatRecoveryEnabled) {
            GoggleLines.add(CELang.translate("goggles.heat_exchanger.disabled")
                    .style(ChatFormatting.RED), tooltip, 1);
        } else {
            GoggleLines.add(CELang.translate("goggles.heat_exchanger.heat",
                            String.format(Locale.ROOT, "%.1f", heat)).style(ChatFormatting.GOLD),
                    tooltip, 1);
            String key = switch (heatLevel) {
                case 3 -> "goggles.heat_exchanger.superheated";
                case 2 -> "goggles.heat_exchanger.heated";
                case 1 -> "goggles.heat_exchanger.warm";
                default -> "goggles.heat_exchanger.cold";
            };
            GoggleLines.add(CELang.translate(key)
                    .style(heatLevel >= 2 ? ChatFormatting.GREEN : ChatFormatting.GRAY),
                    tooltip, 1);
        }
        GoggleLines.add(CELang.translate("goggles.sensor.signal", signal())
                .style(ChatFormatting.DARK_GRAY), tooltip, 1);
        if (isPlayerSneaking) {
            GoggleLines.add(CELang.translate("goggles.heat_exchanger.hint")
                    .style(ChatFormatting.DARK_GRAY), tooltip, 2);
        }
        return true;
    }
}
