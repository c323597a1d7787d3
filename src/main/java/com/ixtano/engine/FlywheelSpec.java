package com.ixtano.engine;

/**
 * A flywheel's inertia, as read from its data.
 *
 * @param primaryInertia   the primary inertia, between 0 and {@link #MAX_INERTIA}.
 * @param secondaryInertia the secondary inertia, between 0 and {@link #MAX_INERTIA}.
 */
public record FlywheelSpec(double primaryInertia, double secondaryInertia) {
	/**
	 * The neutral spec: no inertia.
	 */
	public static final FlywheelSpec NONE = new FlywheelSpec(0.0, 0.0);

	/**
	 * Largest inertia accepted.
	 */
	public static final double MAX_INERTIA = 100.0;

	/**
	 * Out-of-range values are refused, not clamped.
	 */
	public FlywheelSpec {
		// Written as a negated range so that NaN is refused too: every comparison with NaN is
		// false.
		if (!(primaryInertia >= 0 && primaryInertia <= MAX_INERTIA))
			throw new IllegalArgumentException("primary_inertia is between 0 and " + MAX_INERTIA + ", not " + primaryInertia);
		if (!(secondaryInertia >= 0 && secondaryInertia <= MAX_INERTIA))
			throw new IllegalArgumentException("secondary_inertia is between 0 and " + MAX_INERTIA + ", not " + secondaryInertia);
	}
}
