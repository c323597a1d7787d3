package com.ixtano.engine;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/**
 * A fluid source drawn from the tanks of one or more parts at fixed positions.
 */
abstract class TankSupply {
	private final Level level;
	/** Positions fixed when built; a part that is gone reads as no tank. */
	private final List<BlockPos> parts;

	/**
	 * Fluid drained beyond what was delivered, banked for later takes.
	 * Tanks drain in whole millibuckets.
	 */
	private double change;

	TankSupply(Level level, List<BlockPos> parts) {
		this.level = level;
		this.parts = parts;
	}

	/** The tank this supply draws on in the given part, or null if it has none. */
	@Nullable
	abstract FluidTank tankOf(@Nullable BlockEntity part);

	/** Whether this held contents is something it is willing to give. */
	boolean gives(FluidStack held) {
		return true;
	}

	/** Called with each non-empty amount just taken. */
	void given(FluidStack taken) {}

	/**
	 * The contents of the first tank anywhere on the supply holding something
	 * chosen, or empty if none are.
	 */
	final FluidStack first(Predicate<FluidStack> wanted) {
		int n = parts.size();
		for (int i = 0; i < n; i++) {
			FluidTank tank = tank(i);
			// Parts are tried in list order, and the first match wins even if later tanks hold
			// more.
			if (tank != null && wanted.test(tank.getFluid())) return tank.getFluid();
		}
		return FluidStack.EMPTY;
	}

	/** Whether banked change is left over from an earlier take. */
	final boolean hasChange() {
		return change > 0;
	}

	/** Forget the banked change outright. */
	final void dropChange() {
		change = 0;
	}

	/**
	 * Deliver up to {@code mb}: drain whole millibuckets from every tank that
	 * {@link #gives} its contents, top up from the banked change, and bank
	 * whatever was drained beyond what is delivered.
	 */
	final double take(double mb) {
		// Drain only what the bank cannot cover, rounded up to whole millibuckets. Example: bank
		// 0.3, asked 2.5 gives ceil(2.2) = 3 drained and 3.3 banked; 2.5 is delivered and 0.8 is
		// kept. If the bank already covers mb, needed is zero or less and nothing drains.
		int needed = (int) Math.ceil(mb - change);
		int n = parts.size();
		// Tanks are drained in list order until the need is met.
		for (int i = 0; i < n && needed > 0; i++) {
			FluidTank tank = tank(i);
			if (tank != null && gives(tank.getFluid())) {
				FluidStack taken = tank.drain(needed, IFluidHandler.FluidAction.EXECUTE);
				change += taken.getAmount();
				needed -= taken.getAmount();
				// given only ever sees non-empty drains.
				if (!taken.isEmpty()) given(taken);
			}
		}

		// When the tanks run short, everything banked is delivered and change falls to zero.
		double delivered = Math.min(mb, change);
		change -= delivered;
		return delivered;
	}

	@Nullable
	private FluidTank tank(int i) {
		return tankOf(LoadedBlocks.blockEntity(level, parts.get(i)));
	}
}
