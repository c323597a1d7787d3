/*
 * Holds the latest brake figures that an engine pushes in through report(), and syncs them to
 * clients for the goggle tooltip. report() marks the brake as attached and stores the rotor count.
 * It hands power, budget and stress to a BrakeReport, which decides whether a sync packet is due.
 * detachFromEngine() resets the flag, the rotor count and the report, then sends one sync. The
 * figures are written and read only for client packets, so a freshly loaded brake reads as
 * detached until an engine reports again.
 */
package com.ixtano.content.exhaust;

import com.ixtano.content.BrakeReport;
import com.ixtano.content.GoggleLines;
import com.ixtano.engine.topology.EngineMember;
import com.ixtano.registry.CELang;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ExhaustBrakeBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation, EngineMember {

    /**
     * Holds the signal, stress and tooltip lines; it is cleared on detach and serialised only into
     * client packets.
     */
    private final BrakeReport report = new BrakeReport();
    private boolean onEngine;
    private int rotors;

    public ExhaustBrakeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    public void report(BlockPos engine, int ncPower, int rotorCount, float stress) {
        // No rotors gives no budget; otherwise the power is scaled by 1/15 in float division, so
        // ncPower 15 gives 1.0 and ncPower 6 gives 0.4.
        float budget = rotorCount == 0 ? 0f : ncPower / 15f;
        // report.read sits on the left of the ORs, so it always runs and stores the new values
        // even when attachment or the rotor count alone already marks a change.
        boolean changed = report.read(ncPower, budget, stress) || !onEngine || rotorCount != rotors;
        onEngine = true;
        rotors = rotorCount;
        // The report throttles syncs from the change flag and the game time; with no level the
        // time is taken as 0.
        if (report.due(changed, level == null ? 0 : level.getGameTime()))
            sendData();
    }

    public int signal() {
        return report.signal();
    }

    /** Rotors the brake acts on — zero means nothing rides this exhaust. */
    public int rotors() {
        return rotors;
    }

    /** Last reported stress. */
    public float stress() {
        return report.stress();
    }

    @Override
    public void detachFromEngine() {
        // Returning early keeps repeated detach calls from sending a packet each time.
        if (!onEngine)
            return;
        onEngine = false;
        rotors = 0;
        report.clear();
        sendData();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        if (!clientPacket)
            return;
        report.write(tag);
        tag.putBoolean("BrakeOnEngine", onEngine);
        tag.putInt("BrakeRotors", rotors);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        if (!clientPacket)
            return;
        report.load(tag);
        onEngine = tag.getBoolean("BrakeOnEngine");
        rotors = tag.getInt("BrakeRotors");
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        CELang.translate("goggles.exhaust_brake").forGoggles(tooltip);
        // Figures appear only while attached with at least one rotor, and a zero signal shows the
        // off line in their place.
        if (onEngine && rotors != 0) {
            GoggleLines.add(CELang.translate("goggles.exhaust_brake.rotors", rotors)
                    .style(ChatFormatting.GRAY), tooltip, 1);
            if (report.signal() == 0)
                GoggleLines.add(CELang.translate("goggles.brake.off")
                        .style(ChatFormatting.GRAY), tooltip, 1);
            else
                report.lines(tooltip);
        } else {
            GoggleLines.add(CELang.translate("goggles.exhaust_brake.no_rotors")
                    .style(ChatFormatting.RED), tooltip, 1);
        }
        if (isPlayerSneaking)
            GoggleLines.add(CELang.translate("goggles.exhaust_brake.hint")
                    .style(ChatFormatting.DARK_GRAY), tooltip, 2);
        // Always true, so the goggle overlay is shown whether or not the brake is attached.
        return true;
    }
}
