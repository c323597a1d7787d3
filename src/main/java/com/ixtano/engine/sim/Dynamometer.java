package com.ixtano.engine.sim;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The dynamometer measures a fully simulated, speed-controlled torque curve.
 * Each point runs on a throwaway copy of the engine driven at a fixed speed with the
 * rack fully open, so the live engine is never touched.
 */
public final class Dynamometer {

    /** The default measured speeds. */
    public static final double[] SPEEDS = {16, 32, 48, 64, 80, 96, 112, 128, 144, 160, 176, 192,
            208, 224, 240, 256};
    /** The complete speed ladder a measurement can reach. */
    private static final double[] ALL_SPEEDS = {16, 32, 48, 64, 80, 96, 112, 128, 144, 160,
            176, 192, 208, 224, 240, 256, 320, 384, 448, 512, 640, 768, 1024,
            1536, 2048, 3072, 4096, 6144, 8192};
    /**
     * Matches the last entry of SPEEDS, so the default sweep is those 16 points.
     */
    public static final double DEFAULT_MAX_RPM = 256;
    /** Speed from which {@link #roughnessLoss} skips the first point. */
    public static final double CRAWL_RPM = 32.0;
    private static final int CYCLES = 2;
    /** Extra ticks run when the engine has a turbo, so it can spool. */
    private static final int TURBO_WARMUP_TICKS = 100;

    private Dynamometer() {}

    /** Full blocking sweep up to {@link #DEFAULT_MAX_RPM}. */
    public static double[] torqueCurve(EngineSimulation engine) {
        return torqueCurve(engine, DEFAULT_MAX_RPM);
    }

    /** Full blocking sweep up to {@code maxRpm}. */
    public static double[] torqueCurve(EngineSimulation engine, double maxRpm) {
        Measurement measurement = new Measurement(engine, maxRpm);
        // Each advance() measures one point and returns true after the last, so the empty body
        // just drives it to completion.
        while (!measurement.advance()) {
        }
        return measurement.curve();
    }

    /** Full blocking sweep of the engine as new: unworn parts, fresh oil, powered extras. */
    public static double[] asNewTorqueCurve(EngineSimulation engine, double maxRpm) {
        Measurement measurement = new Measurement(engine, maxRpm, true);
        while (!measurement.advance()) {
        }
        return measurement.curve();
    }

    /**
     * An incremental sweep that measures one point per {@link #advance()} call. The
     * output arrays are allocated once and filled in place.
     */
    public static final class Measurement {
        private final EngineSimulation engine;
        private final double[] curve, ripples;
        private final int points;
        private final boolean asNew;
        private int next;

        public Measurement(EngineSimulation engine, double maxRpm) {
            this(engine, maxRpm, false);
        }

        public Measurement(EngineSimulation engine, double maxRpm, boolean asNew) {
            this.engine = engine;
            this.asNew = asNew;
            this.points = pointCount(maxRpm);
            // Never shorter than SPEEDS. A sweep to 64 rpm measures 4 points and leaves the other
            // 12 at zero.
            this.curve = new double[Math.max(points, SPEEDS.length)];
            this.ripples = new double[curve.length];
        }

        /** Measure the next point; returns true once all points are done. */
        public boolean advance() {
            // Once every point is measured, further calls do nothing and keep returning true.
            if (next < points) {
                double[] point = measure(engine, ALL_SPEEDS[next], asNew);
                curve[next] = point[0];
                ripples[next] = point[1];
                next++;
            }
            return next >= points;
        }

        public double[] curve() {
            return curve;
        }

        /** Per-point ripple at the same indices as {@link #curve}. */
        public double[] ripples() {
            return ripples;
        }
    }

    /** Highest smoothness-derated torque at speeds up to {@code rpm}. */
    public static double ratedTorque(double[] curve, double[] ripples, double rpm) {
        double best = 0;
        // Point 0 is always included, even when rpm is below its 16.
        for (int i = 0; i < curve.length && i < ALL_SPEEDS.length && (i == 0 || ALL_SPEEDS[i] <= rpm); i++) {
            // A ripple array shorter than the curve counts missing entries as 0.
            best = Math.max(best, curve[i] * Roughness.smoothness(i < ripples.length ? ripples[i] : 0));
        }
        return best;
    }

