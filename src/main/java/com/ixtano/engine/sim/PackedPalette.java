package com.ixtano.engine.sim;

/**
 * One chunk section's block states, read out of tightly packed bits.
 *
 * <h3>the layout</h3>
 *
 * A section is {@code 16x16x16} cells, and takes only {@code bits(size)} bits per cell, with a
 * floor of four. Cells are packed lowest first across longs, and a cell never straddles two of
 * them: the few spare bits ride at the top of each long and are thrown away.
 * The cell order is {@code y * 256 + z * 16 + x}.
 */
public final class PackedPalette {
	/** A section is this many cells, whatever its palette. */
	public static final int CELLS = 16 * 16 * 16;

	private PackedPalette() { }

	/** Bits a cell takes for a palette of this size: zero for a single state, four as a floor. */
	public static int bits(int paletteSize) {
		if (paletteSize <= 1) return 0;
		// A palette of 17 needs log2 of 16, rounded up, which is 5 bits. A palette of 16 gives 4,
		// and so does anything smaller because of the floor.
		var log = 32 - Integer.numberOfLeadingZeros(paletteSize - 1);
		return Math.max(4, log);
	}

	/**
	 * Every cell's palette index, {@code null} when the data doesn't hold {@link #CELLS} of
	 * them (a section shorter than the layout says is corrupt, not something to read past).
	 * A one-state palette packs to nothing and answers as zeros.
	 */
	public static int[] unpack(long[] data, int paletteSize) {
		var cells = new int[CELLS];
		var bits = bits(paletteSize);
		// A size of exactly one answers all zeros; a size of zero or below is refused.
		if (bits == 0) return paletteSize == 1 ? cells : null;
		if (data == null) return null;
		// At 5 bits, 12 cells fit in a long with 4 bits spare, so 4096 cells need 342 longs.
		var perLong = 64 / bits;
		var longs = (CELLS + perLong - 1) / perLong;
		if (data.length < longs) return null;
		var mask = (1L << bits) - 1;
		for (var i = 0; i < CELLS; i++)
			cells[i] = (int) ((data[i / perLong] >>> (i % perLong * bits)) & mask);
		return cells;
	}

	/**
	 * x, z and y are successive 4-bit fields, matching the order y * 256 + z * 16 + x.
	 */
	public static int x(int cell) { return cell & 15; }

	public static int z(int cell) { return (cell >> 4) & 15; }

	public static int y(int cell) { return (cell >> 8) & 15; }
}
