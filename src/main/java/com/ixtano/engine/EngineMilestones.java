package com.ixtano.engine;

import com.ixtano.advancement.Milestone;
import com.ixtano.engine.topology.PrecisionParts;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Derives an engine's advancement milestones from its simulation state.
 */
public final class EngineMilestones {

    /** A high rotational speed worth marking, in rpm. */
    public static final float HIGH_REVS = 200f;
    /** Speed that marks a redline, in rpm. */
    public static final float REDLINE = 240f;
    /** A generator bank or boiler rack big enough to notice, in capacity units. */
    public static final float STEAM_ENGINE = 16_384f;
    /** A beast of a build. */
    public static final float HEAVY_DUTY = 16_384f;
    /** A genuinely industrial build, in capacity units. */
    public static final float STEAM_BEATER = 65_536f;
    /** A huge build, in capacity units. */
    public static final float STEAM_HERD = 131_072f;
    /** The largest capacity tier, in capacity units. */
    public static final float STEAM_TITAN = 262_144f;
    /** Turbo/supercharger boost, up from nothing. */
    public static final float BOOST = 0.3f;
    /** Near full boost from stacking forced induction. */
    public static final float BIG_BOOST = 1f;
    /** Spark plug fouling worth noticing, as a fraction. */
    public static final float FOULED = 0.5f;
    /** Fuel having blown past the piston rings and diluted the oil. */
    public static final float THINNED = 0.3f;
    /** Minimum rpm for a balanced build to count as dialed in. */
    public static final float DIALED_IN_RPM = 100f;
    /** A four-cylinder build firing at evenly spaced crank positions. */
    public static final int EVEN_FIRING_CYLINDERS = 4;
    /** Mass-airflow fuel trim worth noticing. */
    public static final float MAF_TRIMMING = 0.2f;
    /** Mass-airflow enrichment worth noticing. */
    public static final float MAF_ENRICHING = 0.2f;
    /** Two Wankel rotors firing at once. */
    public static final int TWIN_ROTORS = 2;
    /** Fresh oil's worth of condition, as a fraction. */
    public static final float FRESH_OIL = 0.9f;
    /** A warm cylinder, as a fraction. */
    public static final float WARM = 0.6f;
    /** Cooling fraction that counts as cool running. */
    public static final float COOL_ENOUGH = 0.9f;
    /** Minimum rpm for the service milestones. */
    public static final float SERVICE_RPM = 100f;
    /** Minimum rpm for the flywheel milestone. */
    public static final float FLYWHEEL_RPM = 30f;
    /** Highest roughness that still counts as smooth. */
    public static final float SMOOTH_LOSS = 0.02f;
    /** Variable vanes closing far enough to notice. */
    public static final float VANES_CLOSING = 0.2f;
    /** Supercharger stage boost worth noticing. */
    public static final float STAGE_BOOST = 0.2f;
    /** Overdrive above direct drive worth noticing. */
    public static final float OVERDRIVE_ACTIVE = 0.2f;
    /** Lubrication fraction that counts as oiled. */
    public static final float OILED = 0.5f;
    /** Throttle fraction that counts as throttling. */
    public static final float THROTTLING = 0.95f;
    /** A wrap thick enough to actually knock the exit note down. */
    public static final float MUFFLED_AT = 0.5f;
    /** Casings needed for the clad milestone. */
    public static final int CLAD_BLOCKS = 4;

    /**
     * Holds only static helpers and constants, so it is never instantiated.
     */
    private EngineMilestones() {
    }

