/*
 * Treats the coolant tanks of an assembly's sumps as one supply. Each draw picks the first coolant
 * fluid available, remembers it, then takes the amount, while gives lets only tanks holding that
 * same fluid contribute; quality rates that same available fluid.
 */
package com.ixtano.engine;

import com.ixtano.content.sump.SumpBlockEntity;
import com.ixtano.engine.sim.CoolantSupply;
import com.ixtano.registry.CEFluids;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/**
 * An assembly's sump coolant tanks as one coolant account, drawing only fluids that count as
 * coolant.
 */
public final class SumpCoolantSupply extends TankSupply implements CoolantSupply {

    /** The fluid last drawn; only tanks holding it give. */
    @Nullable private Fluid drawing;

    public SumpCoolantSupply(Level level, List<BlockPos> parts) {
        super(level, parts);
    }

    @Override @Nullable FluidTank tankOf(@Nullable BlockEntity part) {
        // Parts that are not sumps yield no tank.
        return part instanceof SumpBlockEntity sump ? (FluidTank) sump.coolantTank() : null;
    }

    @Override boolean gives(FluidStack held) {
        return held.getFluid() == drawing;
    }

    private FluidStack available() {
        return first(CEFluids::isCoolant);
    }

    @Override public double quality() {
        return CEFluids.coolingQuality(available());
    }

    @Override public double draw(double mb) {
        FluidStack ready = available();
        // With no coolant in any tank, nothing is drawn and the remembered fluid stays as it was.
        if (ready.isEmpty()) return 0;
        // Set before take, since gives compares each tank's fluid against it.
        drawing = ready.getFluid();
        return take(mb);
    }
}
