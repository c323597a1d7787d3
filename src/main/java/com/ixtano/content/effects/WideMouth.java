package com.ixtano.content.effects;

import com.ixtano.content.airflow.PlainManifoldBlock;
import com.ixtano.content.airflow.PortOpeningBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Whether a mouth opens out of a port opening backed by a wide manifold
 */
final class WideMouth {

	static final float LOUDER = 1.3F;
	static final float LOWER = 0.9F;

	private WideMouth() {
	}

	static boolean at(Level level, Vec3 mouth) {
		BlockPos air = BlockPos.containing(mouth);
		// The first opening found facing the mouth decides the answer; the remaining directions
		// are not checked.
		for (Direction back : Direction.values()) {
			BlockPos opening = air.relative(back);
			BlockState state = level.getBlockState(opening);
			// An opening facing the mouth; the manifold sits behind it
			if (state.getBlock() instanceof PortOpeningBlock
					&& state.getValue(PortOpeningBlock.FACING) == back.getOpposite()) {
				// The manifold sits one block further back, in the same direction.
				return level.getBlockState(opening.relative(back)).getBlock() instanceof PlainManifoldBlock pipe
						&& pipe.wide();
			}
		}
		return false;
	}

}
