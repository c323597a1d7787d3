package com.ixtano.engine.sim;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A gear-driven compressor whose boost follows its speed, held to a limit by
 * a bypass, with an optional variable drive that spins it faster at low speed.
 */
public final class Supercharger {
    /** Boost at design speed. */
    public static final double FULL_BOOST = 0.9;
    /** The speed at which the compressor makes {@link #FULL_BOOST}. */
    public static final double DESIGN_RPM = 162.56;

    /** The boost limit a new supercharger starts with. */
    public static final double DEFAULT_LIMIT = 0.5;

    /** The most boost the bypass ever lets through. */
    public static final double MAX_LIMIT = 1.5;

    /** How steeply boost grows with rotor speed. */
    public static final double SPEED_EXPONENT = 1.25;

    /** How much faster the variable drive spins the rotors at a standstill. */
    public static final double OVERDRIVE = 0.8;

    /** The drag factor with a variable drive. */
    public static final double VARIABLE_DRAG = 0.7;

    /** How far past the limit boost creeps once the bypass opens. */
    private static final double VALVE_SOFTNESS = 0.05;
    // The overshoot of the potential over which that creep builds up.
    private static final double VALVE_BAND = 0.1;

    // Time constant, in seconds, of the boost following its target.
    private static final double RESPONSE = 0.2;
    // The same with a variable drive.
    private static final double VARIABLE_RESPONSE = 0.1;
    // Compressor efficiency, which sets how hot the charge comes out.
    private static final double COMPRESSOR_EFFICIENCY = 0.7;
    /** Compressor efficiency with a variable drive. */
    private static final double VARIABLE_EFFICIENCY = 0.73;
    private static final double HEAT_EXPONENT = 0.23076923076923075;

    /** The boost the bypass holds to. */
    public double limit = DEFAULT_LIMIT;

    /** Opens the bypass fully, dropping all boost. */
    public boolean dump;

    /** The speed the compressor is driven at. */
    public double rpm;
    /** How much faster the compressor's rotors turn than the crank that carries them. */
    public double driveRatio = 1;
    public boolean parallel;

    /** Whether the compressor has a variable drive. */
    public boolean variableDrive;
    /** Set on copies made by {@link #copyOnto}. */
    private boolean followsCrank;

    /** The cylinders that breathe through this compressor. */
    private final List<Breather> compressor;

    public List<Breather> compressor() {
        return compressor;
    }
    boolean followsCrank() {
        return followsCrank;
    }

    private double boost;

    public Supercharger(List<? extends Breather> compressor) {
        // The list is copied into an unmodifiable one, so compressor() cannot be used to change
        // which cylinders breathe through this.
        this.compressor = List.copyOf(compressor);
    }

    /**
     * A copy on the mapped cylinders, those with no copy left out, with the
     * settings but not the running state carried over.
     */
    public Supercharger copyOnto(Map<? extends Breather, ? extends Breather> copies) {
        List<Breather> mapped = new ArrayList<>();
        for (Breather cylinder : compressor) {
            Breather copy = copies.get(cylinder);
            if (copy != null) {
                mapped.add(copy);
            }
        }
        // Boost, rpm and dump are not copied, so the copy starts from no boost.
        Supercharger copy = new Supercharger(mapped);
        copy.limit = limit;
        copy.driveRatio = driveRatio;
        copy.parallel = parallel;
        copy.variableDrive = variableDrive;
        copy.followsCrank = true;
        return copy;
    }

    public double speed() {
        // A speed of 1 is the design speed of 162.56 rpm.
        return rpm / DESIGN_RPM;
    }

    /**
     * The rotor speed: with a variable drive, below design speed the rotors
     * spin faster than the drive, up to {@link #OVERDRIVE} more at a standstill.
     */
    public double rotorSpeed() {
        double speed = speed();
        // Example: at half design speed a variable drive spins the rotors at 0.5 * (1 + 0.8 * 0.5)
        // = 0.7. At design speed and above it adds nothing.
        return variableDrive ? speed * (1 + OVERDRIVE * Math.max(0, 1 - speed)) : speed;
    }

    /** The share the variable drive adds to the rotor speed, 0 without one. */
    public double overdrive() {
        return variableDrive ? OVERDRIVE * Math.max(0, 1 - speed()) : 0;
    }

    /** The boost the rotors could make with nothing bypassed. */
    public double potential() {
        // Example: at a rotor speed of 1 the potential is 0.9.
        return FULL_BOOST * Math.pow(rotorSpeed(), SPEED_EXPONENT);
    }

    /**
     * The drag factor, {@link #VARIABLE_DRAG} with a variable drive.
     */
    public double dragFactor() {
        return variableDrive ? VARIABLE_DRAG : 1;
    }

    public double boost() {
        return boost;
    }

    /**
     * The share of the air the bypass lets go: all of it when dumping, none
     * while the potential is within the limit.
     */
    public double bypass() {
        double potential = potential();
        if (dump) {
            return 1;
        }
        // Example: with a limit of 0.5 and a potential of 0.9, 0.55 is held, so about 39% is
        // bypassed.
        return potential <= limit ? 0 : 1 - held(potential) / potential;
    }

    /**
     * The boost the bypass holds a potential to: the potential itself up to
     * the limit, then the limit plus a little creep, never above {@link #MAX_LIMIT}.
     */
    private double held(double potential) {
        if (potential <= limit) {
            return potential;
        }
        // The creep reaches its full 0.05 once the potential is 0.1 past the limit. Example: a
        // limit of 0.5 holds a potential of 0.9 at 0.55.
        return Math.min(MAX_LIMIT,
                limit + VALVE_SOFTNESS * Math.min(1, (potential - limit) / VALVE_BAND));
    }

    /**
     * The charge temperature relative to the inlet, rising with boost and
     * falling with the compressor's efficiency.
     */
    public double chargeTemperature() {
        // With no boost the charge comes out at the inlet temperature, 1.
        return 1 + (Math.pow(1 + boost, HEAT_EXPONENT) - 1) / (variableDrive ? VARIABLE_EFFICIENCY : COMPRESSOR_EFFICIENCY);
    }

    /** Moves the boost toward its target. */
    void tick(double dt) {
        // Exponential approach, so the result does not depend on the tick length.
        double target = dump ? 0 : held(potential());
        // Example: a 0.05 s tick with the plain 0.2 s response closes about 22% of the gap.
        boost += (target - boost) * (1 - Math.exp(-dt / (variableDrive ? VARIABLE_RESPONSE : RESPONSE)));
    }
}
