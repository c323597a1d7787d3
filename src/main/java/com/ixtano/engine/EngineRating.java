package com.ixtano.engine;

import com.ixtano.config.CEConfig;
import com.ixtano.engine.sim.Dynamometer;
import com.ixtano.engine.sim.Roughness;
import com.ixtano.engine.sim.TorqueSource;
import com.ixtano.engine.sim.Torsion;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The engine's torque rating: a dyno measurement run over the following ticks
 * whose curve is kept once measured. Uses {@link RatingKey} to decide what is
 * being measured and runs the {@link AsNewRating} alongside.
 */
final class EngineRating {

    private final EngineController engine;
    final AsNewRating asNew;

    EngineRating(EngineController engine) {
        this.engine = engine;
        this.asNew = new AsNewRating(engine);
    }

    /** Minimum ticks between publishing significant capacity changes. */
    static final int CAPACITY_INTERVAL = 5;
    /** Ticks after which a small capacity drift is published. */
    static final int SETTLE_INTERVAL = 40;
    /** Fraction of the measured torque the network may carry. */
    static final double RATING_MARGIN = 0.9;

    /** Tick of the last dyno reading. */
    int dynoReadTick = -1000;
    /** Ticks since capacity was last published. */
    int ticksSinceCapacity = CAPACITY_INTERVAL;

    /** The measured torque and ripple per dyno speed. */
    double[] torqueCurve = new double[Dynamometer.SPEEDS.length];
    double[] rippleCurve = new double[Dynamometer.SPEEDS.length];
    /** The identity the curve above was measured against; the spare list is
     *  reused rather than reallocated when the key is rebuilt. */
    @Nullable List<Object> ratingKey;
    @Nullable List<Object> ratingSpare;
    /** The measurement in progress, or null when none is running. */
    Dynamometer.@org.jetbrains.annotations.Nullable Measurement rating;
    /** Whether {@link #rating} has finished at least once. */
    boolean rated;

    private static final double CARRY_HEADROOM = 2.0;

    /** State remembered from the previous tick, so releases can be detected. */
    private boolean wasBraking, wasHeld;

    /** Rebuilds the rating key from the simulation, sources and settings and
     *  starts a new measurement when it differs from the current one. */
    void updateRating() {
        List<Object> key = (ratingSpare != null) ? ratingSpare : new ArrayList<>();
        // The spare still holds an older key, so it must be emptied before rebuilding.
        key.clear();
        RatingKey.add(key, engine.sim);
        float limit = EngineController.engineLimit();
        addSourcesAndSettings(key, limit);
        // This runs on every call, including the early return below, so the as-new rating follows
        // settings even when the key is unchanged.
        asNew.update();
        // Equal keys keep the running measurement and curve; otherwise the two lists swap roles,
        // so the key and the spare never share one instance.
        if (key.equals(ratingKey)) { ratingSpare = key; return; }
        ratingSpare = ratingKey;
        ratingKey = key;
        // Once rated, the old curve stays displayed until this measurement finishes, because
        // partial results are copied only while unrated.
        rating = new Dynamometer.Measurement(engine.sim, limit);
    }

    /** Appends the non-cylinder sources and the settings that complete the
     *  rating identity. */
    void addSourcesAndSettings(List<Object> key, float limit) {
        List<TorqueSource> sources = engine.sim.sources();
        // Only sources past the cylinder count are appended. A source whose state throws is
        // reported and left out, so the key still builds.
        for (int i = engine.sim.cylinders().size(); i < sources.size(); i++) {
            try { key.add(sources.get(i).ratingState()); }
            catch (RuntimeException e) { EngineProviders.reportSourceFailure(engine.layout.primary(), e); }
        }
        // A change in the limit or the config revision starts a new measurement.
        key.add(limit);
        key.add(CEConfig.revision());
    }

    /** Spends one tick on the running measurement. */
    void continueRating() {
        asNew.continueRating(rating != null);
        if (rating == null) { return; }
        boolean done;
        done = rating.advance();
        // Partial results are shown only until the first measurement completes.
        if (done || !rated) { torqueCurve = rating.curve(); rippleCurve = rating.ripples(); }
        if (done) { rating = null; rated = true; }
    }