    /**
     * One engine's state for the advancement check.
     * {@code starterEngaged} is whether the starter is engaged.
     *
     * @param boost        0 = stone stock, up to 1 = serious compound boost
     * @param dumping      the throttle just lifted off boost — a blow-off valve sounds
     * @param fouling      spark plug fouling, as a fraction
     * @param balanced     the build is holding balanced
     * @param dilution     fuel past the piston rings, as a fraction
     * @param pushrod      the build has a pushrod cam
     * @param evenFiring   four-plus cylinders at evenly spaced crank positions — a balanced firing order
     * @param mafTrimming  the fuel computer trimming fuel
     * @param mafEnriching the fuel computer enriching the mixture
     */
    public record Snapshot(EngineState state, EngineState previous, float rpm, boolean starterEngaged,
                            int firing, float capacity, boolean sparkFiring, float lubrication,
                            boolean rich, float boost, boolean dumping, float fouling, boolean balanced,
                            float dilution, boolean pushrod, boolean evenFiring,
                            boolean mafTrimming, boolean mafEnriching,
                            boolean governed, boolean precisionEngine, boolean coupled) {

        /** Convenience constructor for callers that don't track fouling, dilution or later flags — defaults them to zero/false. */
        public Snapshot(EngineState state, EngineState previous, float rpm, boolean starterEngaged,
                        int firing, float capacity, boolean sparkFiring, float lubrication,
                        boolean rich, float boost, boolean dumping) {
            // Fouling and dilution default to 0, below FOULED and THINNED, so callers of this
            // constructor can never earn FOULED_PLUG or THINNED_OIL. Every later flag is false.
            this(state, previous, rpm, starterEngaged, firing, capacity, sparkFiring, lubrication, rich, boost, dumping, 0f, false, 0f, false, false, false, false, false, false, false);
        }

        /** Convenience constructor for callers that don't track the pushrod or later flags — defaults them to false. */
        public Snapshot(EngineState state, EngineState previous, float rpm, boolean starterEngaged,
                        int firing, float capacity, boolean sparkFiring, float lubrication,
                        boolean rich, float boost, boolean dumping,
                        float fouling, boolean balanced, float dilution) {
            // The pushrod, even-firing, MAF, governed, precision and coupled flags default to
            // false, so their milestones cannot be earned through this constructor.
            this(state, previous, rpm, starterEngaged, firing, capacity, sparkFiring, lubrication, rich, boost, dumping, fouling, balanced, dilution, false, false, false, false, false, false, false);
        }

        /** Convenience constructor for callers that don't track construction or MAF milestones — defaults the matching flags to false. */
        public Snapshot(EngineState state, EngineState previous, float rpm, boolean starterEngaged,
                        int firing, float capacity, boolean sparkFiring, float lubrication,
                        boolean rich, float boost, boolean dumping,
                        float fouling, boolean balanced, float dilution, boolean pushrod, boolean evenFiring) {
            // The MAF, governed, precision and coupled flags default to false, so MAF_TRIM,
            // MAF_ENRICH, GOVERNED, PRECISION_ENGINE and COUPLED_CRANKS cannot be earned through
            // this constructor.
            this(state, previous, rpm, starterEngaged, firing, capacity, sparkFiring, lubrication, rich, boost, dumping, fouling, balanced, dilution, pushrod, evenFiring, false, false, false, false, false);
        }
    }

    /**
     * Whether a set of piston crank angles is an evenly spaced firing order — a piston
     * somewhere near every {@code 720/N} around the cycle. Needs four or more firing
     * pistons.
     */
    public static boolean evenFiring(float[] firingAngles) {
        // A null array throws here. The angles are treated as positions on a 720° four-stroke
        // cycle.
        int n = firingAngles.length;
        // Empty, one, two or three angles are never even firing, whatever their spacing.
        if (n < 4) return false;
        // Sorts a copy so the caller's array keeps its order.
        float[] sorted = firingAngles.clone();
        Arrays.sort(sorted);
        for (int i = 0; i < n; i++) {
            // The modulo pairs the last angle with the first, so the wrap-around gap is checked
            // too.
            float gap = sorted[(i + 1) % n] - sorted[i];
            // The wrap gap comes out negative and adding 720 turns it into the distance across the
            // cycle end. For 0, 180, 360 and 540 the last gap is 0 − 540 + 720 = 180, which equals
            // 720/4. A duplicate angle gives 0, which becomes 720 and fails the check.
            if (gap <= 0) gap += 720f;
            // ~1° slack.
            if (Math.abs(gap - (720f / n)) > 1f) return false;
        }
        return true;
    }

    /** A rotary engine's state: is it turning, how fast, how many rotors are firing. */
    public record Rotary(boolean running, float rpm, int rotorsFiring) {
    }

