package com.ixtano.engine.blueprint;

import java.util.ArrayList;
import java.util.List;

/**
 * Box geometry of a mounting plate, in sixteenths of a block. Each box is
 * {minX, minY, minZ, maxX, maxY, maxZ}. The mask marks the sides that join a
 * neighbour: north 1, east 2, south 4, west 8. A joined side runs out to the
 * block edge and carries no rim or bolts.
 *
 * Pure arithmetic, so it can be tested without a world.
 */
public final class PlateOutline {

	/** The plate's extent on sides that are not joined. */
	static final float X0 = 2f, X1 = 14f, Z0 = 3.5f, Z1 = 12.5f;

	/** Width of a rim. */
	static final float RIM = 0.7f;

	/** Height of the plate's top face. */
	public static final float PLATE_TOP = 1.2f;

	/** Height of the rim tops. */
	public static final float RIM_TOP = 1.5f;

	/** Side length of a bolt head. */
	static final float BOLT = 0.8f;

	/**
	 * Height of the bolt tops, which stand 0.2 above RIM_TOP.
	 */
	static final float BOLT_TOP = 1.7f;

	/** Bolt positions along each axis. */
	private static final float[] BOLT_X = { 3.1f, 12.1f };
	/**
	 * Each bolt sits inside the rims. For example, 12.1 + BOLT ends at 12.9, short of the east rim
	 * at 13.3.
	 */
	private static final float[] BOLT_Z = { 4.6f, 10.6f };

	private PlateOutline() {
	}

	private static boolean north(int mask) {
		return (mask & 1) != 0;
	}

	private static boolean east(int mask) {
		return (mask & 2) != 0;
	}

	private static boolean south(int mask) {
		return (mask & 4) != 0;
	}

	private static boolean west(int mask) {
		return (mask & 8) != 0;
	}

	/** The plate body, reaching the block edge on joined sides. */
	public static float[] plate(int mask) {
		// For example, mask 2 (east joined) gives {2, 0, 3.5, 16, 1.2, 12.5}.
		return new float[] { west(mask) ? 0f : X0, 0f, north(mask) ? 0f : Z0,
			east(mask) ? 16f : X1, PLATE_TOP, south(mask) ? 16f : Z1 };
	}

	/** The top face inside the rims, reaching the block edge on joined sides. */
	public static float[] face(int mask) {
		// A flat face at PLATE_TOP, inset by RIM on unjoined sides, for example 2.7 instead of X0.
		return new float[] { west(mask) ? 0f : X0 + RIM, PLATE_TOP,
			north(mask) ? 0f : Z0 + RIM,
			east(mask) ? 16f : X1 - RIM, PLATE_TOP, south(mask) ? 16f : Z1 - RIM };
	}

	/** One rim along each side that is not joined. */
	public static List<float[]> rims(int mask) {
		float[] base = plate(mask);
		// The west and east rims run between the inner edges of the north and south rims, so the
		// corners do not overlap. Where an end is joined they reach the block edge instead.
		float rz0 = north(mask) ? 0f : Z0 + RIM;
		float rz1 = south(mask) ? 16f : Z1 - RIM;
		List<float[]> out = new ArrayList<>(4);
		if (!north(mask))
			// The north and south rims span the plate's full width.
			out.add(new float[] { base[0], PLATE_TOP, Z0, base[3], RIM_TOP, Z0 + RIM });
		if (!south(mask))
			out.add(new float[] { base[0], PLATE_TOP, Z1 - RIM, base[3], RIM_TOP, Z1 });
		if (!west(mask))
			out.add(new float[] { X0, PLATE_TOP, rz0, X0 + RIM, RIM_TOP, rz1 });
		if (!east(mask))
			out.add(new float[] { X1 - RIM, PLATE_TOP, rz0, X1, RIM_TOP, rz1 });
		return out;
	}

	/** The bolt heads; a bolt next to a joined side is left out. */
	public static List<float[]> bolts(int mask) {
		List<float[]> out = new ArrayList<>(4);
		for (float x : BOLT_X)
			for (float z : BOLT_Z) {
				// Bolts below 8 lie beside the west or north side. A west join drops both bolts at
				// x 3.1.
				boolean side = x < 8f ? west(mask) : east(mask);
				boolean end = z < 8f ? north(mask) : south(mask);
				if (side || end)
					continue;
				// Each bolt head is BOLT square and rises from PLATE_TOP to BOLT_TOP.
				out.add(new float[] { x, PLATE_TOP, z, x + BOLT, BOLT_TOP, z + BOLT });
			}
		return out;
	}

	/** The bounding box of the plate and its rims. */
	public static float[] outline(int mask) {
		float[] base = plate(mask);
		// The top is RIM_TOP, so bolt heads reaching BOLT_TOP stand 0.2 above this box.
		return new float[] { base[0], 0f, base[2], base[3], RIM_TOP, base[5] };
	}

}
