package com.ixtano.engine.blueprint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The top-down view of a set of parts: their bounds, and the parts visible from
 * above.
 */
public record PlanView(int minX, int maxX, int minY, int maxY, int minZ, int maxZ, List<Blueprint.Part> seen) {

	/**
	 * Computes the bounds of the parts and keeps the topmost part of each column,
	 * sorted by height, then z, then x.
	 */
	public static PlanView of(List<Blueprint.Part> parts) {
		// With an empty list the bounds stay at these extremes.
		int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
		int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
		// Only the highest part in each x/z column is visible from above.
		Map<Long, Blueprint.Part> top = new HashMap<>();
		for (Blueprint.Part part : parts) {
			minX = Math.min(minX, part.x());
			maxX = Math.max(maxX, part.x());
			minY = Math.min(minY, part.y());
			maxY = Math.max(maxY, part.y());
			minZ = Math.min(minZ, part.z());
			maxZ = Math.max(maxZ, part.z());
			// x fills the high 32 bits and z the low 32. Masking z stops a negative z's sign bits
			// from overwriting x. For example, x 1 and z -1 give 0x1FFFFFFFF.
			long key = ((long) part.x() << 32) ^ (part.z() & 0xFFFFFFFFL);
			// On equal heights the later part in the list wins.
			top.merge(key, part, (a, b) -> b.y() >= a.y() ? b : a);
		}
		List<Blueprint.Part> seen = new ArrayList<>(top.values());
		// Lowest parts first, so higher ones are drawn over them.
		seen.sort(Comparator.comparingInt(Blueprint.Part::y)
			.thenComparingInt(Blueprint.Part::z)
			.thenComparingInt(Blueprint.Part::x));
		// The returned list cannot be modified.
		return new PlanView(minX, maxX, minY, maxY, minZ, maxZ, List.copyOf(seen));
	}

	/** The breadth of the footprint, in blocks. */
	public int spanX() {
		return maxX - minX + 1;
	}

	/** The depth of the footprint, in blocks. */
	public int spanZ() {
		return maxZ - minZ + 1;
	}
}
