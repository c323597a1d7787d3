/*
 * Extends the camshaft block entity with a compression brake report from the engine. report()
 * feeds in the report values and the fuel-cut flag and syncs when the report says a send is due.
 * Detaching clears both, and the brake state travels only in client packets. The goggle tooltip
 * replaces the camshaft's and shows the brake as off, as still fuelled, or through the report's
 * own lines.
 */
package com.ixtano.content.camshaft;

import com.ixtano.content.BrakeReport;
import com.ixtano.content.GoggleLines;
import com.ixtano.registry.CELang;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A compression brake's block entity, holding the brake report the engine
 * syncs to it.
 */
public class CompressionBrakeBlockEntity extends CamshaftBlockEntity {
    private final BrakeReport report = new BrakeReport();
    // whether the engine reported the fuel as cut.
    private boolean cut;

    public CompressionBrakeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The engine's report: the brake's signal, its strength, whether fuel is
     * cut, and the stress. */
    public void report(int signal, float strength, boolean fuelCut, float stress) {
        boolean changed = report.read(signal, strength, stress);
        // A flip of the fuel-cut flag counts as a change even when the report's values are
        // unchanged.
        changed |= fuelCut != cut;
        cut = fuelCut;

        // The game time is 0 without a level, and whether to send is left to the report's due
        // check.
        if (report.due(changed, level == null ? 0 : level.getGameTime())) {
            sendData();
        }
    }

    public int signal() {
        return report.signal();
    }

    public float strength() {
        return report.strength();
    }

    public float stress() {
        return report.stress();
    }

    @Override
    public void detachFromEngine() {
        // The camshaft part resets and may send first; a second send follows only if clearing the
        // report changed it.
        super.detachFromEngine();
        cut = false;
        if (report.clear()) {
            sendData();
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);

        // The brake fields are not written to saves.
        if (!clientPacket) {
            return;
        }

        report.write(tag);
        tag.putBoolean("BrakeCut", cut);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);

        if (!clientPacket) {
            return;
        }

        report.load(tag);
        cut = tag.getBoolean("BrakeCut");
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        CELang.translate("goggles.compression_brake").forGoggles(tooltip);

        // A zero signal reads as off whatever the cut flag says; a signal while fuel still flows
        // is shown in red.
        if (report.signal() == 0) {
            GoggleLines.add(CELang.translate("goggles.brake.off")
                    .style(ChatFormatting.GRAY), tooltip, 1);
        } else if (!cut) {
            GoggleLines.add(CELang.translate("goggles.compression_brake.fuelled")
                    .style(ChatFormatting.RED), tooltip, 1);
        } else {
            report.lines(tooltip);
        }

        if (isPlayerSneaking) {
            GoggleLines.add(CELang.translate("goggles.compression_brake.hint")
                    .style(ChatFormatting.DARK_GRAY), tooltip, 2);
        }

        // Always returns true, and the camshaft tooltip is not called, so no ratio, timing or rack
        // lines appear here.
        return true;
    }
}
