/*
 * Holds shared tuning multipliers that simulator code reads at the moment it computes a value.
 * ApexSeals scales its wear and failure chance, and BatteryChemistry its spark cost, cold loss and
 * cranking draw. Each field is volatile, so a write from one thread is seen by the next read on
 * another.
 */
package com.ixtano.engine.sim;

/**
 * Multipliers over the constants the simulator uses, read fresh on every use so
 * that a command can turn a screw and have it bite on the next tick. All start
 * at 1.0 and multiply against the compiled value rather than replacing it.
 */
public final class Balance {

	/**
	 * Only static state; never instantiated.
	 */
	private Balance() {
	}

	public static volatile double roughnessPenalty = 1;

	public static volatile double starterStress = 1;

	public static volatile double refiningSpeed = 1;

	public static volatile double pistonWear = 1;

	public static volatile double rodWear = 1;

	public static volatile double gasketWear = 1;

	/**
	 * Multiplies each step of ApexSeals.wear, so at 2 a step wears twice as fast, still capped at
	 * 1 per step.
	 */
	public static volatile double sealWear = 1;

	public static volatile double turboWear = 1;

	public static volatile double plugWear = 1;

	public static volatile double knockWear = 1;

	public static volatile double batteryWear = 1;

	/**
	 * Scales ApexSeals.failureChance before that result is capped at 1.
	 */
	public static volatile double failureChance = 1;

	public static volatile double seizeRate = 1;

	public static volatile double oilUse = 1;

	public static volatile double oilAgeRate = 1;

	public static volatile double oilDilutionRate = 1;

	public static volatile double coolantUse = 1;

	public static volatile double dryFriction = 1;

	public static volatile double coldFriction = 1;

	public static volatile double sootYield = 1;

	public static volatile double sparkFoulingRate = 1;

	public static volatile double turboResponse = 1;

	public static volatile double turboBackPressure = 1;

	public static volatile double antiLagFuel = 1;

	public static volatile double intercooling = 1;

	public static volatile double superchargerStress = 1;

	public static volatile double nitrousGain = 1;

	public static volatile double nitrousUse = 1;

	public static volatile double radiatorStrength = 1;

	/**
	 * Applied to the base spark cost before cold raises it.
	 */
	public static volatile double sparkCost = 1;

	/**
	 * Multiplies a tier's cold loss, then the product is clamped to 0..1: PLAIN's 0.5 at 3 gives
	 * 1.5, held to 1, so full cold leaves no deliverable charge.
	 */
	public static volatile double batteryColdLoss = 1;

	/**
	 * Scales the whole cranking draw, after cold and the sag taper.
	 */
	public static volatile double crankingDrawRate = 1;

	public static volatile double alternatorCharge = 1;

	public static volatile double alternatorStress = 1;

	public static volatile double electricStarterSpeed = 1;

	/** Put every multiplier back to 1.0. */
	public static void reset() {
		// Each field is written separately, so a reader running at the same time may see some
		// multipliers reset and others not yet.
		roughnessPenalty = 1;
		starterStress = 1;
		refiningSpeed = 1;
		pistonWear = 1;
		rodWear = 1;
		gasketWear = 1;
		sealWear = 1;
		turboWear = 1;
		plugWear = 1;
		knockWear = 1;
		batteryWear = 1;
		failureChance = 1;
		seizeRate = 1;
		oilUse = 1;
		oilAgeRate = 1;
		oilDilutionRate = 1;
		coolantUse = 1;
		dryFriction = 1;
		coldFriction = 1;
		sootYield = 1;
		sparkFoulingRate = 1;
		turboResponse = 1;
		turboBackPressure = 1;
		antiLagFuel = 1;
		intercooling = 1;
		superchargerStress = 1;
		nitrousGain = 1;
		nitrousUse = 1;
		radiatorStrength = 1;
		sparkCost = 1;
		batteryColdLoss = 1;
		crankingDrawRate = 1;
		alternatorCharge = 1;
		alternatorStress = 1;
		electricStarterSpeed = 1;
	}
}
