package com.ixtano.engine;

import com.ixtano.config.CEConfig;
import com.ixtano.engine.sim.Dynamometer;
import com.ixtano.engine.sim.PlateFigures;
import com.ixtano.engine.sim.Roughness;
import com.ixtano.engine.sim.Torsion;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/// A rating for one build, measured on the dynamometer.
///
/// The measurement only runs while the figures are being asked for, and is started again only when
/// the build, its sources or its settings change.
final class AsNewRating {
    private final EngineController engine;
    /// How many ticks after the last request the rating is still kept up to date.
    static final int ASKED_FOR = 200;
    /**
     * -201 sits just past ASKED_FOR below zero, so at tick 0 asked() is false (0 + 201 > 200)
     * until figures() is first called.
     */
    private int askedTick = -201;

    private @Nullable List<Object> key;

    private Dynamometer.@Nullable Measurement measuring;

    private double[] curve = {};
    private double[] ripples = {};

    private boolean measured;

    AsNewRating(EngineController engine) {
        this.engine = engine;
    }

    private boolean asked() {
        return engine.ticks - askedTick <= ASKED_FOR;
    }

    void update() {
        if (!asked()) return;
        List<Object> next = new ArrayList<>();
        RatingKey.addBuild(next, engine.sim);
        float maxRpm = EngineController.engineLimit();
        engine.ratings.addSourcesAndSettings(next, maxRpm);
        // An unchanged key keeps the running measurement or the finished curve, so a steady build
        // is measured only once.
        if (next.equals(key)) return;

        key = next;
        measured = false;
        measuring = new Dynamometer.Measurement(engine.sim, maxRpm, true);
    }

    /// Advance the running measurement by one step, if there is one and the rating is not busy.
    void continueRating(boolean ratingBusy) {
        if (measuring == null || ratingBusy) return;
        if (measuring.advance()) {
            curve = measuring.curve();
            ripples = measuring.ripples();
            measuring = null;
            measured = true;
        }
    }

    @Nullable PlateFigures figures() {
        boolean first = !asked();
        // The request is stored before update() so that update() sees itself as asked and does not
        // return early.
        askedTick = engine.ticks;
        // While nobody was asking, update() skipped its work, so the first request after a lapse
        // checks the key at once.
        if (first) update();
        // Stays null until a full measurement for the current key has finished.
        if (!measured || measuring != null) return null;
        double speedScale = EngineController.speedScale();
        double scale = CEConfig.STRESS_PER_TORQUE.get() / speedScale
                * 0.9 * Torsion.stiffness(engine.flexLoss);
        int points = Math.min(curve.length, Dynamometer.pointCount(EngineController.engineLimit()));
        float[] rpm = new float[points];
        float[] torque = new float[points];
        for (int i = 0; i < points; i++) {
            rpm[i] = (float) (Dynamometer.speed(i) * speedScale);
            // Negative torque from the curve counts as zero.
            torque[i] = (float) (Math.max(0, curve[i]) * Roughness.smoothness(ripples[i]) * scale);
        }
        return PlateFigures.of(rpm, torque);
    }
}
