/*
 * Turns running conditions into per-step wear, seizure, warp and failure odds for pistons, rods
 * and head gaskets. It also turns accumulated wear into the seal and drag a cylinder runs with.
 * Each wear step multiplies speed, heat, oil-film and load or boost factors, divides by the part's
 * life, applies a Balance multiplier and caps the result at 1. Dry-running and heat-soak timers
 * climb under bad conditions, decay otherwise and trip at their thresholds. State values can be
 * layered with rod, plug and warp effects while keeping their unworn reference.
 */
package com.ixtano.engine.sim;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class Wear {
    public static final double REFERENCE_RPM = 128.0;

    public static final double PISTON_LIFE = 18_000.0;
    public static final double ROD_LIFE = 28_800.0;
    public static final double GASKET_LIFE = 10_800.0;

    public static final double PRECISION_LIFE = 2.5;

    public static final double IDLE_FLOOR = 0.02;
    public static final double SPEED_CAP = 4.0;

    public static final double PISTON_SEAL_LOSS = 0.2;
    public static final double PISTON_DRAG = 0.6;

    public static final double GASKET_SEAL_LOSS = 0.3;
    public static final double SEIZE_FILM = 0.15;
    public static final double SEIZE_AFTER = 120.0;
    public static final double SEIZE_SLOWEST = 0.5;
    public static final double SEIZE_FASTEST = 2.0;
    /**
     * Fractions of SEIZE_AFTER, so warnings fall at dry times 60, 81.6, 97.2, 108 and 115.2.
     */
    private static final double[] WARNINGS = {0.5, 0.68, 0.81, 0.90, 0.96};
    public static final double SEIZE_RECOVERY = 2.0;
    public static final double SEIZED_WEAR = 0.75;
    public static final double SEIZED_DRAG = 4.0;
    public static final double REPAIRABLE = 0.35;
    public static final double REPAIRED_TO = 0.10;

    public static final double FAILURE_RATE = 0.020;
    public static final double PART_FAILURE_RATE = 0.002;
    public static final double FAILURE_FROM = 0.5;
    public static final double HOT = 1.0;
    public static final double CRITICAL = 1.45;
    public static final double CRITICAL_SPAN = 0.2;
    public static final double HOT_RISE = 10.0;
    public static final double HEAT_BLOW_RATE = 0.0025;
    public static final double HEAT_SEIZE_SHARE = 0.5;
    public static final double WARP_AFTER = 180.0;
    public static final double WARP_SEAL_LOSS = 0.15;
    public static final double REFERENCE_LOAD = 0.5;
    public static final double LOAD_FREE = 0.6;
    public static final double LOAD_FULL = 1.4;

    public enum Gasket {
        STOCK(1.0, 1.0, 1.00, 0.010),
        CARDBOARD(1.5, 1.2, 0.90, 0.025),
        RUBBER(3.0, 1.8, 0.70, 0.040),
        COPPER(6.0, 3.0, 0.50, 0.060);

        public final double life, hold, seal, bonus;

        Gasket(double life, double hold, double seal, double bonus) {
            this.life = life;
            this.hold = hold;
            this.seal = seal;
            this.bonus = bonus;
        }

        public static Gasket byId(int id) {
            Gasket[] all = values();
            // Id 0 and every out-of-range id give STOCK.
            return id < 1 || id >= all.length ? STOCK : all[id];
        }
    }

    /** A connecting rod. */
    public enum Rod {
        STANDARD(1.00, 1.0, 0.6, 1.4),
        LIGHT(0.96, 0.7, 0.5, 2.0),
        HEAVY(1.04, 1.5, 0.7, 1.0);

        public final double viscous, mass, free, full;

        Rod(double viscous, double mass, double free, double full) {
            this.viscous = viscous;
            this.mass = mass;
            this.free = free;
            this.full = full;
        }

        public static Rod byId(int id) {
            Rod[] all = values();
            return id < 1 || id >= all.length ? STANDARD : all[id];
        }

        /** Wear factor, linear from {@code free} at no load to {@code full} at full load. */
        public double loadFactor(double load) {
            // NaN or infinite load reads as REFERENCE_LOAD. For STANDARD, load 0.5 gives 0.6 + 0.8
            // × 0.5 = 1.0.
            return free + (full - free) * Math.clamp(finite(load, REFERENCE_LOAD), 0.0, 1.0);
        }
    }

    public interface State {
        double seal();

        double drag();

        default double viscous() {
            return 1.0;
        }

        default double mass() {
            return 1.0;
        }

        default double misfire() {
            return 0.0;
        }

        default double lean() {
            return 1.0;
        }

        default State asNew() {
            return Wear.NONE;
        }
    }

    /** Applies the rod's viscous and mass factors, to the as-new state as well. */
    public static State withRod(State state, Rod rod) {
        // For any other rod, the rod is also applied to the as-new state so comparisons still
        // include it. The recursion stops at a state that is its own as-new, such as NONE, and
        // that copy then refers to itself.
        if (rod == Rod.STANDARD) {
            return state;
        }
        State fresh = state.asNew();
        return state(state.seal(), state.drag(), rod.viscous, rod.mass,
                state.misfire(), state.lean(), fresh == state ? null : withRod(fresh, rod));
    }

    /** Leaves the state unchanged while the plug is unworn. */
    public static State withPlug(State state, double plugWear) {
        // NaN plug wear also clamps to 0. The as-new state passes through untouched, so it never
        // carries misfire or lean.
        return clamp(plugWear) == 0.0 ? state
                : state(state.seal(), state.drag(), state.viscous(), state.mass(),
                        PlugWear.misfireChance(plugWear), PlugWear.leanScale(plugWear), state.asNew());
    }

    /** A warped head loses part of its seal. */
    public static State warped(State state) {
        return state(state.seal() * 0.85, state.drag(), state.viscous(), state.mass(),
                state.misfire(), state.lean(), state.asNew());
    }

    private static State state(double seal, double drag, double viscous, double mass,
            double misfire, double lean, State asNew) {
        return new State() {
            @Override
            public State asNew() {
                // A null as-new makes the state its own unworn reference.
                return asNew == null ? this : asNew;
            }

            @Override
            public double seal() {
                return seal;
            }

            @Override
            public double drag() {
                return drag;
            }

            @Override
            public double viscous() {
                return viscous;
            }

            @Override
            public double mass() {
                return mass;
            }

            @Override
            public double misfire() {
                return misfire;
            }

            @Override
            public double lean() {
                return lean;
            }
        };
    }

    /**
     * Full seal and normal drag, with every default factor. Its inherited asNew() returns itself.
     */
    public static final State NONE = new State() {
        public double seal() {
            return 1;
        }

        public double drag() {
            return 1;
        }
    };

    private Wear() {}

    public static double speedFactor(double rpm) {
        if (!(rpm > 0)) {
            return 0;
        }
        // 64 rpm gives 0.5² = 0.25. 10 rpm gives 0.006, which is raised to the 0.02 floor. Above
        // 512 rpm the factor holds at 16. Zero, negative or NaN rpm returns 0 above, so a stopped
        // engine adds no wear.
        double share = Math.min(SPEED_CAP, rpm / REFERENCE_RPM);
        return Math.max(IDLE_FLOOR, share * share);
    }

    public static double heatFactor(double temperature) {
        double t = finite(temperature, 0.7);
        // Temperature 1.2 gives 1 + 1.25 + 2 = 4.25. A non-finite temperature reads as 0.7, which
        // gives factor 1.
        return 1 + 2.5 * Math.max(0, t - 0.7) + 10 * Math.max(0, t - HOT);
    }

    public static double pastCritical(double temperature) {
        return Math.clamp((finite(temperature, 0.7) - CRITICAL) / CRITICAL_SPAN, 0, 1);
    }

    public static boolean critical(double temperature) {
        return finite(temperature, 0.7) >= CRITICAL;
    }

    public static double heatBlowChance(double temperature, double dt) {
        if (!Double.isFinite(dt) || !critical(temperature)) {
            return 0;
        }
        // The chance doubles across the critical span: temperature 1.65 with dt 1 gives 0.005.
        return Math.min(1, HEAT_BLOW_RATE * (1 + pastCritical(temperature)) * Math.max(0, dt));
    }

    public static double heatSoak(double before, double temperature, double dt) {
        // While critical, soak climbs at 1 to 2 per unit of dt up to WARP_AFTER. Otherwise it
        // falls by one per unit of dt, down to 0.
        double was = Double.isFinite(before) ? Math.clamp(before, 0, WARP_AFTER) : 0;
        if (!Double.isFinite(dt)) {
            return was;
        }
        double span = Math.max(0, dt);
        if (critical(temperature)) {
            return Math.min(WARP_AFTER, was + span * (1 + pastCritical(temperature)));
        }
        return Math.max(0, was - span);
    }

    public static boolean warps(double soak) {
        return soak >= WARP_AFTER;
    }

    public static double loadFactor(double load) {
        return Rod.STANDARD.loadFactor(load);
    }

    public static double dryFactor(double film) {
        // Film 1 or a non-finite reading adds nothing, while film 0 multiplies wear by 5.
        return 1 + 4 * (1 - Math.clamp(finite(film, 1), 0, 1));
    }

    public static double boostFactor(double intakePressure, Gasket gasket) {
        // Only pressure above 1 counts, divided by hold: 1.6 gives 2.8 on STOCK and 1.6 on COPPER.
        return 1 + 3 * Math.max(0, finite(intakePressure, 1) - 1) / gasket.hold;
    }

    public static double pistonWear(double rpm, double temperature, double film, double dt) {
        return pistonWear(rpm, temperature, film, dt, false);
    }

    public static double pistonWear(double rpm, double temperature, double film, double dt,
            boolean precision) {
        // Precision pistons last 2.5 times as long.
        return step(dt, PISTON_LIFE * (precision ? PRECISION_LIFE : 1),
                speedFactor(rpm) * heatFactor(temperature) * dryFactor(film) * Balance.pistonWear);
    }

    public static double rodWear(double rpm, double film, double dt) {
        return rodWear(rpm, 0.7, film, REFERENCE_LOAD, dt);
    }

    public static double rodWear(double rpm, double temperature, double film, double load, double dt) {
        return rodWear(Rod.STANDARD, rpm, temperature, film, load, dt);
    }

    public static double rodWear(Rod rod, double rpm, double temperature, double film, double load, double dt) {
        return step(dt, ROD_LIFE,
                speedFactor(rpm) * heatFactor(temperature) * dryFactor(film)
                        * rod.loadFactor(load) * Balance.rodWear);
    }

    public static double gasketWear(Gasket gasket, double rpm, double temperature, double intakePressure, double dt) {
        return step(dt, GASKET_LIFE * gasket.life,
                speedFactor(rpm) * heatFactor(temperature) * boostFactor(intakePressure, gasket) * Balance.gasketWear);
    }

    /** Corrosive fuels wear the gasket faster; they never slow it. */
    public static double gasketFuelFactor(@Nullable FuelSpec fuel) {
        return fuel == null ? 1.0 : 1.0 + Math.max(0.0, fuel.corrosion());
    }

    public static double dryTime(double before, double film, double rpm, double dt, boolean precision) {
        return dryTime(before, film, 0.7, rpm, dt, precision);
    }

    public static double dryTime(double before, double film, double temperature, double rpm, double dt,
            boolean precision) {
        // The seizure timer is in dt units and clamped to 0..SEIZE_AFTER, with NaN read as 0.
        double was = Double.isFinite(before) ? Math.min(SEIZE_AFTER, Math.max(0, before)) : 0;
        // A stopped engine neither scores nor recovers.
        if (!Double.isFinite(dt) || !(rpm > 0)) {
            return was;
        }
        double span = Math.max(0, dt);
        // Thin film scores 1 and critical heat adds 0.5. Film 0.1 at critical heat and 384 rpm
        // clamps speed from 3 to 2, giving rate 3, or 1.2 for precision, before Balance.seizeRate.
        double scoring = (finite(film, 1) < SEIZE_FILM ? 1.0 : 0.0)
                + (critical(temperature) ? 0.5 : 0.0);
        if (scoring > 0) {
            double rate = scoring * Math.clamp(rpm / REFERENCE_RPM, SEIZE_SLOWEST, SEIZE_FASTEST)
                    / (precision ? PRECISION_LIFE : 1);
            return Math.min(SEIZE_AFTER, was + span * rate * Balance.seizeRate);
        }
        // With neither cause present, the timer recovers at twice the rate time passes.
        return Math.max(0, was - span * SEIZE_RECOVERY);
    }

    public static boolean seizes(double dryTime) {
        return dryTime >= SEIZE_AFTER;
    }

    public static boolean warns(double before, double after) {
        for (double share : WARNINGS) {
            double at = share * SEIZE_AFTER;
            // A threshold counts only on the step that crosses it, so each is reported once as the
            // timer rises.
            if (before < at && after >= at) {
                return true;
            }
        }
        return false;
    }

    private static double step(double dt, double life, double factor) {
        if (!Double.isFinite(dt)) {
            return 0;
        }
        // Negative dt counts as zero.
        return Math.min(1, Math.max(0, dt) / life * factor);
    }

    public static double pistonSeal(double wear) {
        double w = clamp(wear);
        // Loss grows with the square of wear, so wear 0.5 loses 0.05.
        return 1 - PISTON_SEAL_LOSS * w * w;
    }

    public static double gasketSeal(Gasket gasket, double wear) {
        double w = clamp(wear);
        // COPPER at full wear loses 0.3 × 0.5 = 0.15.
        return 1 - GASKET_SEAL_LOSS * gasket.seal * w * w;
    }

    public static double pistonDrag(double wear) {
        double w = clamp(wear);
        return 1 + PISTON_DRAG * w * w;
    }

    /** Per {@code dt}, with the exposure supplied by the caller. */
    public static double failureChance(double wear, double rpm, double dt) {
        return failureChance(wear, rpm, 0.7, dt);
    }

    public static double failureChance(double wear, double rpm, double temperature, double dt) {
        if (!Double.isFinite(dt)) {
            return 0;
        }
        // There is no risk up to half wear, then it rises with the cube: 0.125 at wear 0.75. Speed
        // counts at least 1 even when stopped. Full wear at 256 rpm, 0.7 and dt 1 gives 0.004
        // before Balance.
        double past = Math.max(0, (clamp(wear) - FAILURE_FROM) / FAILURE_FROM);
        double speed = Math.clamp(finite(rpm, 0) / REFERENCE_RPM, 1.0, SPEED_CAP);
        double chance = PART_FAILURE_RATE * past * past * past * speed * heatRisk(temperature)
                * Math.max(0, dt);
        return Math.min(1, chance * Balance.failureChance);
    }

    /** Rises linearly from hot to critical, and further past critical. */
    public static double heatRisk(double temperature) {
        double warm = Math.clamp((finite(temperature, 0.7) - HOT)
                / (CRITICAL - HOT), 0, 1);
        // Gives 3 at CRITICAL and 6 at the end of the critical span.
        return 1 + 2 * warm + 3 * pastCritical(temperature);
    }

    /** Only wear above {@link #REPAIRED_TO} and up to {@link #REPAIRABLE} can be repaired. */
    public static boolean repairable(double wear) {
        double w = clamp(wear);
        return w > REPAIRED_TO && w <= REPAIRABLE;
    }

    public static double repaired(double wear) {
        // Wear outside the repairable band only comes back clamped.
        return repairable(wear) ? REPAIRED_TO : clamp(wear);
    }

    public static double clamp(double wear) {
        // NaN reads as no wear, and infinities clamp to 0 or 1.
        return Double.isNaN(wear) ? 0 : Math.min(1, Math.max(0, wear));
    }

    /** Seal bonus of a fitted gasket, fading as it wears. */
    public static double fittedSeal(Gasket gasket, double wear) {
        // COPPER gives 1.06 when fresh and 1 when fully worn.
        return 1 + gasket.bonus * (1 - clamp(wear));
    }

    /**
     * Unworn fitted states, one per tier, which of() uses as the as-new reference.
     */
    private static final Map<Gasket, State> FITTED = new EnumMap<>(Gasket.class);

    static {
        // Each one is its own as-new, so withRod stops at it.
        for (Gasket tier : Gasket.values()) {
            double seal = fittedSeal(tier, 0);
            FITTED.put(tier, new State() {
                @Override
                public double seal() {
                    return seal;
                }

                @Override
                public State asNew() {
                    return this;
                }

                @Override
                public double drag() {
                    return 1.0;
                }
            });
        }
    }

    public static State fitted(Gasket gasket) {
        return FITTED.get(gasket);
    }

    public static State of(double piston, Gasket gasket, double gasketWear) {
        return of(piston, gasket, gasketWear, false);
    }

    public static State of(double piston, Gasket gasket, double gasketWear, boolean fitted) {
        // With zero wear this equals fitted(gasket).seal(), or 1 when unfitted, matching the
        // as-new state it refers to.
        double seal = pistonSeal(piston) * gasketSeal(gasket, gasketWear)
                * (fitted ? fittedSeal(gasket, gasketWear) : 1.0);
        double drag = pistonDrag(piston);
        State asNew = fitted ? fitted(gasket) : NONE;
        return new State() {
            @Override
            public State asNew() {
                return asNew;
            }

            @Override
            public double seal() {
                return seal;
            }

            @Override
            public double drag() {
                return drag;
            }
        };
    }

    private static double finite(double value, double fallback) {
        return Double.isFinite(value) ? value : fallback;
    }
}
