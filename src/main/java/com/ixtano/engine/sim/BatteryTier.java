package com.ixtano.engine.sim;

/**
 * Battery kinds, each with a capacity and the share of it lost at full cold.
 */
public enum BatteryTier {
	PLAIN(BatteryChemistry.CAPACITY, 0.5),
	/**
	 * A cold loss of 0 stays 0 under any Balance multiplier, so cold never cuts what this tier
	 * delivers.
	 */
	DRY_CELL(BatteryChemistry.CAPACITY * 0.5f, 0.0),
	/**
	 * Holds 800 and loses three quarters of it at full cold before the Balance multiplier.
	 */
	LARGE(BatteryChemistry.CAPACITY * 4, 0.75);

	private final float capacity;
	private final double coldLoss;

	BatteryTier(float capacity, double coldLoss) {
		this.capacity = capacity;
		this.coldLoss = coldLoss;
	}

	/** What one full cell stores, before cold takes its cut. */
	public float capacity() {
		return capacity;
	}

	public double coldLoss() {
		return coldLoss;
	}
}
