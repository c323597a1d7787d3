package com.ixtano.engine.blueprint;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Finds the rectangular sheet of frame cells connected to the origin cell, and
 * the first filled cell inside it.
 */
public final class FrameSheet {

	/**
	 * A sheet spans at most this many cells on each axis; a ninth cell along either axis gives up
	 * on the sheet.
	 */
	public static final int MAX_SIDE = 8;

	/** A cell in the frame's own grid space. */
	public record Cell(int u, int v) {
	}

	/** The rectangle the frame settles to, and the filled cell picked as its source. */
	public record Sheet(int minU, int minV, int width, int height, Cell source) {

		/**
		 * A 1 by 1 sheet is the origin on its own, so it counts as not joined.
		 */
		public boolean joined() {
			return width * height > 1;
		}

		public boolean contains(Cell cell) {
			return cell.u() >= minU && cell.u() < minU + width
				&& cell.v() >= minV && cell.v() < minV + height;
		}
	}

	private FrameSheet() {
	}

	/**
	 * Flood-fills the frame cells connected to the origin. If they form a solid
	 * rectangle no wider or taller than {@link #MAX_SIDE}, that rectangle is the
	 * sheet and its source is the first filled cell in row order (or null if none
	 * is filled). Otherwise the origin cell stands alone.
	 */
	public static Sheet find(Predicate<Cell> frame, Predicate<Cell> filled) {
		Cell start = new Cell(0, 0);
		Set<Cell> region = new HashSet<>();
		ArrayDeque<Cell> queue = new ArrayDeque<>();
		// The origin joins the region without testing the frame predicate, so the bounds always
		// include 0,0.
		region.add(start);
		queue.add(start);
		int minU = 0, maxU = 0, minV = 0, maxV = 0;
		while (!queue.isEmpty()) {
			Cell cell = queue.poll();
			for (Cell next : new Cell[] {
				new Cell(cell.u() + 1, cell.v()), new Cell(cell.u() - 1, cell.v()),
				new Cell(cell.u(), cell.v() + 1), new Cell(cell.u(), cell.v() - 1)
			}) {
				// Cells already in the region are skipped, so each cell is queued at most once.
				if (region.contains(next) || !frame.test(next))
					continue;
				region.add(next);
				minU = Math.min(minU, next.u());
				maxU = Math.max(maxU, next.u());
				minV = Math.min(minV, next.v());
				maxV = Math.max(maxV, next.v());
				// More than MAX_SIDE cells along either axis is too large to be a sheet.
				if (maxU - minU >= MAX_SIDE || maxV - minV >= MAX_SIDE)
					return alone(filled);
				queue.add(next);
			}
		}
		// For example, cells from u = -1 to u = 2 give a width of 4.
		int width = maxU - minU + 1;
		int height = maxV - minV + 1;
		// The region must fill its bounding box exactly to be a rectangle.
		if (region.size() != width * height)
			return alone(filled);
		// Rows go by v, then u, so the source is the filled cell with the lowest v, and the lowest
		// u within that row.
		for (int v = minV; v < minV + height; v++)
			for (int u = minU; u < minU + width; u++)
				if (filled.test(new Cell(u, v)))
					return new Sheet(minU, minV, width, height, new Cell(u, v));
		// No filled cell anywhere in the sheet.
		return new Sheet(minU, minV, width, height, null);
	}

	/** The origin cell on its own. */
	private static Sheet alone(Predicate<Cell> filled) {
		Cell start = new Cell(0, 0);
		// The lone origin has a source only if it is filled itself.
		return new Sheet(0, 0, 1, 1, filled.test(start) ? start : null);
	}
}