    /** Refinery milestones from what a chamber is burning. */
    public static Set<Milestone> reachedRefining(boolean running, boolean ethanol, int heatLevel) {
        // coolCharge is false here, so ETHANOL_BOOSTED is never earned through this overload.
        return reachedRefining(running, ethanol, heatLevel, false);
    }

    /**
     * @param coolCharge the charge air is cooled
     */
    public static Set<Milestone> reachedRefining(boolean running, boolean ethanol, int heatLevel, boolean coolCharge) {
        Set<Milestone> reached = EnumSet.noneOf(Milestone.class);
        // A chamber that is not running earns nothing, even while burning ethanol or at a high
        // heat level.
        if (!running) return reached;
        if (ethanol) reached.add(Milestone.ETHANOL_BURNED);
        if (ethanol && coolCharge) reached.add(Milestone.ETHANOL_BOOSTED);
        // Heat tiers are cumulative, so level 3 earns both HEAT_RECOVERED and SUPERHEAT_RECOVERED.
        if (heatLevel >= 2) reached.add(Milestone.HEAT_RECOVERED);
        if (heatLevel >= 3) reached.add(Milestone.SUPERHEAT_RECOVERED);
        return reached;
    }

    /**
     * A running engine's oil and cooling state: the oil exchange, the filter, the oil's
     * condition, temperature, the coolant line and the fuel.
     */
    public record Service(boolean running, float rpm, boolean exchanging, boolean filtered,
                           float condition, float temperature, float cool, boolean coolant,
                           boolean pilotLit, boolean usedOilFuel) {
    }

    /**
     * Warm-up milestones from a running tick's read: preheated on a warm start,
     * hard-started once the cylinder is warm.
     */
    public static Set<Milestone> reachedWarmup(boolean running, boolean warmStart,
                                                boolean hardStart, float temperature) {
        Set<Milestone> reached = EnumSet.noneOf(Milestone.class);
        if (!running) return reached;
        if (warmStart) reached.add(Milestone.PREHEATED);
        // A hard start only counts once the temperature reaches WARM (0.6). A hard start on a
        // colder cylinder earns nothing here.
        if (hardStart && temperature >= WARM) reached.add(Milestone.HARD_START);
        return reached;
    }

    /** The service story: an oil exchange, the filter, a warm cylinder, coolant, cool running, the pilot, recycled oil. */
    public static Set<Milestone> reachedService(Service s) {
        Set<Milestone> reached = EnumSet.noneOf(Milestone.class);
        // A stopped engine earns no service milestone, even with the exchange, filter or coolant
        // in place.
        if (!s.running()) return reached;
        if (s.exchanging()) {
            reached.add(Milestone.OIL_EXCHANGED);
            // OIL_KEPT_FRESH is nested, so it also needs an active exchange. Condition 0.9 at 100
            // rpm counts, while 0.9 at 99 rpm does not.
            if (s.condition() >= FRESH_OIL && s.rpm() >= SERVICE_RPM) {
                reached.add(Milestone.OIL_KEPT_FRESH);
            }
        }
        if (s.filtered()) reached.add(Milestone.OIL_FILTERED);
        if (s.temperature() >= WARM) reached.add(Milestone.WARMED_UP);
        if (s.coolant()) reached.add(Milestone.COOLANT_USED);
        // Cool running needs both a cool fraction of at least 0.9 and at least 100 rpm.
        if (s.cool() >= COOL_ENOUGH && s.rpm() >= SERVICE_RPM) {
            reached.add(Milestone.COOL_RUNNING);
        }
        if (s.pilotLit()) reached.add(Milestone.DUAL_FUEL);
        if (s.usedOilFuel()) reached.add(Milestone.WASTE_OIL_BURNED);
        return reached;
    }

    /**
     * Flex milestones: a running crankshaft of twelve or more firing cylinders held stiff.
     */
    public static Set<Milestone> reachedFlex(boolean running, int firing, float flex) {
        Set<Milestone> reached = EnumSet.noneOf(Milestone.class);
        // The flex bound is strict, so a flex of exactly 0.005 does not count. Eleven firing
        // cylinders never count either.
        if (running && firing >= 12 && flex < 0.005f) {
            reached.add(Milestone.STIFF_CRANK);
        }
        return reached;
    }