    /**
     * Share of the peak torque lost to roughness: one minus the derated peak over the
     * plain peak, at speeds up to {@code rpm}. The first point is skipped once
     * {@code rpm} reaches {@link #CRAWL_RPM}.
     */
    public static double roughnessLoss(double[] curve, double[] ripples, double rpm) {
        // From 32 rpm upward the 16 rpm point is left out of both peaks.
        int from = rpm >= CRAWL_RPM ? 1 : 0;
        double peak = 0, rated = 0;
        for (int i = from; i < curve.length && i < ALL_SPEEDS.length && (i == 0 || ALL_SPEEDS[i] <= rpm); i++) {
            peak = Math.max(peak, curve[i]);
            rated = Math.max(rated, curve[i] * Roughness.smoothness(i < ripples.length ? ripples[i] : 0));
        }
        // A zero peak reports no loss rather than dividing by zero.
        return peak <= 0 ? 0 : Math.max(0.0, 1.0 - rated / peak);
    }

    /** The speed of point {@code index}. */
    public static double speed(int index) {
        return ALL_SPEEDS[index];
    }

    /** Number of points up to the requested maximum; always at least one. */
    public static int pointCount(double maxRpm) {
        int points = 1;
        // maxRpm 300 gives 16 points, since 320 is over. Anything below 32 gives 1, and the ladder
        // caps it at 29.
        while (points < ALL_SPEEDS.length && ALL_SPEEDS[points] <= maxRpm) {
            points++;
        }
        return points;
    }

    /** Highest torque on a curve at speeds at or below {@code maxRpm}. */
    public static double peakTorque(double[] curve, double maxRpm) {
        double peak = 0;
        for (int i = 0; i < curve.length && i < ALL_SPEEDS.length && (i == 0 || ALL_SPEEDS[i] <= maxRpm); i++) {
            peak = Math.max(peak, curve[i]);
        }
        return peak;
    }

    // ---------------------------------------------------------------- measurement

