/*
 * Drives EngineNoteSynth through EngineNoteDrive once a tick, with engine summaries built here,
 * and renders each tick's PCM straight after its drive so the render uses the state that drive
 * set. The rendered buffer is then measured: RMS for loudness, an autocorrelation of the envelope
 * for firing rate, and the trailing zeros for the tick where sound ends. Stall gestures are run
 * tick by tick and watched through dying() and resting(). The last test covers VoiceBudget's rules
 * for when an owner may start a voice.
 */
package com.ixtano.content;

import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.engine.EngineState;
import com.ixtano.engine.EngineSummary;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The engine note as a running engine drives it, heard from the rendered PCM. */
class EngineNoteSynthTest {
    /** Samples in one 50 ms tick at 32 kHz. */
    static final int TICK = 1_600;
    /** The envelope is averaged down to this many samples a second. */
    static final int ENV_RATE = 1_000;

    /**
     * A crankshaft entity with no level and a plain block state, enough to pass to the drive here.
     */
    static CrankshaftBlockEntity crank() {
        return new CrankshaftBlockEntity(null, BlockPos.ZERO,
                new Block(BlockBehaviour.Properties.of()).defaultBlockState());
    }

    /** An evenly firing engine's summary, as its controller reports it. */
    static EngineSummary summary(EngineState state, float rpm, int cylinders) {
        // Firings spread evenly over the 720 degrees of two turns. Four cylinders get 0, 180, 360
        // and 540.
        float[] angles = new float[cylinders];
        for (int i = 0; i < cylinders; i++) angles[i] = i * 720f / cylinders;
        return new EngineSummary(state, rpm, 10f, 4f, 1f, 0f, cylinders, cylinders, 1f, 1f, false, angles);
    }

    /** Drives the synth once a tick for {@code ticks} ticks, rendering each tick's samples after its drive. */
    static short[] run(EngineNoteSynth synth, EngineNoteDrive drive, CrankshaftBlockEntity crank,
                       EngineSummary summary, int ticks) {
        // Tick t fills samples t * TICK up to (t + 1) * TICK, so the drives and renders stay in
        // step.
        short[] pcm = new short[ticks * TICK];
        for (int t = 0; t < ticks; t++) {
            drive.drive(synth, crank, summary, Double.NaN, System.nanoTime());
            synth.render(pcm, t * TICK, TICK);
        }
        return pcm;
    }

