package com.ixtano.engine;

import com.ixtano.content.head.GalleryMember;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/**
 * Oil drawn from the oil tanks of every head in a gallery.
 *
 * @see GalleryFuelSupply
 */
public final class GalleryOilSupply extends TankOilSupply {
	public GalleryOilSupply(Level level, List<BlockPos> heads) { super(level, heads); }

	@Override
	@Nullable FluidTank tankOf(@Nullable BlockEntity part) {
		// This reads the oil tank, not the fuel tank. Non-members give no tank.
		return part instanceof GalleryMember head ? head.oilTank() : null;
	}
}
