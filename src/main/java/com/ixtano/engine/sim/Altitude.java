package com.ixtano.engine.sim;

/**
 * Relative air density by height. 1.0 is full density; it falls off
 * exponentially above a start height and never drops below a floor.
 */
public final class Altitude {

	/** Height above which the density starts to fall. */
	public static final double START = 128;
	/** Blocks for the air to fall to 1/e. */
	public static final double SCALE = 1200;
	/** The lowest density ever returned. */
	public static final double FLOOR = 0.25;

	private Altitude() {
	}

	/**
	 * Reads start, scale and floor from Tuning on every call, not from the constants above.
	 */
	public static double density(double y) {
		return density(y, Tuning.altitudeStart, Tuning.altitudeScale, Tuning.altitudeFloor);
	}

	public static double density(double y, double start, double scale, double floor) {
		if (Double.isNaN(y))
			return 1.0;
		// The 1e-6 guard stops a zero or negative scale from dividing by zero. Below start the
		// exponent is positive and the clamp caps it at 1. With start 128 and scale 1200, y = 1328
		// gives e^-1, about 0.37.
		return clamp(Math.exp(-(y - start) / Math.max(1e-6, scale)), floor);
	}

	/** Holds a density between the floor and 1.0; NaN reads as 1.0. */
	public static double clamp(double density, double floor) {
		if (Double.isNaN(density))
			return 1.0;
		return Math.max(floor, Math.min(1, density));
	}
}