    /** A cranking engine underwater. */
    public static Set<Milestone> reachedWater(boolean cranking, boolean underwater) {
        Set<Milestone> reached = EnumSet.noneOf(Milestone.class);
        if (cranking && underwater) reached.add(Milestone.FLOODED);
        return reached;
    }

    /** A cold engine started with assistance. */
    public static Set<Milestone> reachedColdStart(boolean assistedWhileCold) {
        Set<Milestone> reached = EnumSet.noneOf(Milestone.class);
        if (assistedWhileCold) reached.add(Milestone.COLD_START);
        return reached;
    }

    /** Rotary milestones: starting one at all, pushing the rotors quickly, doubling up. */
    public static Set<Milestone> reachedRotary(Rotary r) {
        Set<Milestone> reached = EnumSet.noneOf(Milestone.class);
        // A running rotary with no firing rotors earns nothing, not even ROTARY_ENGINE.
        if (!r.running() || r.rotorsFiring() < 1) return reached;
        reached.add(Milestone.ROTARY_ENGINE);
        if (r.rpm() >= HIGH_REVS) reached.add(Milestone.ROTARY_REVS);
        if (r.rotorsFiring() >= 2) reached.add(Milestone.TWIN_ROTORS);
        return reached;
    }

    /**
     * The running machine's mechanical state: flywheel inertia, roughness, turbo
     * features, cylinder count and layout, dyno reading and cam sharing.
     */
    public record Mechanics(boolean running, float rpm, double flywheelInertia, float roughness, boolean vaneBoost, boolean antiLagBoost, int firing, boolean vee, boolean flat, boolean dynoRead, boolean sharedLobe) {
    }

    /** Flywheel, layout and turbo milestones from a running engine's mechanical state. */
    public static Set<Milestone> reachedMechanics(Mechanics m) {
        Set<Milestone> reached = EnumSet.noneOf(Milestone.class);
        // Zero inertia means no flywheel. Roughness exactly at SMOOTH_LOSS (0.02) still counts as
        // smooth.
        if (m.running() && m.flywheelInertia() > 0.0
                && m.rpm() >= FLYWHEEL_RPM && m.roughness() <= SMOOTH_LOSS) {
            reached.add(Milestone.FLYWHEEL_SMOOTH);
        }
        // A vee or flat layout needs at least four firing cylinders, so a running two-cylinder vee
        // earns nothing.
        if (m.running() && m.firing() >= EVEN_FIRING_CYLINDERS && m.vee()) {
            reached.add(Milestone.VEE_ENGINE);
        }
        if (m.running() && m.firing() >= EVEN_FIRING_CYLINDERS && m.flat()) {
            reached.add(Milestone.FLAT_ENGINE);
        }
        if (m.running() && m.dynoRead()) {
            reached.add(Milestone.DYNO_RUN);
        }
        if (m.running() && m.sharedLobe()) {
            reached.add(Milestone.VALLEY_CAM);
        }
        // Turbo features count even when the engine isn't running.
        if (m.vaneBoost()) {
            reached.add(Milestone.VARIABLE_VANES);
        }
        if (m.antiLagBoost()) {
            reached.add(Milestone.ANTI_LAG);
        }
        return reached;
    }

    /**
     * The forced-induction cluster's read for milestones: raw/cooled/overdrive boost
     * and each device's stage count.
     * {@code cooledBoost} is the boost gained from a cooled charge; {@code overdriven}, the gain from a variable-drive overdrive.
     */
    public record Induction(boolean running, float blowerBoost, int turboStages,
                             int blowerStages, int twinStages, float cooledBoost, float overdriven) {
        /** Shorthand for callers that don't track the variable-drive overdrive gain. */
        public Induction(boolean running, float blowerBoost, int turboStages, int blowerStages, int twinStages, float cooledBoost) {
            // overdriven defaults to 0, below BOOST, so VARIABLE_DRIVE is never earned through
            // this constructor.
            this(running, blowerBoost, turboStages, blowerStages, twinStages, cooledBoost, 0f);
        }
    }

