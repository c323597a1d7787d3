package com.ixtano.engine;

import com.ixtano.content.head.GalleryMember;
import com.ixtano.engine.sim.FuelSpec;
import com.ixtano.engine.sim.FuelSupply;
import com.ixtano.engine.sim.Tuning;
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
 * Fuel drawn from the tanks of every head in a gallery.
 */
public final class GalleryFuelSupply extends TankSupply implements FuelSupply {
	/** The fluid currently being drawn. */
	private @Nullable Fluid drawing;

	public GalleryFuelSupply(Level level, List<BlockPos> intakes) {
		super(level,intakes);
	}

	@Override
	@Nullable FluidTank tankOf(@Nullable BlockEntity part) {
		// A part that is not a GalleryMember gives no tank and adds nothing.
		return part instanceof GalleryMember head ? head.tank() : null;
	}

	@Override
	boolean gives(FluidStack held) { return held.getFluid() == drawing; }

	public @Nullable Fluid fluid() {
		/* Keeps the fluid being drawn while a change is held; otherwise the
		   first fuel found. */
		if (!hasChange() || drawing == null) {
			var held = first(CEDataMaps::isFuel);
			if (held.isEmpty()) return null;
			return held.getFluid();
		}
		return drawing;
	}

	@Override
	public @Nullable FuelSpec fuel() {
		var fluid = fluid();
		return fluid == null ? null : CEDataMaps.fuel(fluid);
	}

	@Override
	public double draw(double mb) {
		var fluid = fluid();
		if (fluid == null) return 0;

		/* Switching fluid drops the held change. */
		if (drawing != fluid) { dropChange(); drawing = fluid; }
		// The floor of 1e-6 keeps the division finite. With fuelConsumption 2.54, the rate is 2:
		// twice mb is taken from the tanks, and half of what was taken is returned.
		var rate = Math.max(Tuning.fuelConsumption, 1e-6) / 1.27;
		return take(mb * rate) / rate;
	}
}
