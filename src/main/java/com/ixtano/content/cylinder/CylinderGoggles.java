package com.ixtano.content.cylinder;

import com.ixtano.content.ChargeReadout;
import com.ixtano.content.GoggleLines;
import com.ixtano.content.PartCompression;
import com.ixtano.content.WearReadout;
import com.ixtano.content.camshaft.CamshaftBlockEntity;
import com.ixtano.content.head.GalleryMember;
import com.ixtano.engine.CylinderStatus;
import com.ixtano.engine.Diagnosis;
import com.ixtano.engine.LoadedBlocks;
import com.ixtano.engine.sim.CycleResult;
import com.ixtano.engine.sim.Knock;
import com.ixtano.engine.sim.Thermal;
import com.ixtano.engine.sim.Tuning;
import com.ixtano.engine.sim.Wear;
import com.ixtano.engine.topology.CylinderFault;
import com.ixtano.registry.CELang;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The goggles readout of a cylinder - the cycle diagnostics, the faults, the wear
 * and the fitted parts.
 */
final class CylinderGoggles {

    private CylinderGoggles() {}

    /**
     * Builds the whole cylinder readout in a fixed order: header, cycle, fuel cut, faults, piston
     * and rod wear, then fitted parts. Faults are gathered first because they decide whether the
     * cycle lines appear at all.
     */
    static void add(CylinderBlockEntity cylinder, List<Component> tooltip, boolean isPlayerSneaking) {
        CELang.translate("goggles.cylinder").forGoggles(tooltip);
        BlockState state = cylinder.getBlockState();
        // Effective faults = the engine's reported faults plus the parts missing from
        // this block's own state.
        CylinderStatus status = cylinder.status();
        // Without an engine status only this block's own state can contribute faults. ORing a bit
        // the engine already reported changes nothing, so a part is never listed twice.
        int faults = (status != null) ? status.faults() : 0;
        if (!state.getValue(CylinderBlock.HAS_PISTON)) faults |= CylinderFault.NO_PISTON.bit();
        if (!state.getValue(CylinderBlock.HAS_ROD)) faults |= CylinderFault.NO_ROD.bit();
        // No engine status and no crank throw: the cylinder is not seated on a throw.
        if (status == null && cylinder.crankThrow() == null) {
            faults |= CylinderFault.NOT_ON_THROW.bit();
        }

        // The cycle readout is skipped while a fault disables the cylinder; the fault
        // lines below cover that case.
        if (status != null && !CylinderFault.disables(faults)) addCycle(cylinder, status, tooltip, isPlayerSneaking);
        // The fuel-cut line is not gated by the disabling check, so it still shows on a disabled
        // cylinder.
        if (status != null && status.fuelCut()) {
            GoggleLines.add(CELang.translate("goggles.fuel_cut")
                    .style(ChatFormatting.GOLD), tooltip, 1);
        }
        addFaults(cylinder, faults, tooltip);
        addWear(tooltip, "goggles.wear.piston", state.getValue(CylinderBlock.HAS_PISTON),
                cylinder.pistonWear(), isPlayerSneaking);
        addWear(tooltip, "goggles.wear.rod", state.getValue(CylinderBlock.HAS_ROD),
                cylinder.rodWear(), isPlayerSneaking);
        addParts(cylinder, state, tooltip);
    }

    /**
     * Only called with a non-null status.
     */
    private static void addCycle(CylinderBlockEntity cylinder, CylinderStatus status, List<Component> tooltip, boolean isPlayerSneaking) {
        CycleResult r = status.result();
        // Any result that neither fired nor is NONE counts as a failure and is shown red.
        ChatFormatting tone = r.fired() ? ChatFormatting.GREEN
                : r == CycleResult.NONE ? ChatFormatting.GRAY : ChatFormatting.RED;
        // Locale.ROOT keeps the lowercased key independent of the player's default locale, so the
        // key matches the language file in every locale.
        GoggleLines.add(CELang.translate("goggles.cycle." + r.name().toLowerCase(Locale.ROOT)).style(tone), tooltip, 1);
        // The cause of the cycle's result, when the diagnosis names one.
        Diagnosis.Cause cause = Diagnosis.ofCylinder(0, r);
        if (cause != Diagnosis.Cause.NONE) {
            GoggleLines.add(CELang.translate("goggles.cylinder.cause", CELang.translate(cause.langKey()).string())
                    .style(ChatFormatting.GRAY), tooltip, 2);
        }
        // Mixture readout, with the head in front of the bore when it is a gallery member.
        ChargeReadout.addMixture(tooltip, status, LoadedBlocks.blockEntity(cylinder.getLevel(),
                        cylinder.getBlockPos().relative(cylinder.getBlockState().getValue(CylinderBlock.FACING)))
                instanceof GalleryMember h ? h : null);
        if (status.sparkPlug()) {
            ChargeReadout.addPreignition(tooltip, status.preignition(), isPlayerSneaking);
            // Knock is only reported in wear mode, and only when its intensity is above zero.
            if (Tuning.wearMode && Knock.intensity(status.preignition()) > 0) {
                GoggleLines.add(CELang.translate("goggles.wear.knock")
                        .style(ChatFormatting.GOLD), tooltip, 1);
            }
            GoggleLines.add(CELang.translate("goggles.ignition.spark")
                    .style(ChatFormatting.GRAY), tooltip, 1);
            ChargeReadout.addFouling(tooltip, status.fouling(), isPlayerSneaking);
        } else if (!Float.isNaN(status.chargeTemp()) && !Float.isNaN(status.ignitionTemp())) {
            // Compression ignition: the charge temperature against the fuel's ignition
            // point, amber while the charge stays below it.
            GoggleLines.add(CELang.translate("goggles.compression",
                            Thermal.chargeDegrees(status.chargeTemp()),
                            Thermal.chargeDegrees(status.ignitionTemp()))
                    .style(status.chargeTemp() >= status.ignitionTemp()
                            ? ChatFormatting.GRAY : ChatFormatting.GOLD), tooltip, 1);
        }
        // Timing error, formatted by CamshaftBlockEntity; amber from 7.5 degrees off.
        if (!Float.isNaN(status.timingError())) {
            // The threshold is on the magnitude, so advance and retard are treated alike. For
            // example, -8.0 is amber and 7.4 is gray.
            GoggleLines.add(CELang.translate("goggles.timing",
                            CamshaftBlockEntity.timingText(status.timingError()))
                    .style(Math.abs(status.timingError()) < 7.5f
                            ? ChatFormatting.GRAY : ChatFormatting.GOLD), tooltip, 1);
        } else if (status.lobe() != null) {
            // A lobe is assigned but no timing error is known.
            GoggleLines.add(CELang.translate("goggles.timing",
                            CELang.translate("goggles.timing.unlocked").component())
                    .style(ChatFormatting.RED), tooltip, 1);
        }
        // The cylinder's top-dead-centre phase, in whole degrees within 0..360.
        GoggleLines.add(CELang.translate("goggles.phase",
                        Math.round(((status.tdcAngle() % 360f) + 360f) % 360f))
                .style(ChatFormatting.DARK_GRAY), tooltip, 1);
    }

