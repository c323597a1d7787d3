package com.ixtano.engine;

import com.ixtano.engine.sim.OilSupply;
import com.ixtano.registry.CEFluids;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Sump supplies: {@link #draw} asks the source for a whole number of
 * millibuckets and banks whatever is left over for the next draw.
 */
abstract class TankOilSupply extends TankSupply implements OilSupply {
	/** The lubricity of the oil last taken. */
	private double lubricity = 1.0;

	TankOilSupply(Level level, List<BlockPos> parts) {
		super(level, parts);
	}

	@Override
	void given(FluidStack taken) {
		// Lubricity follows the last non-empty take, so sumps with different oils report whichever
		// drained last.
		lubricity = CEFluids.lubricity(taken);
	}

	@Override
	public double draw(double mb) {
		return take(mb);
	}

	@Override
	public double lubricity() {
		return lubricity;
	}

	@Override
	public boolean burnsOff() {
		// Starts at 1.0, so a supply that has never delivered anything does not burn off.
		return lubricity < 1;
	}
}