    /**
     * Forced-induction milestones for a running engine. The blower, cooled and overdrive gains all
     * share the BOOST threshold of 0.3.
     */
    public static Set<Milestone> reachedInduction(Induction i) {
        Set<Milestone> reached = EnumSet.noneOf(Milestone.class);
        if (!i.running()) return reached;
        if (i.blowerBoost() >= BOOST) reached.add(Milestone.SUPERCHARGED);
        if (i.turboStages() >= 2) reached.add(Milestone.COMPOUND_BOOST);
        if (i.twinStages() >= 2) reached.add(Milestone.TWIN_TURBO);
        // Twincharging needs at least one turbo stage and one blower stage together. Two turbo
        // stages alone give COMPOUND_BOOST instead.
        if (i.turboStages() >= 1 && i.blowerStages() >= 1) reached.add(Milestone.TWINCHARGED);
        if (i.cooledBoost() >= BOOST) reached.add(Milestone.COOLED_CHARGE);
        if (i.overdriven() >= BOOST) reached.add(Milestone.VARIABLE_DRIVE);
        return reached;
    }

    /**
     * The build's parts as booleans/fractions: cam timing, piped exhaust, throttle, fuels,
     * lubrication and sump, MAF, governor, machined precision parts as a bit mask, and
     * whether a rotor housing is turning.
     */
    public record Parts(boolean running, boolean camTimed, boolean piped, boolean throttled,
                         boolean diesel, boolean gasoline,
                         float lubrication, boolean sump, boolean mafReading,
                         boolean governing, boolean commanded,
                         int precision, boolean rotorHousingTurning) {
    }

    /** Muffling and casing milestones. */
    public static Set<Milestone> reachedLooks(boolean running, float muffling, int casings) {
        // A stopped engine earns neither look milestone, however thick the wrap or however many
        // casings it has.
        Set<Milestone> reached = EnumSet.noneOf(Milestone.class);
        if (!running) return reached;
        if (muffling >= MUFFLED_AT) reached.add(Milestone.MUFFLED);
        if (casings >= CLAD_BLOCKS) reached.add(Milestone.CLAD);
        return reached;
    }

    /**
     * Build-part milestones. Most of them need a running engine.
     */
    public static Set<Milestone> reachedParts(Parts p) {
        Set<Milestone> reached = EnumSet.noneOf(Milestone.class);
        // Checked before the running test, so a turning rotor housing counts even when the engine
        // is not running.
        if (p.rotorHousingTurning()) reached.add(Milestone.ROTOR_HOUSING_TURNED);
        if (!p.running()) return reached;
        if (p.camTimed()) reached.add(Milestone.CAMSHAFT_TIMED);
        if (p.piped()) reached.add(Milestone.PIPED_ENGINE);
        if (p.throttled()) reached.add(Milestone.THROTTLED);
        if (p.diesel()) reached.add(Milestone.DIESEL_BURNED);
        if (p.gasoline()) reached.add(Milestone.GASOLINE_BURNED);
        // Needs both at least half lubrication and a sump. Either one alone earns nothing.
        if (p.lubrication() >= OILED && p.sump()) {
            reached.add(Milestone.SUMP_OILING);
        }
        if (p.mafReading()) reached.add(Milestone.MAF_READING);
        if (p.governing()) reached.add(Milestone.GOVERNOR_ACTIVE);
        // A command without an active governor earns nothing.
        if (p.governing() && p.commanded()) reached.add(Milestone.GOVERNOR_COMMANDED);
        // Precision bits: 1 bore, 2 head, 4 piston, 8 injector.
        if (PrecisionParts.has(p.precision(), 1)) reached.add(Milestone.PRECISION_BORE);
        if (PrecisionParts.has(p.precision(), 2)) reached.add(Milestone.PRECISION_HEAD);
        if (PrecisionParts.has(p.precision(), 4)) reached.add(Milestone.PRECISION_PISTON);
        if (PrecisionParts.has(p.precision(), 8)) reached.add(Milestone.PRECISION_INJECTOR);
        return reached;
    }