    /** Builds the displayed torque curve, scaled to network units. */
    public EngineController.Curve curve() {
        dynoReadTick = engine.ticks;
        float limit = EngineController.engineLimit();
        double speedScale = EngineController.speedScale();
        int n = Dynamometer.pointCount(limit);
        float[] xs = new float[n];
        float[] ys = new float[n];
        // Example: STRESS_PER_TORQUE 4, speedScale 2, full stiffness gives 4 / 2 * 0.9 = 1.8 per unit
        // torque.
        double nm = CEConfig.STRESS_PER_TORQUE.get() / speedScale * RATING_MARGIN
                * Torsion.stiffness(engine.flexLoss);
        for (int i = 0; i < n; i++) {
            xs[i] = (float) (Dynamometer.speed(i) * speedScale);
            // pointCount may exceed the measured curves; those points keep zero torque.
            if (i < torqueCurve.length && i < rippleCurve.length) {
                ys[i] = (float) (Math.max(0.0, torqueCurve[i]) * Roughness.smoothness(rippleCurve[i]) * nm);
            }
        }
        return new EngineController.Curve(xs, ys, (float) (engine.sim.meanRpm() * speedScale),
                (float) (ratedTorque() * CEConfig.STRESS_PER_TORQUE.get() / speedScale), rated && rating == null);
    }

    /** The rated torque at the current mean rpm, after the margin and flex
     *  derating; zero while stopped. */
    double ratedTorque() {
        return engine.sim.isStopped() ? 0.0 : Dynamometer.ratedTorque(torqueCurve, rippleCurve,
                engine.sim.meanRpm()) * RATING_MARGIN * Torsion.stiffness(engine.flexLoss);
    }

    void publishCapacity(double rated) { publishCapacity(rated, false, 0); }

    /**
     * Publishes the capacity to the network. Significant changes are throttled
     * to every {@link #CAPACITY_INTERVAL} ticks and small drifts to every
     * {@link #SETTLE_INTERVAL} ticks; drops to zero and releases are published
     * immediately. With no rated torque on a running, unbraked engine, a
     * capacity that carries the current load is published instead.
     */
    void publishCapacity(double rated, boolean captive, double drag) {
        boolean braking = engine.brakes.driven();
        double sidesLessWheels = braking ? 0.0 : ratedTorque() * rated;
        boolean held = sidesLessWheels == 0.0 && !braking && !engine.sim.isStopped();
        if (held) {
            double wheels = Math.abs(engine.primary.getTheoreticalSpeed());
            double sides = captive ? drag : engine.primary.networkStress() - engine.brakes.stress();
            // Example: sides 30, wheels 10 gives 2 * 30 / 10 = 6. A stalled wheel gives zero
            // rather than dividing by zero, and negative stress counts as zero.
            sidesLessWheels = wheels == 0.0 ? 0.0 : CARRY_HEADROOM * Math.max(0, sides) / wheels;
        }
        double target = sidesLessWheels;
        float old = engine.primary.publishedCapacity();
        ticksSinceCapacity++;
        boolean falling = target == 0.0 && old != 0.0F;
        // The threshold is 5% of the old value with a floor of 0.5. For example, old 20 needs a
        // change above 1.0.
        boolean major = Math.abs(target - old) > Math.max(0.5, old * 0.05);
        boolean minor = Math.abs(target - old) > 0.5 && ticksSinceCapacity >= SETTLE_INTERVAL;
        // Rising publishes at once after a brake release, or when a captive hold becomes a
        // non-captive hold.
        boolean rising = target > old && (!braking && wasBraking || held && !captive && wasHeld);
        wasBraking = braking;
        wasHeld = held && captive;
        if (falling || rising || major && ticksSinceCapacity >= CAPACITY_INTERVAL || minor) {
            engine.primary.publishCapacity((float) target);
            ticksSinceCapacity = 0;
        }
    }
}
