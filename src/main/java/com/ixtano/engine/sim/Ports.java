package com.ixtano.engine.sim;

/**
 * A cylinder's ports: the gas exchanged through the intake and the exhaust.
 *
 * <p>{@link #exchangeIntake} keeps what backs out of the cylinder in the intake, with how fresh it
 * is ({@link #intakeBackflowFresh}), and takes it back in first. {@link #exchangeExhaust} keeps the
 * temperature of the exhaust behind the port, which relaxes back to one, and the heat it carries out.
 */
final class Ports {
	/** How much outflow it takes to bring the exhaust fully to the charge's temperature. */
	private static final double EXHAUST_MEMORY = 1.0;

	/** The time constant the exhaust temperature relaxes back to one over. */
	private static final double EXHAUST_CLEARING = 1;

	/** The floor of the intake charge's temperature under evaporative cooling. */
	private static final double MIN_CHARGE_TEMP = .6;

	/** What has backed out into the intake, and how fresh it is. */
	private double intakeBackflow;

	/**
	 * Backflow starts as wholly fresh, so the first out-flow sets its freshness alone.
	 */
	private double intakeBackflowFresh = 1;

	/** The temperature of the exhaust behind the port. */
	private double exhaustTemp = 1;

	/** The heat carried out through the exhaust this tick, and last tick. */
	private double exhaustHeat, exhaustHeatLastTick;

	/**
	 * The decay for one tick of {@link #clearingDt}: recomputed only when the tick changes, so a
	 * steady engine costs the exponential once.
	 */
	private double clearingDt = Double.NaN, clearingDecay;

	/** Ends the tick: this tick's exhaust heat becomes last tick's. */
	void endTick() {
		// This must run after the tick's exchanges, or their heat is lost to the reset.
		exhaustHeatLastTick = exhaustHeat;
		exhaustHeat = 0;
	}

	/** The exhaust heat of the last finished tick. */
	double exhaustHeatLastTick() {return exhaustHeatLastTick;}

	void reset() {
		intakeBackflow = 0;
		intakeBackflowFresh = 1;
		exhaustTemp = 1;
		exhaustHeat = exhaustHeatLastTick = 0;
	}

	/** Takes over another's state. */
	void copyFrom(Ports other) {
		intakeBackflow = other.intakeBackflow;
		intakeBackflowFresh = other.intakeBackflowFresh;
		exhaustTemp = other.exhaustTemp;
		exhaustHeat = other.exhaustHeat;
		exhaustHeatLastTick = other.exhaustHeatLastTick;
	}

	/**
	 * Moves the charge in {@code trap} toward the intake's pressure: a charge above it backs out
	 * into the intake, one below it draws in, backflow first.
	 */
	void exchangeIntake(Charge charge, double trap, double flow, double dt, double pressureScale, double intakeTemperature, double evaporativeCooling) {
		// The early return leaves the held backflow in place for the next opening.
		if (flow <= 0) return; //a closed port takes nothing, and the backflow stays

		var pressure = charge.pressure(trap);
		var target = pressure + (pressureScale - pressure) * SimMath.approach(flow * dt);

		if (target < pressure) {
			// Backflow leaves at the charge's temperature, keeping its freshness in the intake.
			var out = (pressure - target) * trap / charge.temperature;
			// Freshness is averaged by moles; `out` is positive on this branch, so the sum can't
			// be zero.
			intakeBackflowFresh = (intakeBackflow * intakeBackflowFresh + out * charge.fresh)
								  / (intakeBackflow + out);
			intakeBackflow += out;
			charge.moles -= out;
		} else {
			// What comes in is cooled by evaporation, down to a floor, and takes the backflow
			// back first.
			var chargeTemp = evaporativeCooling <= 0 ? intakeTemperature
					: Math.max(MIN_CHARGE_TEMP, intakeTemperature - evaporativeCooling);
			var in = (target - pressure) * trap / chargeTemp;
			// Backflow is taken back first, capped at what is held; the rest is fresh intake.
			var reingested = Math.min(intakeBackflow, in);
			// The guard avoids 0 / 0 when the target equals the pressure.
			var blownFresh = in <= 0 ? 1
									 : (reingested * intakeBackflowFresh + (in - reingested)) / in;
			intakeBackflow -= reingested;

			// Freshness and temperature are mixed by moles before the moles are added, so the
			// update order matters.
			charge.fresh = (charge.moles * charge.fresh + in * blownFresh) / (charge.moles + in);
			charge.temperature = (charge.moles * charge.temperature + in * chargeTemp)
								 / (charge.moles + in);
			charge.moles += in;
		}
	}

	/**
	 * Moves the charge in {@code trap} toward the exhaust's pressure: a charge below it draws
	 * exhaust back in, one above it blows out, heating the exhaust while there is burning.
	 */
	void exchangeExhaust(Charge charge, double trap, double flow, double dt, double pressureScale, CycleStats current, CycleStats last) {
		// A tick of 1 gives a decay of e^-1, about 0.37.
		if (dt != clearingDt) {
			clearingDt = dt;
			clearingDecay = Math.exp(-dt / EXHAUST_CLEARING);
		}

		// The exhaust temperature relaxes back to one.
		exhaustTemp = 1 + (exhaustTemp - 1) * clearingDecay;
		if (flow <= 0) return;

		var pressure = charge.pressure(trap);
		var target = pressure + (pressureScale - pressure) * SimMath.approach(flow * dt);

		if (target > pressure) {
			// Exhaust drawn back in is spent gas at the exhaust's temperature.
			var in = (target - pressure) * trap / exhaustTemp;
			// Gas drawn back from the exhaust is spent, so it dilutes freshness and adds none.
			charge.fresh = charge.moles * charge.fresh / (charge.moles + in);
			charge.temperature = (charge.moles * charge.temperature + in * exhaustTemp)
								 / (charge.moles + in);
			charge.moles += in;
		} else {
			// Outflow leaves at the charge's temperature; while fuel is burning it heats the
			// exhaust and counts as exhaust heat.
			var out = (pressure - target) * trap / charge.temperature;
			// Burning in either this cycle or the last heats the exhaust, which covers a blowdown
			// that spills across the cycle boundary.
			if (current.fuelBurned > 0 || last.fuelBurned > 0) {
				// An outflow of `EXHAUST_MEMORY` or more brings the exhaust fully to the charge's
				// temperature.
				exhaustTemp += (charge.temperature - exhaustTemp) * Math.min(1, out / EXHAUST_MEMORY);
				// Only heat above one counts, and a charge at or below one adds nothing.
				exhaustHeat += out * Math.max(0, charge.temperature - 1);
			}
			charge.moles -= out;
		}
	}
}
