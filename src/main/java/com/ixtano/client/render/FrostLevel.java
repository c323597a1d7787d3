package com.ixtano.client.render;

/**
 * How much frost a cold block is carrying, as a plain number that eases rather
 * than switching.
 *
 * <p>{@link #creep} turns the level into an opacity at a given height, so the
 * frost walks up the block — and up a tall tank — instead of appearing on every
 * face at once.
 */
public final class FrostLevel {

	/** Ticks to fully build frost. */
	public static final float BUILD_TICKS = 60;
	/** Ticks to fully melt frost. */
	public static final float MELT_TICKS = 100;
	/** How far the frost front lags with height. */
	public static final float SPREAD = 0.6f;
	/** Lowest fill line, in blocks, that frost always reaches. */
	public static final float MIN_PLATEAU = 0;
	/** Blocks over which frost fades out above the fill line. */
	public static final float FADE_BLOCKS = 1.0f;

	private FrostLevel() {
	}

	/** Advance the level by {@code ticks} towards cold or warm. Clamped to 0..1. */
	public static float step(float level, boolean cold, float ticks) {
		float start = Float.isFinite(level) ? Math.max(0f, Math.min(1f, level)) : 0f;
		// NaN, zero or negative ticks leave the level unchanged.
		if (!Float.isFinite(ticks) || ticks <= 0) {
			return start;
		}
		// Building from 0 to 1 takes 60 cold ticks and melting takes 100 warm ticks. For example,
		// 30 cold ticks from 0 give 0.5.
		float next = cold ? start + ticks / BUILD_TICKS : start - ticks / MELT_TICKS;
		return Math.max(0f, Math.min(1f, next));
	}

	/**
	 * Frost opacity at height fraction {@code frac} for the given level; higher
	 * parts frost later.
	 */
	public static float creep(float level, float frac) {
		float l = Float.isFinite(level) ? Math.max(0f, Math.min(1f, level)) : 0f;
		float f = Float.isFinite(frac) ? Math.max(0f, Math.min(1f, frac)) : 0f;
		// The front lags with height. At level 0.5 the bottom gets alpha(0.8) ≈ 0.90 and the top
		// alpha(0.2) ≈ 0.10. The top starts frosting only above level 0.375.
		return alpha(l * (1f + SPREAD) - f * SPREAD);
	}

	/**
	 * The fill line frost reaches to, as a fraction of the height, never below
	 * {@link #MIN_PLATEAU} blocks.
	 */
	public static float plateau(float fill, float height) {
		// Heights under one block, including the 0 that pipes carry, count as one.
		float h = Float.isFinite(height) && height >= 1 ? height : 1;
		float f = Float.isFinite(fill) ? Math.max(0f, Math.min(1f, fill)) : 0f;
		return Math.min(1f, Math.max(f, MIN_PLATEAU / h));
	}

	/**
	 * Width of the fade above the fill line, as a fraction of the height, at
	 * most one.
	 */
	public static float fade(float height) {
		float h = Float.isFinite(height) && height >= 1 ? height : 1;
		// A height of 4 gives 0.25, which is one block of the tank.
		return Math.min(1f, FADE_BLOCKS / h);
	}

	/**
	 * Scale factor at height fraction {@code frac}: full up to {@code fill},
	 * easing to nothing over {@code band} above it. Always 1 when there is no
	 * fill.
	 */
	public static float reach(float frac, float fill, float band) {
		// A negative fill means there is no fill line; pipes pass -1.
		if (fill < 0 || !Float.isFinite(frac) || !Float.isFinite(fill)) {
			return 1;
		}
		// band is floored at 0.001 so the division stays bounded.
		float width = Float.isFinite(band) && band > 1e-3f ? band : 1e-3f;
		float t = Math.max(0f, Math.min(1f, (frac - fill) / width));
		// For example, fill 0.5, band 0.25 and frac 0.625 give t = 0.5 and a factor of 0.5.
		return 1 - t * t * (3 - 2 * t);
	}

	/** Smoothstep of the level, clamped to 0..1. */
	public static float alpha(float level) {
		float t = Float.isFinite(level) ? Math.max(0f, Math.min(1f, level)) : 0f;
		return t * t * (3 - 2 * t);
	}
}
