/*
 * Keeps the inertia and static and viscous friction fixed at construction, and holds coldness,
 * direction and intake air as mutable state that the public setters write and subclasses read back
 * through the protected getters. Friction at a speed combines the static and viscous coefficients,
 * each scaled by a Lubrication factor of the oil film. Fuel use, exhaust heat and firing default
 * to zero or false until a subclass overrides them.
 */
package com.ixtano.engine.sim;

/**
 * Default implementation of the torque source methods.
 */
public abstract class AbstractTorqueSource implements TorqueSource {

	private final double inertia;
	private final double frictionStatic;
	private final double frictionViscous;
	private double coldness;
	/**
	 * Starts at 1 until setDirection is called.
	 */
	private int direction = 1;
	// Standard intake air until setIntake says otherwise.
	private double airPressure = 1, airTemperature = 1;

	/**
	 * All three coefficients are zero, so frictionAt returns 0 at any speed and film.
	 */
	protected AbstractTorqueSource() {
		this(0, 0, 0);
	}

	protected AbstractTorqueSource(double inertia, double frictionStatic, double frictionViscous) {
		this.inertia = inertia;
		this.frictionStatic = frictionStatic;
		this.frictionViscous = frictionViscous;
	}

	@Override
	public double inertia() {
		return inertia;
	}

	@Override
	public double frictionStatic() {
		return frictionStatic;
	}

	@Override
	public double frictionViscous() {
		return frictionViscous;
	}

	@Override
	public double frictionAt(double omega, double film) {
		// Only the viscous term grows with omega: at omega 0 just the film-scaled static friction
		// remains.
		return frictionStatic * Lubrication.staticFactor(film)
			+ frictionViscous * omega * Lubrication.viscousFactor(film);
	}

	@Override
	public double fuelUsedLastStep() {
		// Burns nothing unless a subclass reports otherwise.
		return 0;
	}

	@Override
	public void endTick() {}

	@Override
	public double exhaustHeatLastTick() {
		// No exhaust heat unless a subclass reports otherwise.
		return 0;
	}

	@Override
	public void setColdness(double coldness) {
		this.coldness = coldness;
	}

	@Override
	public void setDirection(int direction) {
		this.direction = direction;
	}

	@Override
	public double unburnedFraction() {
		return -1;
	}

	@Override
	public boolean fired() {
		return false;
	}

	@Override
	public void setIntake(double pressure, double temperature) {
		airPressure = pressure;
		airTemperature = temperature;
	}

	protected double coldness() {
		return coldness;
	}

	protected int direction() {
		return direction;
	}

	protected double airPressure() {
		return airPressure;
	}

	protected double airTemperature() {
		return airTemperature;
	}
}
