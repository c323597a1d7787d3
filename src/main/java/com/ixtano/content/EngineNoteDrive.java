/*
 * Each tick, drive turns the engine's summary into synth parameters through EngineNoteSound.params
 * and leads the rpm with a NoteLookahead by the queue delay. It then passes the summary's muffling
 * and the parameters to the synth, and hands any fresh crank phase to lock. The lookahead is the
 * only state, kept across ticks by each instance.
 */
package com.ixtano.content;

import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.engine.EngineSummary;

/**
 * The one path by which a running engine reaches its note: each tick the engine's summary becomes
 * the synth's parameters, with the speed led a little ahead of the ticks, and a fresh phase report
 * places the synth's cycle.
 */
final class EngineNoteDrive {
    /**
     * How far ahead the speed is led, in seconds: about the queue of samples in front of what the
     * synth renders now, so a speed change is heard when it is seen.
     */
    private static final double AHEAD = EngineNoteClock.QUEUED_SAMPLES / (double) EngineNoteClock.RATE;
    /** The most the lead may move the speed, as a share of it, plus a few rpm for a standing start. */
    private static final float MOST_SHARE = 0.2f;
    /**
     * AHEAD is 4800 / 32000 = 0.15 s. At 1000 rpm, the lead may move the speed by at most 0.2 ×
     * 1000 + 8 = 208 rpm.
     */
    private static final float MOST_RPM = 8f;

    private final NoteLookahead lookahead = new NoteLookahead();

    /**
     * Drives the synth for one tick.
     *
     * @param phaseDegrees the cycle phase the crank last reported, or NaN when there is none new
     * @param nanos        when that phase was reported, in {@link System#nanoTime} terms
     */
    void drive(EngineNoteSynth synth, CrankshaftBlockEntity crank, EngineSummary summary,
               double phaseDegrees, long nanos) {
        // A missing summary or a removed crank silences the synth and skips the lookahead,
        // muffling and phase updates for this tick.
        if (summary == null || crank.isRemoved()) {
            synth.set(EngineNoteSynth.Params.SILENT);
            return;
        }
        EngineNoteSynth.Params params = EngineNoteSound.params(summary);
        float rpm = lookahead.ahead(params.rpm(), System.nanoTime(), AHEAD,
                MOST_SHARE * params.rpm() + MOST_RPM);
        // Outlets without a muffling of their own take the engine's.
        synth.setMuffling(summary.muffling());
        // A copy is built only when the lead changed the speed; every other field is carried over,
        // and a led speed below zero becomes 0.
        synth.set(rpm == params.rpm() ? params : new EngineNoteSynth.Params(Math.max(0f, rpm),
                params.firingAngles(), params.firingShare(), params.load(), params.combustion(),
                params.size(), params.sharpness(), params.roughness(), params.voice()));
        // NaN means no new phase this tick, so the synth keeps its previous lock.
        if (!Double.isNaN(phaseDegrees)) synth.lock(phaseDegrees, nanos);
    }
}
