package com.ixtano.content.head;

import com.simibubi.create.foundation.fluid.SmartFluidTank;

/** A head's fuel and oil tanks and its fuel metering. */
public interface GalleryMember {

	SmartFluidTank tank();
	SmartFluidTank oilTank();
	double meteringFraction();

	/** Metering, in percent, for the given fuel fraction at the given
	 * mixture, clamped to the metering range. */
	static int balancedMetering(double fraction, double mixture) {
		// The metering is rounded to whole steps, then clamped to 1–20 steps and returned in
		// percent. For example, fraction 0.5 at mixture 0.25 gives 20 steps, which is 200%.
		// Fraction 0.3 at mixture 1 gives 30%.
		int steps = (int) Math.round(fraction * 100.0 / CylinderHeadBlockEntity.METERING_STEP / mixture);
		return Math.clamp(steps,
				CylinderHeadBlockEntity.MIN_METERING,
				CylinderHeadBlockEntity.MAX_METERING)
				* CylinderHeadBlockEntity.METERING_STEP;
	}
}
