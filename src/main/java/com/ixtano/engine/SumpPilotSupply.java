package com.ixtano.engine;

import com.ixtano.content.sump.SumpBlockEntity;
import com.ixtano.engine.sim.FuelSpec;
import com.ixtano.engine.sim.FuelSupply;
import com.ixtano.registry.CEDataMaps;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/**
 * The {@link FuelSupply} behind one engine: whatever pilot fuel is to hand in
 * the sumps lashed to it.
 *
 * <p>It names the fuel it is drawing before anything is taken, so the capture
 * behind {@link #draw} can refuse a tank holding something else.
 */
public final class SumpPilotSupply extends TankSupply implements FuelSupply {
	private final Level level;

	/**
	 * The fuel currently being drawn; while change is banked against it, it
	 * stays the fuel reported.
	 */
	@Nullable
	private Fluid drawing;

	/**
	 * The game tick of the last scan by {@link #fluid} and the fluid it found,
	 * so the scan runs at most once a tick.
	 */
	private long scannedTick = Long.MIN_VALUE;
	@Nullable
	private Fluid scanned;

	public SumpPilotSupply(Level level, List<BlockPos> sumps) {
		super(level, sumps);
		this.level = level;
	}

	@Override
	@Nullable
	FluidTank tankOf(@Nullable BlockEntity part) {
		return part instanceof SumpBlockEntity sump ? sump.pilotTank() : null;
	}

	@Override
	boolean gives(FluidStack held) {
		// Only tanks holding the fuel being drawn give anything, so a sump with a different pilot
		// fuel is never drained into the same draw.
		return held.getFluid() == drawing;
	}

	@Nullable
	public Fluid fluid() {
		// While change is banked, keep reporting the fuel it was drained as, so the fuel spec
		// matches what is actually delivered.
		if (hasChange() && drawing != null) return drawing;
		long now = level.getGameTime();
		// Scanning every sump is repeated at most once per game tick; later calls in the same tick
		// reuse the result.
		if (now != scannedTick) {
			scannedTick = now;
			FluidStack found = first(CEDataMaps::isPilotFuel);
			scanned = found.isEmpty() ? null : found.getFluid();
		}
		return scanned;
	}

	@Override
	@Nullable
	public FuelSpec fuel() {
		Fluid fluid = fluid();
		return fluid == null ? null : CEDataMaps.fuel(fluid);
	}

	@Override
	public double draw(double mb) {
		Fluid fluid = fluid();
		if (fluid == null) return 0;
		// Switching to a different fuel discards change banked from the old one rather than
		// delivering it as the new fuel.
		if (drawing != fluid) {
			dropChange();
			drawing = fluid;
		}
		return take(mb);
	}
}
