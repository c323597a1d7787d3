package com.ixtano.engine;

import com.ixtano.content.sump.SumpBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/**
 * The {@link OilSupply} behind one engine: every Combustion Sump lashed to
 * it, drawn off as one.
 *
 * <p>{@link OilSupply#draw} asks the source for a whole number of millibuckets
 * and banks whatever is left over for the next draw.
 */
public final class SumpOilSupply extends TankOilSupply {
	public SumpOilSupply(Level level, List<BlockPos> sumps) {
		super(level, sumps);
	}

	@Override
	@Nullable
	FluidTank tankOf(@Nullable BlockEntity part) {
		// Only a sump's main tank feeds oil; a part that is absent or no longer a sump gives no
		// tank, so take skips it.
		return part instanceof SumpBlockEntity sump ? sump.tank() : null;
	}
}
