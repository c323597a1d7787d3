package com.ixtano.api;

import com.ixtano.content.camshaft.CamshaftBlockEntity;
import com.ixtano.engine.CrankGeometry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/**
 * The building side of the API.
 */
public final class EngineBuilding {

	private EngineBuilding() {
	}

	/**
	 * Sets a camshaft lobe's angle to match the top dead centre of the cylinder on the given bore.
	 * Runs on the server only.
	 *
	 * @param level the world it is in
	 * @param lobe the camshaft block
	 * @param bore the direction of the bore as seen from the crankshaft
	 * @param axis the crankshaft axis
	 * @return true when a camshaft was found and timed
	 */
	public static boolean timeCamLobe(Level level, BlockPos lobe, Direction bore, Direction.Axis axis) {
		// Clients get false without touching the camshaft.
		if (level.isClientSide()) return false;
		if (!(level.getBlockEntity(lobe) instanceof CamshaftBlockEntity cam)) return false;

		// The angle at crank rotation zero. For example, 270 and -90 degrees both fold to a half
		// of 135, which is set as step 18. Halves near 180 round up to step 24.
		double degrees = CrankGeometry.topDeadCentreAngle(axis, 0.0, bore);
		// Half the crank angle, folded into [0, 180).
		double half = (degrees / 2.0 % 180.0 + 180.0) % 180.0;
		// The lobe angle is set in steps of 7.5 degrees.
		cam.lobeAngle.setValue((int) Math.round(half / 7.5));
		return true;
	}
}
