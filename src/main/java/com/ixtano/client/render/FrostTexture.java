package com.ixtano.client.render;

/**
 * How the frost texture is sampled. The sprite holds two square cells side by
 * side along u: the haze in the first half and the glint in the second.
 */
public final class FrostTexture {

	/** Two cells side by side: haze, then glint. */
	public static final int LAYERS = 2;
	public static final int HAZE = 0;
	public static final int GLINT = 1;

	/** How far the glint layer sits out past the haze. */
	public static final double GLINT_LIFT = 0.006;

	/** Inset from each cell edge, so sampling does not bleed into the neighbour. */
	private static final float INSET = 0.002f;

	private FrostTexture() {
	}

	/** Map a 0..1 face coordinate into one layer's lane of the sprite. */
	public static float u(int layer, float local) {
		int k = Math.max(0, Math.min(LAYERS - 1, layer));
		// Layer 1 maps local 0..1 to u 0.501..0.999, and layer 0 maps it to 0.001..0.499.
		return (k + INSET + clamp(local) * (1 - 2 * INSET)) / LAYERS;
	}

	/** Map a 0..1 face coordinate into the cell's v range. */
	public static float v(float local) {
		// v spans 0.002 to 0.998.
		return INSET + clamp(local) * (1 - 2 * INSET);
	}

	/** Glint opacity for a given haze coverage. */
	public static float glint(float coverage) {
		float c = clamp(coverage);
		// Squaring keeps the glint behind the haze: coverage 0.5 gives 0.25.
		return c * c;
	}

	/**
	 * A stable variant 0..3 per block face, so the same surface always gets the
	 * same orientation.
	 */
	public static int variant(int x, int y, int z, int face) {
		int h = x * 73856093 ^ y * 19349663 ^ z * 83492791 ^ face * 2654435;
		h ^= h >>> 15;
		h *= 739982445;
		h ^= h >>> 12;
		// Only the two low bits are kept. Bit 1 mirrors u and bit 2 mirrors v.
		return h & 3;
	}

	/**
	 * Flips {@code local} when {@code variant} has {@code bit} set.
	 *
	 * @param bit the axis being mirrored (1 flips u, 2 flips v)
	 */
	public static float mirror(int variant, int bit, float local) {
		return (variant & bit) != 0 ? 1 - local : local;
	}

	private static float clamp(float value) {
		return Float.isFinite(value) ? Math.max(0f, Math.min(1f, value)) : 0f;
	}
}
