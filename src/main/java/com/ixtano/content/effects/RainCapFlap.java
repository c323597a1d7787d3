package com.ixtano.content.effects;

/**
 * A rain cap flap on a hinge: each pulse kicks it open, gravity pulls it shut, drag slows it, and it
 * bounces off both stops. The motion is stepped forward to whatever time it is asked about.
 */
public final class RainCapFlap {

	/** How far the cap can open, in degrees */
	public static final double MAX_DEGREES = 70;

	/**
	 * The open stop, in the radians advance works in.
	 */
	private static final double MAX = Math.toRadians(MAX_DEGREES);

	/**
	 * The speed one pulse adds to the flap
	 */
	public static final double SHOVE = 0.22;

	/** The pull that shuts the cap */
	public static final double GRAVITY = 0.025;

	/** The share of speed lost per unit of time */
	public static final double DRAG = 0.06;

	/** The share of speed kept, reversed, when the flap hits a stop */
	public static final double BOUNCE = 0.3;

	/** The largest time step the motion is advanced by */
	private static final double STEP = 0.25;

	/** The opening, in radians */
	private double angle;

	/**
	 * In radians per unit of time, positive opening.
	 */
	private double speed;

	// The time the motion was last advanced to, none yet at first
	private double at = Double.NEGATIVE_INFINITY;

	/** A pulse of gas kicking the flap open */
	public void pulse(double now) {
		advance(now);
		speed += SHOVE;
		if (at == Double.NEGATIVE_INFINITY) at = now;
	}

	/** The opening at {@code now}, in degrees */
	public double degrees(double now) {
		advance(now);
		return Math.toDegrees(angle);
	}

	/** The opening as a share of the travel */
	public double lift(double now) {
		return degrees(now) / MAX_DEGREES;
	}

	/**
	 * Runs the motion forward to {@code now} in steps of at most {@link #STEP}
	 */
	private void advance(double now) {
		// The first call only records the time; nothing moves.
		if (at == Double.NEGATIVE_INFINITY) {
			at = now;
			return;
		} else if (now - at > 400) {
			// Too long a gap to run through: the flap has long since settled shut
			angle = 0;
			speed = 0;
			at = now;
			return;
		}
		// A time earlier than the last one leaves the flap as it is.
		while (at < now) {
			double dt = Math.min(STEP, now - at);
			// Gravity pulls hardest when the flap is shut and weakens as it opens.
			double resistance = -GRAVITY * Math.cos(angle) * dt;
			speed += resistance;
			// Drag goes by elapsed time, so splitting a gap into steps loses about the same speed:
			// 6% over one unit.
			speed *= Math.pow(1 - DRAG, dt);
			angle += speed * dt;
			// Bounce off the closed stop, coming to rest once the bounce is small
			if (angle <= 0) {
				angle = 0;
				speed = speed < 0 ? -speed * BOUNCE : speed;
				// Rebounds under 0.01 stop dead, so the flap comes to rest instead of bouncing for
				// ever.
				if (speed < 0.01) speed = 0;
			} else if (angle >= MAX) {
				angle = MAX;
				// The open stop has no rest threshold; the flap is always sent back towards shut.
				speed = speed > 0 ? -speed * BOUNCE : speed;
			}
			at += dt;
		}
	}
}
