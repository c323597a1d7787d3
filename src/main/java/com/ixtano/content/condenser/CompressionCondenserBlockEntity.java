package com.ixtano.content.condenser;

import com.ixtano.content.GoggleLines;
import com.ixtano.registry.CELang;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Kinetic consumer for the condenser: while {@link #working} it applies
 * {@link #STRESS} to the network. Work is kept alive by {@link #demand()} and
 * lapses after {@link #IDLE_AFTER} ticks without demand.
 */
public class CompressionCondenserBlockEntity extends KineticBlockEntity {

    /** Stress impact while working. */
    public static final float STRESS = 4.0f;

    /** Minimum shaft speed for {@link #ready()}. */
    public static final float MIN_RPM = 8.0f;

    /** Grace past the last moment of work before the stroke reads as idle. */
    private static final int IDLE_AFTER = 20;

    /**
     * Saved as "Working", but idle is not saved. After a reload idle is back at IDLE_AFTER + 1, so
     * a saved true lifts on the first server tick unless demand() runs first.
     */
    private boolean working;
    /** Ticks since the last moment of work; past {@link #IDLE_AFTER} the stroke lifts. */
    private int idle = IDLE_AFTER + 1;

    public CompressionCondenserBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Whether the shaft is carrying real rotation (the kinetic gate). */
    public boolean ready() {
        // Direction does not matter: -8 and 8 rpm both pass, 7.9 does not. An overstressed network
        // fails at any speed.
        return !isOverStressed() && Math.abs(getSpeed()) >= MIN_RPM;
    }

    /** Whether the condenser is currently working. */
    public boolean working() {
        return working;
    }

    /**
     * Hold the stroke running; without further demand it stops after
     * {@link #IDLE_AFTER} ticks.
     */
    public void demand() {
        // Demand before the block has a level is dropped.
        if (level == null) return;
        idle = 0;
        set(true);
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server counts down. Clients get the working flag through sendData.
        if (level == null || level.isClientSide) return;
        // The count stops at IDLE_AFTER + 1, so it cannot overflow however long the block sits.
        // After one demand, idle runs 1..21 over the next ticks and work lifts on the 21st.
        if (idle <= IDLE_AFTER) idle++;
        if (working && idle > IDLE_AFTER) set(false);
    }

    private void set(boolean on) {
        // Repeated demands stop here, so the stress update and sync go out only on an actual
        // change.
        if (working == on) return;
        working = on;
        // The load changed: update the network's stress before syncing.
        if (hasNetwork()) getOrCreateNetwork().updateStressFor(this, calculateStressApplied());
        sendData();
    }

    @Override
    public float calculateStressApplied() {
        float impact = working ? STRESS : 0.0f;
        this.lastStressApplied = impact;
        return impact;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        CELang.translate("goggles.compression_condenser").forGoggles(tooltip);

        boolean turning = ready();
        GoggleLines.add(CELang.translate(working
                        ? "goggles.compression_condenser.working"
                        : (turning ? "goggles.compression_condenser.idle"
                                   : "goggles.compression_condenser.slow"))
                .style(working ? ChatFormatting.AQUA
                             : turning ? ChatFormatting.GRAY : ChatFormatting.RED), tooltip, 1);

        // Sneaking adds a hint line.
        if (isPlayerSneaking) {
            GoggleLines.add(
                    CELang.translate("goggles.compression_condenser.hint")
                            .style(ChatFormatting.DARK_GRAY), tooltip, 2);
        }

        // The kinetic base adds its stress readout.
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        return true;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putBoolean("Working", working);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        working = tag.getBoolean("Working");
    }
}
