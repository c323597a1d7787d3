package com.ixtano.client.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The geometry of a cold block, as plain values: which boxes to draw, which
 * of their faces, and how far beyond the surface they sit.
 *
 * <p>Coordinates are block-local.
 */
public final class FrostShape {

	/** How far frost sits off a block's surface, in blocks. */
	public static final double LIFT = 0.012;

	/** Inner edges of a pipe's frost core, before {@link #LIFT}. */
	public static final double PIPE_LOW = 0.25;
	public static final double PIPE_HIGH = 1 - PIPE_LOW;

	/**
	 * The six faces, in the bit order {@link Box#faces()} uses — one bit per
	 * constant, so a mask names any set of them. The order matches
	 * {@code Direction}, so ordinals line up.
	 */
	public enum Face {
		/**
		 * bit() and lookups by Direction ordinal both rest on this order. Reordering the constants
		 * changes every mask.
		 */
		DOWN(1, false),
		UP(1, true),
		NORTH(2, false),
		SOUTH(2, true),
		WEST(0, false),
		EAST(0, true);

		/** 0, 1, 2 for x, y, z. */
		public final int axis;
		public final boolean positive;

		Face(int axis, boolean positive) {
			this.axis = axis;
			this.positive = positive;
		}

		/** The face on the other side of the block. */
		public Face opposite() {
			// ordinal ^ 1 pairs 0 with 1, 2 with 3 and 4 with 5, so each negative face must come
			// just before its positive twin.
			return values()[ordinal() ^ 1];
		}

		int bit() {
			return 1 << ordinal();
		}
	}

	/**
	 * One box of frost. {@code faces} is a mask of the faces to draw.
	 */
	public record Box(double x0, double y0, double z0, double x1, double y1, double z1, int faces) {
		public boolean draws(Face face) {
			return (faces & face.bit()) != 0;
		}

		/** This box grown outward by {@code by} past its drawn faces only. */
		public Box grow(double by) {
			// A non-positive or non-finite amount grows nothing.
			double m = Double.isFinite(by) && by > 0 ? by : 0;
			return new Box(
					x0 - (draws(Face.WEST) ? m : 0),
					y0 - (draws(Face.DOWN) ? m : 0),
					z0 - (draws(Face.NORTH) ? m : 0),
					x1 + (draws(Face.EAST) ? m : 0),
					y1 + (draws(Face.UP) ? m : 0),
					z1 + (draws(Face.SOUTH) ? m : 0),
					faces);
		}
	}

	/** Every face. */
	public static final int ALL = 0x3f;

	private FrostShape() {
	}

	/**
	 * The frost on a tank {@code width} wide and {@code height} tall, up to
	 * {@code fill} of its height. The bottom face is never drawn.
	 */
	public static Box tank(int width, int height, float fill) {
		double f = Float.isFinite(fill) ? Math.max(0f, Math.min(1f, fill)) : 0;
		// Width 2, height 3 and fill 0.5 give x and z from -0.012 to 2.012 and a top at 1.512.
		return new Box(-LIFT, -LIFT, -LIFT,
				width + LIFT, height * f + LIFT, width + LIFT,
				ALL & ~Face.DOWN.bit());
	}

	/**
	 * The frost on a pipe: a core, plus an arm out of every connected face.
	 * The core leaves open the faces its arms join.
	 */
	public static List<Box> pipe(Set<Face> arms) {
		// lo is 0.238 and hi is 0.762: the half-block core widened by LIFT on each side.
		double lo = PIPE_LOW - LIFT;
		double hi = PIPE_HIGH + LIFT;
		List<Box> boxes = new ArrayList<>(1 + arms.size());
		int core = ALL;
		for (Face arm : arms) {
			// The core leaves out every face an arm joins, so no quad caps the joint.
			core &= ~arm.bit();
		}
		boxes.add(new Box(lo, lo, lo, hi, hi, hi, core));
		// Walking Face.values() keeps the box order fixed, whatever Set is passed.
		for (Face arm : Face.values()) {
			if (!arms.contains(arm)) {
				continue;
			}
			double[] min = {lo, lo, lo};
			double[] max = {hi, hi, hi};
			if (arm.positive) {
				// Arms end exactly at the block edge, with no LIFT past it, so they meet a
				// neighbour's arm without overlapping.
				min[arm.axis] = hi;
				max[arm.axis] = 1;
			} else {
				min[arm.axis] = 0;
				max[arm.axis] = lo;
			}
			// Arms draw their sides only; both ends stay open.
			boxes.add(new Box(min[0], min[1], min[2], max[0], max[1], max[2],
					ALL & ~arm.bit() & ~arm.opposite().bit()));
		}
		return boxes;
	}
}