    static double rms(short[] pcm, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) sum += pcm[i] * (double) pcm[i];
        // Math.max keeps an empty range from dividing by zero and gives 0 instead of NaN.
        return Math.sqrt(sum / Math.max(1, to - from));
    }

    /**
     * The pulse rate of the note in Hz: the rectified signal averaged into 1 ms steps and smoothed,
     * then the first autocorrelation peak reaching 80% of the highest between 25 ms and 1 s.
     */
    static double pulseRate(short[] pcm, int from) {
        // Each envelope point sums the absolute values of RATE / ENV_RATE samples, so one point
        // spans 1 ms and a lag counted in points is a lag in ms.
        int step = EngineNoteClock.RATE / ENV_RATE;
        int n = (pcm.length - from) / step;
        double[] env = new double[n];
        double mean = 0;
        for (int k = 0; k < n; k++) {
            for (int i = 0; i < step; i++) env[k] += Math.abs(pcm[from + k * step + i]);
            // The mean is taken before smoothing, and subtracting it later centres the envelope so
            // beats stand out above the steady level.
            mean += env[k] / n;
        }
        // A one-pole smoothing of 10 ms, run both ways, spreads each thump over its neighbours so a
        // firing a little early or late still lines up.
        double a = Math.exp(-1.0 / 10);
        // a is e^-0.1, about 0.905. Running the filter forward and then backward cancels its
        // delay, so the peaks do not shift later.
        for (int k = 1; k < n; k++) env[k] += a * (env[k - 1] - env[k]);
        for (int k = n - 2; k >= 0; k--) env[k] += a * (env[k + 1] - env[k]);
        for (int k = 0; k < n; k++) env[k] -= mean;
        // Lags of 25 to 1000 ms cover firing rates from 40 Hz down to 1 Hz.
        int lo = 25, hi = 1_000;
        double[] r = new double[hi + 2];
        double best = 0;
        // The range runs one step beyond each end so every candidate lag has both neighbours, for
        // the peak test and for the parabola.
        for (int lag = lo - 1; lag <= hi + 1; lag++) {
            for (int k = 0; k + lag < n; k++) r[lag] += env[k] * env[k + lag];
            // Dividing by the number of overlapping terms keeps long lags from scoring lower just
            // because they sum fewer products.
            r[lag] /= n - lag;
            if (lag >= lo && lag <= hi) best = Math.max(best, r[lag]);
        }
        for (int lag = lo; lag <= hi; lag++) {
            // Taking the first local peak at 80% of the best picks the period itself rather than a
            // multiple of it, which can score as high.
            if (r[lag] >= 0.8 * best && r[lag] >= r[lag - 1] && r[lag] >= r[lag + 1]) {
                // A parabola through the peak and its neighbours places it between steps.
                double shift = 0.5 * (r[lag - 1] - r[lag + 1]) / (r[lag - 1] - 2 * r[lag] + r[lag + 1]);
                // A peak at lag 300 with zero shift gives 1000 / 300 = 3.33 Hz, the firing rate of
                // four cylinders at 100 rpm.
                return ENV_RATE / (lag + shift);
            }
        }
        // NaN when no lag qualifies. Every comparison against it then fails, and so do the
        // callers' assertions.
        return Double.NaN;
    }

    /** Firing rate heard from an engine of {@code cylinders} running at {@code rpm}, after a second to settle. */
    static double heardRate(float rpm, int cylinders) {
        EngineNoteSynth synth = new EngineNoteSynth(7);
        // 80 ticks is four seconds. The first 20 ticks are left out of both measures as the
        // settling second.
        short[] pcm = run(synth, new EngineNoteDrive(), crank(), summary(EngineState.RUNNING, rpm, cylinders), 80);
        double loud = rms(pcm, 20 * TICK, pcm.length);
        double rate = pulseRate(pcm, 20 * TICK);
        // Each cylinder fires once every two turns, so firings per second are cylinders × rpm /
        // 120. For 4 cylinders at 100 rpm that is 3.33 Hz.
        System.out.printf("%d cylinders at %.0f rpm: rms %.0f, pulse rate %.2f Hz (firings %.2f Hz)%n",
                cylinders, rpm, loud, rate, cylinders * rpm / 120.0);
        assertTrue(loud > 300, "a running engine is heard: rms " + loud);
        return rate;
    }

    @Test
    void firingRateFollowsRpmAndCylinders() {
        double slow = heardRate(100f, 4);
        double fast = heardRate(200f, 4);
        double eight = heardRate(100f, 8);
        // The ratios are checked rather than absolute rates, within 0.15 of 2.
        assertEquals(2.0, fast / slow, 0.15, "double the rpm, double the firings: " + slow + " -> " + fast);
        assertEquals(2.0, eight / slow, 0.15, "eight cylinders fire twice as often as four: " + slow + " -> " + eight);
        assertEquals(4 * 100 / 120.0, slow, 0.4, "four cylinders at 100 rpm fire 3.3 times a second");
    }

    /** Ticks until a whole tick renders silent and stays so to the end; -1 if it never does. */
    static int silentAfter(short[] pcm) {
        // The scan steps back over trailing zero samples, and the tick after the one holding the
        // last sound is returned. If the last non-zero sample is 1599, that is tick 1. If it lies
        // in the final tick, tick * TICK equals the length and the result is -1.
        int last = pcm.length - 1;
        while (last >= 0 && pcm[last] == 0) last--;
        int tick = last / TICK + 1;
        return tick * TICK < pcm.length ? tick : -1;
    }

    @Test
    void stallsRestAndStoppedEnginesDrainToSilence() {
        for (EngineNoteGesture.Kind kind : EngineNoteGesture.Kind.values()) {
            // A kind rests exactly when it dies, and the rest is asked for at 200 rpm.
            assertEquals(kind.dies(), EngineNoteGesture.restTicks(kind, 200f) > 0, kind + " rests only if it dies");
        }
        // A synth that has only been constructed has heard no speed, and perform returns a
        // negative value for the stall.
        assertTrue(new EngineNoteSynth(1).perform(EngineNoteGesture.Kind.STALL) < 0, "a note never heard turning cannot stall");

        // A stall runs down from the speed it was heard at, comes to rest as its rest ticks say, ends, then is silent.
        CrankshaftBlockEntity crank = crank();
        EngineNoteSynth synth = new EngineNoteSynth(3);
        EngineNoteDrive drive = new EngineNoteDrive();
        // Twenty ticks at 200 rpm give the synth a heard speed for the stall to start from.
        run(synth, drive, crank, summary(EngineState.RUNNING, 200f, 4), 20);
        float from = synth.perform(EngineNoteGesture.Kind.STALL);
        assertEquals(200f, from, 2f, "the stall starts from the heard speed");
        int rest = EngineNoteGesture.restTicks(EngineNoteGesture.Kind.STALL, from);
        EngineSummary stalled = summary(EngineState.STALLED, 0f, 4);
        int restedAt = -1, endedAt = -1;
        // rest + 60 ticks gives the gesture slack to end. The loop stops at the first tick where
        // the synth is neither dying nor resting.
        for (int t = 1; t <= rest + 60 && endedAt < 0; t++) {
            // This is checked before each tick, so the gesture must still be playing on every tick
            // up to the one where it ends.
            assertTrue(synth.dying() || synth.resting(), "the gesture plays on at tick " + t);
            run(synth, drive, crank, stalled, 1);
            if (restedAt < 0 && synth.resting()) restedAt = t;
            if (!synth.dying() && !synth.resting()) endedAt = t;
        }
        short[] after = run(synth, drive, crank, stalled, 40);
        int quiet = silentAfter(after);
        System.out.printf("stall from %.0f rpm: resting at tick %d, over at %d (rest ticks %d), silent %d ticks later%n",
                from, restedAt, endedAt, rest, quiet);
        // The run-down is the rest ticks minus the rest itself in ticks, REST_SECONDS at 20 ticks
        // a second. Resting may begin up to two ticks early, and no later than rest.
        int rundown = rest - (int) (EngineNoteGesture.REST_SECONDS * 20);
        assertTrue(restedAt >= rundown - 2 && restedAt <= rest, "comes to rest after its run-down: " + restedAt);
        assertTrue(endedAt > restedAt, "the rest ends: " + endedAt);
        assertTrue(quiet >= 0 && quiet <= 40, "silent after the rest: " + quiet);

        // An engine that stops without a gesture, or whose crank is gone, drains within two seconds.
        for (EngineSummary stop : new EngineSummary[]{stalled, EngineSummary.EMPTY, null}) {
            EngineNoteSynth note = new EngineNoteSynth(5);
            EngineNoteDrive driving = new EngineNoteDrive();
            // A new synth and drive each round keep one stop from affecting the next; only the
            // crank entity is shared.
            run(note, driving, crank, summary(EngineState.RUNNING, 150f, 6), 20);
            short[] pcm = run(note, driving, crank, stop, 60);
            int drained = silentAfter(pcm);
            System.out.printf("%s: silent after %d ticks%n", stop == null ? "no summary" : stop == EngineSummary.EMPTY ? "empty summary" : "stalled summary", drained);
            // A result of -1, meaning the final tick still sounded, fails the lower bound.
            assertTrue(drained >= 1 && drained <= 40, "a stopped engine drains to silence: " + drained);
        }
    }

    @Test
    void voiceBudgetLimitsWhoMayStart() {
        // A budget of 3. The third argument of tryStart is compared against it, so 3 refuses a
        // start and 2 allows one.
        VoiceBudget budget = new VoiceBudget(3);
        Object a = new Object(), b = new Object();
        assertFalse(budget.tryStart(a, 0, 3), "no start with every voice alive");
        assertTrue(budget.tryStart(a, 0, 2));
        // Finishing at tick 10 starts a's rest, which lasts REST_TICKS from there.
        budget.finished(a, 10);
        assertFalse(budget.tryStart(a, 10 + VoiceBudget.REST_TICKS - 1, 0), "a finished owner rests");
        assertTrue(budget.tryStart(a, 10 + VoiceBudget.REST_TICKS, 0));

        long window = 1_000;
        // STARTS_PER_WINDOW fresh owners use up every start of the window opened at tick 1000. b
        // then has to wait WINDOW_TICKS from that tick.
        for (int i = 0; i < VoiceBudget.STARTS_PER_WINDOW; i++) assertTrue(budget.tryStart(new Object(), window, 0));
        assertFalse(budget.tryStart(b, window + VoiceBudget.WINDOW_TICKS - 1, 0), "starts are throttled per window");
        assertTrue(budget.tryStart(b, window + VoiceBudget.WINDOW_TICKS, 0));

        // A voice lost after sounding its full rest may start again at once; one lost sooner rests.
        budget.lost(a, 2_000, VoiceBudget.REST_TICKS, true);
        budget.lost(b, 2_000, VoiceBudget.REST_TICKS - 1, true);
        assertTrue(budget.tryStart(a, 2_001, 0));
        // At tick 2001 a has already sat out its rest and starts. b sounded one tick short of
        // REST_TICKS and is still resting.
        assertFalse(budget.tryStart(b, 2_001, 0));
    }
}
