package com.ixtano.engine.sim;

/**
 * The stats a host hangs on an engine part: each a multiplier on the stock {@link CylinderSpec}
 * number it scales.
 *
 * <p>Neutral is all ones, and {@link #apply} answers a neutral vector with the spec itself. The
 * compression ratio is kept at least {@link #MIN_COMPRESSION}.
 */
public record PartStats(
		double compressionRatio,
		double intakeFlow, double exhaustFlow, double maxFuelPerShot,
		double ignitionDelay, double burnDuration,
		double frictionStatic, double frictionViscous,
		double inertia, double displacement, double injectorFlow) {

	/** The neutral: every factor one. */
	public static final PartStats NONE = new PartStats(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);

	/** The scale bounds, and the smallest compression ratio a part can leave. */
	public static final double
			MIN_SCALE = 0.1, MAX_SCALE = 10,
			MIN_COMPRESSION = 1.5;

	/** True for the neutral vector. */
	public boolean isNone() { return this.equals(NONE); }

	/** The spec with these stats applied, each multiplying its number. */
	public CylinderSpec apply(CylinderSpec spec) {
		// A neutral vector leaves the spec itself, not a rebuilt copy.
		if (isNone()) return spec;

		// The floor only applies to a non-neutral vector: a stock ratio of 1.2 with neutral stats
		// stays 1.2. A ratio of 10 times 0.1 is raised from 1.0 to 1.5.
		var ratio = Math.max(MIN_COMPRESSION, spec.compressionRatio() * compressionRatio);

		// The arguments are positional and must follow `CylinderSpec`'s order. `rodRatio` has no
		// stat, so it always passes through unchanged.
		return new CylinderSpec(
				ratio,
				spec.rodRatio(),
				spec.intakeFlow() * intakeFlow,
				spec.exhaustFlow() * exhaustFlow,
				spec.maxFuelPerShot() * maxFuelPerShot,
				spec.ignitionDelay() * ignitionDelay,
				spec.burnDuration() * burnDuration,
				spec.frictionStatic() * frictionStatic,
				spec.frictionViscous() * frictionViscous,
				spec.inertia() * inertia,
				spec.displacement() * displacement,
				spec.injectorFlow() * injectorFlow);
	}
}
