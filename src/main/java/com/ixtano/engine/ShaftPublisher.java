package com.ixtano.engine;

import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.engine.sim.EngineSimulation;
import com.simibubi.create.infrastructure.config.AllConfigs;

/**
 * Hands the engine's speed to the crankshaft's kinetic network. Starts, stops and direction changes
 * go out at once; other changes only when large enough and at most every {@link #INTERVAL} ticks.
 * While the engine has recently been moved the publisher is eager: it shows the sliding rpm and
 * uses a smaller deadband.
 */
final class ShaftPublisher {

    /** Ticks a steady speed holds before a change is published. */
    private static final int INTERVAL = 10;
    /** Relative change that is worth publishing. */
    private static final float DEADBAND = .04f;
    /** The same, while eager. */
    private static final float EAGER_DEADBAND = .01f;
    /** How many ticks the publisher stays eager after the engine was last moved. */
    private static final int EAGER_TICKS = 60;

    private final CrankshaftBlockEntity primary;
    private final EngineSimulation sim;

    /**
     * This starts at INTERVAL so the first ordinary change is not held back.
     */
    private int sinceSent = INTERVAL;
    private int eagerTicks;
    /** Whether the last speed handed over was published while eager. */
    private boolean ahead;

    ShaftPublisher(CrankshaftBlockEntity primary, EngineSimulation sim) {
        this.primary = primary;
        this.sim = sim;
    }

    /** Raises the eagerness while the engine has been moving and lets it decay to nothing at rest. */
    void throttle(boolean moving) {
        // Any movement refills the full 60 ticks; at rest they count down one per call.
        if (moving) eagerTicks = EAGER_TICKS;
        else if (eagerTicks > 0) eagerTicks--;
    }

    boolean eager() {
        return eagerTicks > 0;
    }

    /** The rpm shown this tick: the sliding rpm while eager, otherwise the mean. */
    double shownRpm() {
        return eager() ? sim.slidingRpm() : sim.meanRpm();
    }

    /**
     * Publishes the current speed to the shaft if it is worth saying now. Returns whether a speed
     * was published.
     */
    boolean publish(int ticks) {
        float maxSpeed = AllConfigs.server().kinetics.maxRotationSpeed.get();
        double scale = EngineController.speedScale();
        float target = 0;
        if (!sim.isStopped())
            target = sim.direction() * Math.min(maxSpeed, Math.max(1, Math.round(shownRpm() * scale)));
        float current = primary.getGeneratedSpeed();

        // This counts every call, including calls that publish nothing.
        sinceSent++;
        // The engine generates speed but the shaft has none and no source: retry the rotation
        // update once a second.
        if (target != 0 && current != 0 && primary.getSpeed() == 0 && !primary.hasSource() && ticks % 20 == 0)
            primary.updateGeneratedRotation();

        if (target == current) return false;
        boolean eager = eager();
        // A start, a stop or a direction change always goes out.
        boolean startStopOrReversal = target == 0 || current == 0 || Math.signum(target) != Math.signum(current);
        // The deadband is relative but never under 1. At current 100 a change must be 4, or 1
        // while eager.
        boolean heard = Math.abs(target - current) >= Math.max(1, Math.abs(current) * (eager ? EAGER_DEADBAND : DEADBAND));
        if (!startStopOrReversal && (!heard || sinceSent < INTERVAL)) return false;
        // After an eager publication, a quiet one is held back while it moves the other way from the
        // sliding rpm.
        if (!startStopOrReversal && !eager && ahead && Math.signum(Math.abs(target) - Math.abs(current)) != Math.signum(sim.slidingRpm() * scale - Math.abs(current)))
            return false;
        // While the network has a source, never publish against its direction or faster than it.
        float generated = primary.getTheoreticalSpeed();
        // A source with zero speed gives no limit.
        if (primary.hasSource() && generated != 0 && target != 0
                && (Math.signum(target) != Math.signum(generated) || Math.abs(target) > Math.abs(generated)))
            return false;
        // Ordinary changes wait while the shaft's flicker budget is busy.
        if (!startStopOrReversal && FlickerBudget.busy(primary)) return false;
        // ahead is recorded only when a speed is actually published.
        ahead = eager;
        primary.publishSpeed(target);
        sinceSent = 0;
        return true;
    }
}