    /**
     * Measure one fixed-speed point on a throwaway copy of the whole engine.
     *
     * @return {@code [net torque, predicted ripple]} after the settling ticks
     */
    private static double[] measure(EngineSimulation engine, double rpm, boolean asNew) {
        // Live sources map to their copies so attached parts can be rebound to the clone.
        Map<Breather, Breather> copyOf = new IdentityHashMap<>();
        List<CylinderModel> copies = new ArrayList<>();
        boolean ported = false;
        // Cylinders sharing a camshaft share one copied camshaft.
        Map<Camshaft, Camshaft> camshafts = new IdentityHashMap<>();
        for (CylinderModel cylinder : engine.cylinders()) {
            Camshaft original = cylinder.camshaft();
            Camshaft camshaft = original == null ? null
                    : camshafts.computeIfAbsent(original, ignored -> new Camshaft());
            CylinderModel copy = cylinder.copyOnto(camshaft);
            // Identity keys keep distinct but equal cylinders as separate entries. Later
            // copyOnto(copyOf) calls rebind through this map.
            copyOf.put(cylinder, copy);
            // Every point is measured at full rack.
            copy.rack = 1.0;
            if (asNew) copy.wear = cylinder.wear.asNew();
            // Installed extras run unlimited when powered, or always when rated as new.
            copy.ignition = (cylinder.ignition.installed()
                    && (asNew || cylinder.ignition.powered()))
                    ? IgnitionSource.UNLIMITED : IgnitionSource.NONE;
            copy.assist = (cylinder.assist.installed()
                    && (asNew || cylinder.assist.powered()))
                    ? InjectorAssist.UNLIMITED : InjectorAssist.NONE;
            copy.coil = (cylinder.coil.installed()
                    && (asNew || cylinder.coil.powered()))
                    ? IgnitionCoil.UNLIMITED : IgnitionCoil.NONE;
            FuelSpec fuel = cylinder.fuelSupply.fuel();
            // Main fuel is unlimited only for a timed cylinder, while a pilot fuel is always
            // unlimited.
            copy.fuelSupply = fuel != null && cylinder.isTimed()
                    ? unlimited(fuel) : FuelSupply.NONE;
            FuelSpec pilot = cylinder.pilotSupply.fuel();
            copy.pilotSupply = pilot != null ? unlimited(pilot) : FuelSupply.NONE;
            // One ported cylinder adds a third cycle to every point.
            ported |= cylinder.ported();
            copies.add(copy);
        }
        EngineSimulation dyno = new EngineSimulation(copies, engine.baseInertia(),
                engine.baseFriction(), engine.baseViscousFriction());
        // Must run before the turbo, supercharger, intercooler and nitrous copies, which look up
        // attached breathers in copyOf.
        addRatedSources(engine, dyno, copyOf);
        // A live rating uses the engine's current air; an as-new rating keeps the defaults.
        if (!asNew) dyno.setAmbientDensity(engine.ambientDensity());
        if (!asNew) dyno.setAirTemperature(engine.airTemperature());
        dyno.setIsolatedMass(engine.isolatedInertia(), engine.isolationResonanceRpm());
        for (Turbocharger turbo : engine.turbos()) {
            Turbocharger copy = turbo.copyOnto(copyOf);
            // As-new copies start fully spooled; live copies keep their current spool.
            if (asNew) copy.output = 1.0;
            dyno.addTurbo(copy);
        }
        for (Supercharger blower : engine.superchargers()) {
            dyno.addSupercharger(blower.copyOnto(copyOf));
        }
        for (Intercooler cooler : engine.intercoolers()) {
            dyno.addIntercooler(cooler.copyOnto(copyOf));
        }
        if (engine.ratingWithNitrous()) {
            for (Nitrous gas : engine.nitrous()) {
                dyno.addNitrous(gas.copyOnto(copyOf, Nitrous.Feed.UNLIMITED));
            }
        }
        // A live rating inherits the engine's oil state; an as-new rating keeps fresh oil.
        if (!asNew) {
            dyno.lubrication().setFilm(engine.lubrication().film());
            dyno.lubrication().setDilution(engine.lubrication().dilution());
            dyno.lubrication().setCondition(engine.lubrication().condition());
        }
        dyno.thermal().setTemperature(asNew ? 0.7 : engine.thermal().temperature());
        dyno.setThermalLive(false);
        dyno.setWashesOil(false);
        dyno.trackSwing();
        // The copy starts at rest at crank angle 0, and each cylinder's gas is reset to its own
        // piston angle there.
        dyno.restore(0.0, 0.0, engine.direction());
        for (CylinderModel copy : copies) copy.resetGas(copy.pistonAngle(0, engine.direction()));
        // Run two full 720° cycles (three when ported) at the target speed, plus the
        // turbo warm-up when the engine has a turbo.
        double omega = EngineSimulation.rpmToOmega(rpm);
        // Ticks cover the cycles at omega·0.05 of crank travel per tick. At 72° per tick, two
        // cycles are 1440/72 = 20, plus one = 21.
        int ticks = (int) Math.ceil((2 + (ported ? 1 : 0)) * 720.0
                / Math.toDegrees(omega * EngineSimulation.TICK)) + 1;
        // The turbo warm-up ticks are added on top of the cycle count.
        if (!engine.turbos().isEmpty()) ticks += TURBO_WARMUP_TICKS;
        for (int t = 0; t < ticks; t++) dyno.tickDriven(omega, engine.direction());
        return new double[]{dyno.netTorque(), dyno.predictedRipple()};
    }

    /**
     * Adds rating copies of the engine's non-cylinder sources. Attached breathers are
     * added as attached sources and mapped to their copies; a source whose copy fails
     * is logged and left out.
     */
    private static void addRatedSources(EngineSimulation engine, EngineSimulation dyno,
                                        Map<Breather, Breather> copyOf) {
        List<TorqueSource> sources = engine.sources();
        // Assumes the source list starts with the cylinders, so only the entries after them are
        // rated here.
        for (int i = engine.cylinders().size(); i < sources.size(); i++) {
            TorqueSource live = sources.get(i), copy;
            try {
                copy = live.ratingCopy();
            } catch (RuntimeException malformed) {
                System.getLogger(Dynamometer.class.getName()).log(System.Logger.Level.WARNING,
                        "A source's ratingCopy failed, so it is not rated", malformed);
                continue;
            }
            // A null copy, or the live source handed back, is not rated.
            if (copy != null && copy != live) {
                // Only an attached breather is re-attached and mapped, so parts copied later bind
                // to its copy.
                if (live instanceof Breather pair
                        && copy instanceof Breather pairCopy
                        && engine.isAttached(pair)) {
                    dyno.addAttachedSource(pairCopy);
                    copyOf.put(pair, pairCopy);
                } else dyno.addSource(copy);
            }
        }
    }

    /** A fuel supply that always delivers the full request. */
    private static FuelSupply unlimited(FuelSpec fuel) {
        return new FuelSupply() {
            // Grants exactly the amount asked, so fuel never limits a rated point.
            @Override public double draw(double mb) { return mb; }
            @Override @Nullable public FuelSpec fuel() { return fuel; }
        };
    }

}