    /**
     * Lines follow the declaration order of CylinderFault, not the order the bits were set.
     */
    private static void addFaults(CylinderBlockEntity cylinder, int faults, List<Component> tooltip) {
        // Every fault on this cylinder: red when it disables the cylinder, amber otherwise.
        for (CylinderFault f : CylinderFault.values()) {
            if (f.in(faults)) {
                GoggleLines.add(CELang.translate(f.langKey())
                                .style(f.disablesCylinder ? ChatFormatting.RED : ChatFormatting.GOLD),
                        tooltip, 1);
            }
        }
        // A thrown rod or seized piston shown by the block itself, when the fault
        // lines above have not reported it already.
        if (cylinder.showsThrown() && !CylinderFault.THROWN_ROD.in(faults)) {
            GoggleLines.add(CELang.translate("goggles.wear.thrown")
                    .style(ChatFormatting.RED), tooltip, 1);
        }
        if (cylinder.showsSeized() && !CylinderFault.SEIZED.in(faults)) {
            GoggleLines.add(CELang.translate("goggles.wear.seized")
                    .style(ChatFormatting.RED), tooltip, 1);
        }
    }

    /**
     * Shows a part's wear as a whole percent, plus a repair hint while sneaking.
     */
    private static void addWear(List<Component> tooltip, String key, boolean fitted, double wear, boolean isPlayerSneaking) {
        // Rounded to the whole percent actually displayed.
        int pct = (int) Math.round(wear * 100.0);
        // The 5% floor applies to the rounded figure. So wear of 0.049 shows as 5%, while 0.044
        // rounds to 4 and is hidden. A part that is not fitted shows nothing, whatever wear value
        // is passed.
        if (!Tuning.wearMode || !fitted || pct < 5) return;
        GoggleLines.add(CELang.translate(key, pct).style(WearReadout.colour(wear)), tooltip, 1);
        if (isPlayerSneaking) {
            // Sneak: whether the wear is still light enough to repair.
            GoggleLines.add(CELang.translate(Wear.repairable(wear)
                            ? "goggles.wear.light" : "goggles.wear.heavy")
                    .style(ChatFormatting.DARK_GRAY), tooltip, 2);
        }
    }

    /**
     * Lists only fitted parts that differ from the default: non-standard compression, any rings,
     * and a non-standard rod kind.
     */
    private static void addParts(CylinderBlockEntity cylinder, BlockState state, List<Component> tooltip) {
        PartCompression pc = state.getValue(CylinderBlock.COMPRESSION);
        if (pc != PartCompression.STANDARD) {
            GoggleLines.add(CELang.translate("goggles.piston." + pc.getSerializedName())
                    .style(ChatFormatting.AQUA), tooltip, 1);
        }
        int rings = state.getValue(CylinderBlock.RINGS);
        // Shown as a count out of 3.
        if (rings > 0) {
            GoggleLines.add(CELang.translate("goggles.piston.rings", rings, 3)
                    .style(ChatFormatting.AQUA), tooltip, 1);
        }
        // A fitted rod of a non-standard kind is named.
        if (state.getValue(CylinderBlock.HAS_ROD) && cylinder.rodKind() != Wear.Rod.STANDARD) {
            GoggleLines.add(CELang.translate("goggles.wear.rod."
                            + cylinder.rodKind().name().toLowerCase(Locale.ROOT))
                    .style(ChatFormatting.AQUA), tooltip, 1);
        }
    }
}