    /**
     * The {@link Milestone}s this tick's state earns, derived purely from the snapshot —
     * edge-triggering (tracking what's already reached) happens at the call site.
     */
    public static Set<Milestone> reached(Snapshot s) {
        // State-derived milestones. The tiers below are cumulative, so one snapshot can earn
        // several milestones at once.
        Set<Milestone> reached = EnumSet.noneOf(Milestone.class);
        // The starter alone is not enough; the state must also be CRANKING.
        if (s.starterEngaged() && s.state() == EngineState.CRANKING) {
            reached.add(Milestone.CRANKING);
        }
        // STALLED needs a transition from a turning state. A stall straight from cranking, or a
        // stall that persists from the previous tick, does not count.
        boolean wasTurning = s.previous() == EngineState.RUNNING
                || s.previous() == EngineState.COASTING
                || s.previous() == EngineState.OVERLOADED;
        if (wasTurning && s.state() == EngineState.STALLED) {
            reached.add(Milestone.STALLED);
        }
        if (s.state() == EngineState.OVERLOADED) {
            reached.add(Milestone.OVERLOADED);
        }
        // Everything in this block needs RUNNING. OVERLOADED and COASTING engines earn none of it.
        if (s.state() == EngineState.RUNNING) {
            reached.add(Milestone.ENGINE_RUNNING);
            // Cylinder tiers are cumulative, so twelve firing cylinders earn the four, eight and
            // twelve milestones.
            if (s.firing() >= 4) reached.add(Milestone.FOUR_CYLINDERS);
            if (s.firing() >= 8) reached.add(Milestone.EIGHT_CYLINDERS);
            if (s.firing() >= 12) reached.add(Milestone.TWELVE_CYLINDERS);
            if (s.firing() >= 16) reached.add(Milestone.SIXTEEN_CYLINDERS);
            if (s.coupled() && s.firing() >= 4) reached.add(Milestone.COUPLED_CRANKS);
            if (s.rpm() >= HIGH_REVS) reached.add(Milestone.HIGH_REVS);
            // At 240 rpm and above, both HIGH_REVS and REDLINE are earned.
            if (s.rpm() >= REDLINE) reached.add(Milestone.REDLINE);
            // Capacity tiers are cumulative, so 131,072 earns every tier up to STEAM_HERD.
            if (s.capacity() >= STEAM_ENGINE) reached.add(Milestone.HEAVY_DUTY);
            if (s.capacity() >= STEAM_BEATER) reached.add(Milestone.STEAM_BEATER);
            if (s.capacity() >= STEAM_HERD) reached.add(Milestone.STEAM_HERD);
            if (s.capacity() >= STEAM_TITAN) reached.add(Milestone.STEAM_TITAN);
            if (s.governed()) reached.add(Milestone.GOVERNED);
            if (s.precisionEngine()) reached.add(Milestone.PRECISION_ENGINE);
            if (s.sparkFiring()) reached.add(Milestone.SPARK_ENGINE);
            if (s.rich()) reached.add(Milestone.SMOKE_SIGNALS);
            // A balanced build only counts from 100 rpm up.
            if (s.balanced() && s.rpm() >= DIALED_IN_RPM) {
                reached.add(Milestone.DIALED_IN);
            }
            if (s.pushrod()) reached.add(Milestone.PUSHROD_CAM);
            if (s.evenFiring()) reached.add(Milestone.EVEN_FIRING);
            if (s.mafTrimming()) reached.add(Milestone.MAF_TRIM);
            if (s.mafEnriching()) reached.add(Milestone.MAF_ENRICH);
        }
        // Fouling, dilution and boost count whatever the engine's state.
        if (s.fouling() >= FOULED) reached.add(Milestone.FOULED_PLUG);
        if (s.dilution() >= THINNED) reached.add(Milestone.THINNED_OIL);
        if (s.boost() >= BOOST) reached.add(Milestone.BOOST);
        // A boost of 1 earns both BOOST and BIG_BOOST.
        if (s.boost() >= BIG_BOOST) reached.add(Milestone.BIG_BOOST);
        // A lift-off below 0.3 boost earns no blow-off, even when dumping is set.
        if (s.dumping() && s.boost() >= BOOST) reached.add(Milestone.BLOW_OFF);
        return reached;
    }
}
