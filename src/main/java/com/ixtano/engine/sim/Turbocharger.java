/*
 * Simulates one turbocharger as a store of shaft energy fed by the exhaust heat of its turbine
 * cylinders and drained by compressor work and bearing drag. Each tick reads that heat, sets the
 * vanes, adds any anti-lag burn, opens the wastegate against the boost limit and then integrates
 * energy. Spool, boost, charge temperature and back pressure are all derived from the energy when
 * asked. copyOnto carries the settings onto other cylinders, and copyStateFrom carries energy,
 * wastegate and vanes.
 */
package com.ixtano.engine.sim;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Turbocharger {
    public static final double FULL_BOOST = 1.2;
    public static final double MAX_LIMIT = 1.5;
    public static final double DEFAULT_LIMIT = 0.6;

    private static final double INERTIA = 40.0;
    private static final double COMPRESSOR_POWER = 3e1;
    private static final double BEARING_DRAG = 5e-2;
    private static final double WASTEGATE_BAND = 1e-1;
    private static final double RUNAWAY_MARGIN = 1.0;

    public static final double MAX_STACK_BOOST = 2.5;
    private static final double COMPRESSOR_EFFICIENCY = 0.7;
    private static final double HEAT_EXPONENT = 0.23076923076923075;
    private static final double BACK_PRESSURE = 0.5;
    private static final double VANES_OPEN_HEAT = 15.0;
    private static final double VANE_POWER_GAIN = 0.5;
    private static final double VANES_OPEN_RESTRICTION = 0.7;
    private static final double VANES_CLOSED_RESTRICTION = 1.3;

    public static final double ANTI_LAG_HEAT = 4.0;
    public static final double ANTI_LAG_FUEL = 0.12;
    public static final int MAX_ANTI_LAG = 3;

    private final List<Breather> turbine;
    private final List<Breather> compressor;
    private final double share;
    /**
     * A zero, negative or NaN limit gives 0. Otherwise the ratio is clamped to 0..100, so boost
     * 0.45 against limit 0.6 gives 75.
     */
    public static int limitPercent(double boost, double limit) {
        if (!(limit > 0.0)) {
            return 0;
        }
        return (int) Math.round(Math.clamp(boost / limit, 0.0, 1.0) * 100.0);
    }

    public double limit = DEFAULT_LIMIT;
    public boolean dump;
    public boolean variableGeometry;
    public int antiLag;
    public boolean offThrottle;
    public FuelSupply antiLagFuel = FuelSupply.NONE;
    public boolean parallelCompressor;
    public boolean parallelTurbine;
    public double output = 1.0;
    public double flow = 1.0;
    /** Scales the charge boost when other turbos feed the same intake. */
    double alongside = 1.0;
    double energy;
    private double bypass, vanes;
    private boolean antiLagging;

    public Turbocharger(List<? extends Breather> turbine, List<? extends Breather> compressor, double share) {
        this.turbine = List.copyOf(turbine);
        this.compressor = List.copyOf(compressor);
        this.share = share;
    }

    // Copies the configuration onto the mapped cylinders; spool state is not carried.
    public Turbocharger copyOnto(Map<? extends Breather, ? extends Breather> copies) {
        // The copy starts with zero energy, and dump, offThrottle, antiLagFuel and alongside keep
        // their defaults.
        Turbocharger copy = new Turbocharger(mapped(turbine, copies), mapped(compressor, copies), share);
        copy.limit = limit;
        copy.output = output;
        copy.variableGeometry = variableGeometry;
        copy.antiLag = antiLag;
        copy.parallelCompressor = parallelCompressor;
        copy.parallelTurbine = parallelTurbine;
        copy.flow = flow;
        return copy;
    }

    /**
     * Cylinders with no entry in the map are dropped rather than kept.
     */
    private static List<Breather> mapped(List<Breather> cylinders, Map<? extends Breather, ? extends Breather> copies) {
        List<Breather> result = new ArrayList<>();
        for (Breather cylinder : cylinders) {
            Breather copy = copies.get(cylinder);
            if (copy != null) {
                result.add(copy);
            }
        }
        return result;
    }

    public List<Breather> turbine() {
        return turbine;
    }

    public List<Breather> compressor() {
        return compressor;
    }

    public double spool() {
        // Inverts energy = inertia × flow² × spool² / 2, so a higher flow needs more energy for
        // the same spool.
        return Math.sqrt(2 * energy / (inertia() * flow * flow));
    }

    private static double inertia() {
        return INERTIA / Balance.turboResponse;
    }

    public double boost() {
        double spool = spool();
        // Boost grows with the square of spool: spool 1 at output 1 gives 1.2, and spool 0.5 gives
        // 0.3.
        return FULL_BOOST * spool * spool * output;
    }

    public double chargeBoost() {
        // Gauge boost becomes absolute pressure, is scaled, then becomes gauge again: boost 0.5
        // with alongside 1.2 gives 1.5 × 1.2 − 1 = 0.8.
        return alongside == 1 ? boost() : (1 + boost()) * alongside - 1;
    }

    public double wastegate() {
        return bypass;
    }

    public double backPressure() {
        double restriction = variableGeometry
                ? VANES_OPEN_RESTRICTION + (VANES_CLOSED_RESTRICTION - VANES_OPEN_RESTRICTION) * vanes
                : 1.0;
        return 1 + BACK_PRESSURE * boost() * (1 - bypass) * restriction * Balance.turboBackPressure;
    }

    public double vanes() {
        return vanes;
    }

    public boolean antiLagging() {
        return antiLagging;
    }

    public double chargeTemperature() {
        // Boost 1.2 gives 2.2^HEAT_EXPONENT ≈ 1.1996, which is a factor of about 1.285.
        return 1 + (Math.pow(1 + boost(), HEAT_EXPONENT) - 1) / COMPRESSOR_EFFICIENCY;
    }

    public double heatRate(double dt) {
        double heat = 0;
        for (int i = 0, n = turbine.size(); i < n; i++) {
            heat += turbine.get(i).exhaustHeatLastTick();
        }
        return heat * share / dt;
    }

    public void copyStateFrom(Turbocharger other) {
        energy = other.energy;
        bypass = other.bypass;
        vanes = other.vanes;
    }

    void tick(double dt) {
        double power = heatRate(dt);
        // Vanes close as power falls. Power 6 at flow 1 gives vanes 0.6, which lifts power by 30%
        // to 7.8. At 15 × flow or more they stay open. They must be set before the gain on the
        // next line.
        vanes = variableGeometry ? 1 - Math.min(1, power / (VANES_OPEN_HEAT * flow)) : 0.0;
        power *= 1 + VANE_POWER_GAIN * vanes;
        antiLagging = false;
        if (antiLag > 0 && offThrottle) {
            // Heat added scales with the fraction of fuel actually drawn, so a short supply gives
            // proportionally less and an empty one none.
            double wanted = ANTI_LAG_FUEL * antiLag * dt * Balance.antiLagFuel;
            double burned = antiLagFuel.draw(wanted);
            if (burned > 0) {
                antiLagging = true;
                power += ANTI_LAG_HEAT * antiLag * burned / wanted;
            }
        }
        // Uses the previous tick's energy. The gate ramps over 0.1 above the limit, so limit 0.6
        // and charge 0.65 give bypass 0.5. A full bypass passes no turbine power to the shaft.
        bypass = dump ? 1 : Math.max(0, Math.min(1, (chargeBoost() - limit) / WASTEGATE_BAND));
        double spool = spool();
        // Drag rises with the cube of spool, so spool settles where the passed power meets it.
        double drain = flow * (COMPRESSOR_POWER * spool * spool * spool + BEARING_DRAG * spool);
        energy = Math.max(0, energy + (power * (1 - bypass) - drain) * dt);
        // Caps boost, taken at output 1, at the limit plus 1.0, so limit 0.6 caps it near 1.6. A
        // negative limit counts as zero.
        energy = Math.min(energy, energyAt(Math.max(0, limit) + RUNAWAY_MARGIN));
        // A NaN or infinite step, as a zero dt produces, resets the turbo to rest so the bad value
        // does not spread into spool and boost.
        if (!Double.isFinite(energy)) {
            energy = 0;
        }
    }

    private double energyAt(double boost) {
        // Inverse of spool() and boost() with output taken as 1.
        return boost / FULL_BOOST * inertia() * flow * flow / 2;
    }
}
