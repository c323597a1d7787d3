/*
 * Turns engine parameters into exhaust-note samples, one float at a time. The game thread
 * publishes targets through volatile fields and an atomic gesture reference, and the audio thread
 * pulls them in. Every sixteenth sample, control() reads the newest prepared parameters and any
 * gesture, glides speed, burning and load toward them, and retunes every piece; adopt() rebuilds
 * outlet shares, pipe tuning and live firings when a new preparation arrives. Between control
 * steps, advance() moves the crank angle and fires each angle it crosses, and fire() strikes at
 * once or queues the firing for a few samples. Phase reports are applied at block starts by
 * snapping the cycle or stretching its steps, and a 12 Hz high-pass plus a peak follower end the
 * sample path and let the note put itself to sleep.
 */
package com.ixtano.content;

import com.ixtano.engine.EngineSound;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One engine's exhaust note, synthesised at 32 kHz from the engine's firing angles.
 *
 * <p>The crank's place in its 720-degree cycle advances with the heard rpm, and each cylinder fires
 * as the cycle passes its angle. A firing strikes a body grain into its outlet's pipe, a crack into
 * the raps, and a push into the undertone, the slam, the boom, the flow and the brakes. Each sample
 * the pipes ring, then the exhaust system, the body, the undertone, the boom and the slam shape the
 * note; it is split between the open and the muffled exit, the bed is laid under it, standing
 * whistles are tamed, and the pops and spits are added on top.
 *
 * <p>The game thread calls {@link #set}, {@link #setDistance}, {@link #setDoppler},
 * {@link #perform}, {@link #bang} and {@link #endGesture}; they only publish. The audio thread
 * calls {@link #next}, {@link #render}, {@link #applyLock} and {@link #joinRunningStream}, and owns
 * everything else.
 */
final class EngineNoteSynth {
    /**
     * Every per-second figure here becomes per-sample by dividing by this rate, so control steps,
     * firing delays and the phase aim all scale with it.
     */
    private static final int RATE = EngineNoteClock.RATE;
    /** Samples between control steps, where followers glide and pieces are retuned. */
    private static final int CONTROL = 16;
    /** Degrees in one four-stroke cycle, and in one turn of the crank. */
    private static final double CYCLE = 720.0;
    private static final double TURN = 360.0;
    /** Full scale of a rendered sample, as in the mixes. */
    private static final float FULL = 30_000f;

    /** The pipe note at middle size and middle pipe length, in Hz. */
    private static final double PIPE_HZ = 86.0;
    /** The speed at which a firing counts in full. */
    private static final float FULL_RPM = 256f;

    // How loud each part of a firing is struck.
    /** Body grain into the pipe, per unit of firing strength. */
    private static final float BODY = 60f;
    /** Crack grain into the raps, per unit of firing strength, at middling sharpness. */
    private static final float CRACK = 40f;
    /** Gas a cylinder pushes out even unfired, at full speed, as a share of a firing. */
    private static final float PUMP = 0.12f;
    /** Undertone pressure per unit of firing strength. */
    private static final float UNDER = 0.6f;
    /** Boom strike per firing at slow firing rates. */
    private static final float BOOM_FIRING = 0.35f;
    /** Compression-brake release per unit of brake at full speed. */
    private static final float RELEASE = 0.8f;

    // How loud each part is heard.
    /** Pipe, raps, brakes and undertone into the note. */
    private static final float SCALE = 0.07f;
    /** Gas flow noise into the pipes. */
    private static final float FLOW = 40f;
    /** The boom into the note. */
    private static final float BOOM = 0.6f;

    /** How far rough running makes firings fail. */
    private static final float ROUGH_MISFIRE = 0.15f;
    /** The most a firing is held back by imprecise timing, as a share of the gap between firings. */
    private static final float JITTER = 0.08f;

    /** Time constants of the followers, in seconds. */
    private static final double RPM_SECONDS = 0.08;
    private static final double BURN_SECONDS = 0.05;
    /**
     * At 32 kHz, 16/(0.08·32000) gives 1 − e^−0.00625 ≈ 0.0062 of the gap closed each control
     * step, so about 63% of a speed change is taken up in 0.08 s, which is 160 steps.
     */
    private static final float RPM_FOLLOW = follow(RPM_SECONDS);
    /**
     * The same form for burning and load: 16/(0.05·32000) = 0.01, so each step closes about 1% of
     * the gap.
     */
    private static final float BURN_FOLLOW = follow(BURN_SECONDS);

    /** A phase report older than this is not applied. */
    private static final double STALE_SECONDS = 0.5;
    /** A phase error beyond this jumps straight to the report instead of pulling toward it. */
    private static final double SNAP_DEGREES = 180.0;
    /** The most the cycle is sped up or held back while it pulls toward a report. */
    private static final double PULL = 0.08;

    /** Samples rendered and dropped when joining a running stream, so it comes in warm. */
    private static final int WARM_SAMPLES = 4_800;
    /** The pole of the high-pass that keeps the repeated pushes from leaving an offset: 12 Hz. */
    private static final float UNSHIFT = (float) Math.exp(-2.0 * Math.PI * 12.0 / RATE);
    /** Below this the output counts as silent, for going to sleep. */
    private static final float QUIET = 1e-4f;
    /** Firings waiting for their delay; more than this fire at once. */
    private static final int WAITING = 32;

    /**
     * Picks between the compression and spark body grains in strike() and tells the raps which
     * ignition to sound.
     */
    enum Ignition { SPARK, COMPRESSION }

    /**
     * How an engine is built to sound.
     *
     * @param outlet     the outlet of each firing, 0 to 3, indexed like the firing angles
     * @param pipeLength pipe length per outlet, 0 to 1
     * @param precision  how exactly the firings keep time, 0 to 1
     * @param enclosure  how far the engine is cased in, 0 to 1
     * @param muffle     muffling per outlet, 0 to 1; empty to use the engine's shared muffling
     * @param brake      compression-brake strength, 0 to 1
     * @param choke      exhaust-brake blade per outlet, 0 to 1; empty when none closes
     */
    record Voice(int[] outlet, float[] pipeLength, Ignition ignition, float precision, float enclosure,
                 float[] muffle, boolean rotary, float brake, float[] choke) {
        /** The plain voice: one outlet, a middling pipe, spark ignition, nothing else. */
        static final Voice PLAIN = new Voice(new int[0], new float[0], Ignition.SPARK, 1f, 0f,
                new float[0], false, 0f, new float[0]);

        /** The voice an engine's sound asks for; null gives the plain voice. */
        static Voice of(EngineSound sound) {
            // The shared PLAIN instance has only empty arrays, so outlets() gives 1 and pipe()
            // gives 0.5 for it.
            if (sound == null) return PLAIN;
            return new Voice(sound.outlets(), sound.pipes(),
                    sound.compression() ? Ignition.COMPRESSION : Ignition.SPARK,
                    sound.precision(), sound.enclosure(), sound.muffles(), sound.rotary(),
                    sound.brake(), sound.chokes());
        }

        /** How many outlets the firings use: one past the highest, and never fewer than one. */
        int outlets() {
            // Example: outlets 0, 2, 1, 2 leave most at 2 and give 3 outlets; a null or empty
            // array leaves most at 0 and gives one.
            int most = 0;
            if (outlet != null) {
                for (int o : outlet) most = Math.max(most, o);
            }
            return most + 1;
        }

        /** The pipe length of an outlet; 0.5 where none is given. */
        float pipe(int at) {
            // A null or short array, or an out-of-range outlet, falls back to the middle length
            // instead of throwing.
            return pipeLength != null && at >= 0 && at < pipeLength.length ? pipeLength[at] : 0.5f;
        }
    }

    /**
     * What the note follows.
     *
     * @param rpm          crank speed
     * @param firingAngles cycle degrees of each firing, ascending, each in 0 to 720
     * @param firingShare  share of the cylinders that fire, 0 to 1
     * @param load         share of its power the load takes, 0 to 1.3
     * @param combustion   how much the firings burn, 0 to 1
     * @param size         1 for one cylinder down to 0 for the biggest engines
     * @param sharpness    the note's edge, 0 to 1
     * @param roughness    how unevenly it runs, 0 to 1
     */
    record Params(float rpm, float[] firingAngles, float firingShare, float load, float combustion,
                  float size, float sharpness, float roughness, Voice voice) {
        /** Nothing turning and nothing burning. */
        static final Params SILENT = new Params(0f, new float[0], 1f, 0f, 0f, 0.5f, 0f, 0f, Voice.PLAIN);

        /** A plain voice sized by its firing count, smooth, with an edge that rises with load. */
        Params(float rpm, float[] firingAngles, float firingShare, float load, float combustion) {
            // The size comes from the firing count, a null angle array counting as none. At load
            // 0.5 the edge is 0.3 + 0.175 = 0.475; loads above 1 are clamped, so the edge tops out
            // at 0.65.
            this(rpm, firingAngles, firingShare, load, combustion,
                    EngineNoteVoicing.size(firingAngles == null ? 0 : firingAngles.length),
                    // The same edge an engine without boost gets: 0.3, plus 0.35 at full load.
                    0.3f + 0.35f * Math.clamp(load, 0f, 1f), 0f, Voice.PLAIN);
        }
    }

    /** A phase report: where the cycle was, and when. */
    private record Lock(double cycle, long at) {}

    /** A gesture being played; {@code resting} once a stall has run down. */
    private record Gesture(EngineNoteGesture.Kind kind, float from, boolean resting) {}

    // ---- published by the game thread ----
    private volatile NotePrepared wanted;
    /**
     * Replaced whole by lock(); applyLock() compares it by identity with the last report applied,
     * so each report is used only once.
     */
    private volatile Lock asked;
    /**
     * Never zero or negative: it divides the rate when the queue's play-out time is worked out.
     */
    private volatile float doppler = 1f;
    /**
     * Subtracted from the queue's play-out time when a phase report is aimed.
     */
    private volatile double lag;
    /** The speed of the last set that was burning, for a stall asked after the note went quiet. */
    private volatile float lastBurning;
    /**
     * The audio thread clears or replaces this with compareAndSet, so a gesture asked for while
     * another finishes is not overwritten.
     */
    private final AtomicReference<Gesture> gesture = new AtomicReference<>();
    /** Carries the wanted distance and shared muffling in its own volatile fields. */
    private final NoteListening listening = new NoteListening();

    // ---- published by the audio thread ----
    /** The speed the note was last rendered at. */
    private volatile float heard;

    // ---- the audio thread's own ----
    private final EngineGrains grains = EngineGrains.bank();
    private final NoteRaps raps = new NoteRaps();
    private final NoteUndertone undertone = new NoteUndertone();
    private final NoteSystem system;
    private final NoteBody body = new NoteBody();
    private final NoteExit exit = new NoteExit();
    private final NoteBed bed = new NoteBed();
    private final NoteSlam slam = new NoteSlam();
    private final NoteBrakes brakes = new NoteBrakes();
    private final NoteDense dense = new NoteDense();
    private final NoteBoom boom = new NoteBoom();
    private final NoteFlow flow = new NoteFlow();
    private final NoteOpening opening = new NoteOpening();
    private final NoteWander wander;
    private final NoteBangs bangs = new NoteBangs();
    /**
     * One pipe and one grain bus per outlet 0 to 3; those at or past ringing are skipped once they
     * fall silent.
     */
    private final ExhaustPipe[] pipes = new ExhaustPipe[4];
    /** The body grains on their way into each pipe. */
    private final GrainBus[] pulses = new GrainBus[4];
    /**
     * NaN until the first adopt(), so the first comparison there always retunes every pipe.
     */
    private final double[] tunedNote = new double[4];
    /**
     * Fixes which firings stay dead in liveFirings(), and seeds the noise and the wander.
     */
    private final int seed;

    /**
     * Lags wanted until the next control step adopts it.
     */
    private NotePrepared prepared;
    /**
     * Recomputed at every control step from the prepared timbre and the firing rate.
     */
    private NoteTimbre timbre;
    /**
     * Compared by identity with the published gesture to spot a new or ended one.
     */
    private Gesture playing;
    /**
     * Advanced by CONTROL at each control step, so it counts in steps of 16.
     */
    private int gestureSamples;
    /**
     * At least 1 ms, so the progress division in control() never divides by zero.
     */
    private float gestureRundown;

    /** Below zero until the first control step takes the wanted speed at once. */
    private float rpm = -1f;
    private float combustion;
    private float load;
    /** Firings a second at the heard speed. */
    private float firings;
    /**
     * rpm·6/RATE: at 1000 rpm and 32 kHz, 6000 degrees a second give 0.1875 degrees a sample.
     */
    private float degreesPerSample;
    /**
     * A firing lights only when unit() draws at least this.
     */
    private float misfire;
    /**
     * Firing strength multiplier, raised to 1 + 2·flare during a catch and 1 otherwise.
     */
    private float boost = 1f;
    private float ring = 1f;

    /**
     * Crank place in degrees, kept in 0 to 720 by advance() and wrap().
     */
    private double cycle;
    /**
     * Index of the next angle to pass; the scan in advance() relies on the angles being ascending.
     */
    private int nextFiring;
    /** Firings passed, as a running count whose whole part is dropped now and then. */
    private double firingTurns;
    /**
     * False until a report has placed the cycle, so the first report always snaps.
     */
    private boolean locked;
    private Lock applied;
    /** Degrees still to be taken up to meet the last phase report. */
    private double lockLeft;

    /** Which firings are live at the current firing share. */
    private boolean[] alive = new boolean[0];
    /**
     * -1 forces alive to be built on the first adopt().
     */
    private float aliveFor = -1f;
    /** Share of the firings on each outlet, and the muffling they add up to. */
    private final float[] outletShare = new float[4];
    /**
     * Weighted muffling of all outlets; the note goes to the muffled exit scaled by this and to
     * the open exit by openness, its complement.
     */
    private float muffling;
    private float openness = 1f;
    private float pipeHz = (float) PIPE_HZ;
    /**
     * Outlets in use, 1 to 4, set in adopt().
     */
    private int ringing = 1;
    private int sizeSet = 1;
    /**
     * Set in adopt() as round(sharpness·2), so 0, 1 or 2.
     */
    private int variant = 1;
    private boolean compression;
    private int take;

    /**
     * A small delay queue in parallel arrays, filled by fire() and drained by strikeWaiting();
     * only the first waitingCount slots are live.
     */
    private final int[] waitingOutlet = new int[WAITING];
    private final float[] waitingStrength = new float[WAITING];
    private final float[] waitingPump = new float[WAITING];
    private final int[] waitingLeft = new int[WAITING];
    private int waitingCount;

    /**
     * Starts at zero, so the first next() runs a control step before making any sound.
     */
    private int controlLeft;
    private boolean snapNext = true;
    private boolean asleep = true;
    /**
     * Peak of the output, falling by 0.999 a sample, checked against QUIET before sleeping.
     */
    private float tail;
    /**
     * Last input and output of the high-pass in next().
     */
    private float shiftIn;
    private float shiftOut;
    /**
     * Origin for heardAtNanos(): the block's start time and the samples made since.
     */
    private long blockNanos = System.nanoTime();
    private int blockSample;
    private int random;

    EngineNoteSynth(int seed) {
        this.seed = seed;
        this.system = new NoteSystem(seed | 1);
        this.wander = new NoteWander(seed);
        // Forcing the low bit keeps the xorshift state in white() from starting at zero, where it
        // would stay.
        this.random = seed * 0x2C1B3C6D | 1;
        for (int o = 0; o < pipes.length; o++) {
            pipes[o] = new ExhaustPipe();
            pulses[o] = new GrainBus();
            // NaN equals nothing, so adopt() always tunes each pipe the first time.
            tunedNote[o] = Double.NaN;
        }
    }

    /**
     * Turns a time constant into the share of the gap a one-pole follower closes per control step.
     */
    private static float follow(double seconds) {
        // The followers step once every CONTROL samples.
        return (float) (1.0 - Math.exp(-CONTROL / (seconds * RATE)));
    }

    // MARK: - Game thread

    /** Hands the note what to follow next; it is cleaned and prepared here, off the audio thread. */
    void set(Params params) {
        // A null params is treated as silence; cleaning and preparing happen on the caller's
        // thread, so the audio thread only takes a reference.
        Params clean = NoteInput.clean(params == null ? Params.SILENT : params);
        // Only a burning, turning set updates lastBurning, so a stall asked after the glide down
        // still has a speed to fall from.
        if (clean.combustion() >= 0.5f && clean.rpm() >= 1f) lastBurning = clean.rpm();
        // The previous preparation is passed along, and the new one is published in one volatile
        // write that control() reads.
        wanted = NotePrepared.of(clean, wanted);
    }

    /** Sets how far the listener is, in units of 32 blocks; it dulls the exit as it grows. */
    void setDistance(float distance) {
        // Only the wanted value is written; tuneControl() copies it straight across when the note
        // snaps.
        listening.wantedFar = NoteListening.share(distance);
    }

    /** Sets the engine's shared muffling, used by outlets without their own. */
    void setMuffling(float muffling) {
        listening.wantedMuffling = NoteListening.share(muffling);
    }

    /**
     * Sets the listener's Doppler pitch and the lag it has built up, in seconds, so phase reports
     * and bang cues are timed as heard.
     */
    void setDoppler(float pitch, double lag) {
        // A non-finite or non-positive pitch falls back to 1, keeping the divisions in applyLock()
        // and heardAtNanos() finite.
        doppler = Float.isFinite(pitch) && pitch > 0f ? pitch : 1f;
        this.lag = Double.isFinite(lag) ? lag : 0.0;
    }

    /** Reports that the cycle stood at {@code cycleDegrees} at {@code nanos}; non-finite is ignored. */
    void lock(double cycleDegrees, long nanos) {
        // The angle is wrapped into 0 to 720 first, so any number of whole cycles may be reported:
        // -30 becomes 690.
        if (Double.isFinite(cycleDegrees)) asked = new Lock(wrap(cycleDegrees), nanos);
    }

    /**
     * Plays a start or stall gesture. Returns the speed it starts from, or -1 when refused: a stall
     * needs a note that was heard turning.
     */
    float perform(EngineNoteGesture.Kind kind) {
        if (kind == null) return -1f;
        // The speed the audio thread last reached, read without locking.
        float from = heard;
        if (kind.dies()) {
            // The note may already have glided down when the stall is noticed; the last burning
            // speed stands in.
            if (!(from >= 1f)) from = lastBurning;
            // Written as !(x >= 1) so that NaN is refused too.
            if (!(from >= 1f)) return -1f;
        } else {
            // A start may come from standstill; a negative speed is never passed on.
            from = Math.max(0f, from);
        }
        // A new gesture cuts any rest rock still playing.
        bangs.dropRest();
        // The audio thread notices the new gesture by identity at its next control step.
        gesture.set(new Gesture(kind, from, false));
        return from;
    }

    /** Whether a stall is running down. */
    boolean dying() {
        Gesture now = gesture.get();
        return now != null && now.kind().dies() && !now.resting();
    }

    /** Whether a stall has run down and is rocking to rest. */
    boolean resting() {
        Gesture now = gesture.get();
        return now != null && now.resting();
    }

    /** Ends any gesture, so the note follows the engine again. */
    void endGesture() {
        gesture.set(null);
        bangs.dropRest();
    }

    /** Asks for a pop or spit on the next firing; the cue says when it was heard, null if refused. */
    NoteCue bang(NoteBangs.Kind kind, float strength, float pitch) {
        return bangs.ask(kind, strength, pitch);
    }

    // MARK: - Audio thread

    /**
     * Marks the start of a block rendered at {@code nanos} and applies the newest phase report, if
     * one came since the last block.
     */
    void applyLock(long nanos) {
        // Setting the block origin here lets bang cues in this block be timed from its start.
        blockNanos = nanos;
        blockSample = 0;
        Lock lock = asked;
        // A repeat of the report already applied returns early.
        if (lock == null || lock == applied) return;
        applied = lock;
        NotePrepared now = prepared;
        // With no angles or a crank below 1 rpm there is nothing to place, but the report still
        // counts as applied.
        if (now == null || now.params().firingAngles().length == 0 || rpm < 1f) return;
        // ahead is the report's age; one dated in the future or older than half a second is
        // dropped.
        double ahead = (nanos - lock.at()) * 1e-9;
        if (ahead < 0 || ahead > STALE_SECONDS) return;
        // Aim where the engine will be when this block is heard: after the queue in front of it,
        // less the lag the listener's motion has built up.
        double heardAfter = EngineNoteClock.QUEUED_SAMPLES / (RATE * (double) doppler) - lag;
        // rpm·6 is degrees a second. Example: at 1200 rpm that is 7200; a report at 100 degrees,
        // 0.01 s old, with 0.02 s until heard, aims at 100 + 216 = 316.
        double target = wrap(lock.cycle() + rpm * 6.0 * (ahead + heardAfter));
        // The error is folded into the range above -360 and up to 360: a target of 10 with the
        // cycle at 700 gives -690, folded to +30.
        double error = target - cycle;
        if (error > TURN) error -= CYCLE;
        if (error <= -TURN) error += CYCLE;
        // The first report, or an error over half a turn, jumps the cycle and rescans for the next
        // firing, so firings in between are skipped; smaller errors are taken up by advance().
        if (!locked || Math.abs(error) > SNAP_DEGREES) {
            locked = true;
            lockLeft = 0;
            cycle = target;
            nextFiring = NoteFirings.firstAfter(now.params().firingAngles(), cycle);
        } else {
            // A newer report replaces any error still left rather than adding to it.
            lockLeft = error;
        }
    }

    /**
     * Joins a stream that is already playing: the followers take their targets at once and a short
     * stretch is rendered unheard, so the note comes in as though it had been running.
     */
    void joinRunningStream() {
        // The first control step then takes its targets and the listening values at once.
        snapNext = true;
        // 4800 samples is 0.15 s at 32 kHz; their output is thrown away.
        for (int i = 0; i < WARM_SAMPLES; i++) next();
        // The warm-up ran the cycle freely; the next report places it again.
        locked = false;
        // Bang timings then count from the next real block.
        blockSample = 0;
    }

    /** Renders {@code count} samples into {@code out} from {@code offset}. */
    void render(short[] out, int offset, int count) {
        // render() takes its own block origin from the clock at call time, apart from applyLock().
        blockNanos = System.nanoTime();
        blockSample = 0;
        for (int i = 0; i < count; i++) {
            // Each sample passes through the mix limiter, is scaled to FULL and is rounded to the
            // nearest step.
            out[offset + i] = (short) Math.round(EngineRoomMix.limit(next()) * FULL);
        }
    }

    /** The next sample, about -1 to 1. */
    float next() {
        // Control runs on the first sample and every sixteenth after, before the sample is made,
        // so a new target applies to that sample.
        if (--controlLeft < 0) {
            controlLeft = CONTROL - 1;
            control();
        }
        blockSample++;
        // While asleep, control steps still run to notice new work, but no piece is stepped and
        // the cycle stands still.
        if (asleep) return 0f;

        advance();
        // Queued firings count down only on awake samples.
        if (waitingCount > 0) strikeWaiting();

        float white = white();
        flow.advance();
        // The brakes are stepped only while they have air to move; they go idle once it is gone.
        if (!brakes.idle()) brakes.advance();
        float flowGain = FLOW * timbre.flow() * dense.flow();
        float pressure = 0f;
        for (int o = 0; o < pipes.length; o++) {
            // Outlets no longer used still ring out what they hold.
            if (o >= ringing && pulses[o].idle() && pipes[o].isSilent()) continue;
            // Each pipe hears its queued grains, its share of flow noise and any brake air.
            float in = pulses[o].take() + flow.next(o) * flowGain + brakes.into(o);
            pressure += pipes[o].next(in);
        }
        // Pipe pressure is shaped by the exhaust system, then the body; undertone and boom are
        // added after that shaping, before the slam.
        float note = system.next(pressure * SCALE, timbre);
        note = body.next(note, timbre);
        // The undertone's drive runs from 0.3 at no load to 1 at full load and beyond.
        note += undertone.next(white, cycle, rpm, combustion, timbre.thump() * slam.thump(openness),
                0.3f + 0.7f * Math.min(1f, load)) * SCALE;
        note += boom.next() * BOOM;
        note = slam.next(note, openness);

        // The note splits by how muffled its outlets are; raps and brake air split by outlet.
        float open = note * openness + (raps.open() + brakes.open()) * SCALE;
        float shut = note * muffling + (raps.shut() + brakes.shut()) * SCALE;
        // The muffled path is only taken when the muffling is above 0.001.
        float out = exit.next(open, shut, muffling, muffling > 0.001f, dense.lift());
        // The bed is scaled by how much the slam leaves between firings.
        out += bed.next(out, prepared.strokes(), cycle, rpm, combustion, firings, muffling, pipeHz)
                * slam.between(openness);
        out = dense.tame(out, firingTurns);
        out += bangs.next();
        // A bang that started this sample gets its heard time, counting the queue and the Doppler
        // pitch.
        NoteCue started = bangs.takeStarted();
        if (started != null) started.heardAt(heardAtNanos());

        if (!Float.isFinite(out)) {
            // A broken sample resets everything rather than letting it spread.
            clear();
            return 0f;
        }
        // Every push is positive, so the sum drifts above zero; a gentle high-pass takes the
        // drift out.
        shiftOut = Denormals.flush(out - shiftIn + UNSHIFT * shiftOut);
        shiftIn = out;
        out = shiftOut;
        // Falling from 1 to QUIET takes about 9,200 samples, near 0.29 s.
        tail = Math.max(Math.abs(out), tail * 0.999f);
        return out;
    }

    /** Moves the cycle on by one sample and fires every angle it passes. */
    private void advance() {
        double step = degreesPerSample;
        if (lockLeft != 0) {
            // Takes up the phase error a little each sample, never turning the cycle backwards.
            double most = step * PULL;
            double taken = Math.clamp(lockLeft, -most, most);
            lockLeft -= taken;
            step += taken;
        }
        double before = cycle;
        cycle += step;
        // Counts firings in fractions; it wraps at 2^20 so the fractional part keeps its
        // precision.
        firingTurns += firings / (double) RATE;
        if (firingTurns >= 1 << 20) firingTurns -= 1 << 20;

        float[] angles = prepared.params().firingAngles();
        // Crossing 360 marks the end of the first crank turn for the bed; the wrap past 720 below
        // marks the second.
        if (before < TURN && cycle >= TURN) bed.turned();
        while (nextFiring < angles.length && angles[nextFiring] <= cycle) fire(nextFiring++);
        // After the wrap the scan restarts at 0, so an angle at or just past 0 fires in the same
        // sample.
        if (cycle >= CYCLE) {
            cycle -= CYCLE;
            bed.turned();
            nextFiring = 0;
            while (nextFiring < angles.length && angles[nextFiring] <= cycle) fire(nextFiring++);
        }
    }

    /** Firing {@code i} has come round: works out how hard it fires and when it is heard. */
    private void fire(int i) {
        Voice voice = prepared.params().voice();
        int outlet = voice.outlet()[i];
        // Rises linearly to 1 at FULL_RPM: at 128 rpm it is 0.5.
        float speed = Math.min(1f, rpm / FULL_RPM);
        // Brake releases come on every firing, lit or not.
        if (voice.brake() > 0f) {
            brakes.release(outlet, voice.brake() * RELEASE * speed, prepared.params().size(),
                    listening.muffled[outlet], firings);
        }
        // A firing lights only if it is live and the draw clears the misfire threshold; an unlit
        // one still pumps gas.
        boolean lit = i < alive.length && alive[i] && unit() >= misfire;
        float strength = 0f;
        if (lit && combustion > 0f) {
            // 0.7 at no load, 1.0 at full load, and 1.09 at the top load of 1.3.
            float loaded = 0.7f + 0.3f * Math.min(1f, load) + 0.3f * Math.max(0f, load - 1f);
            // Strength multiplies lope, cylinder gain, wander, density, load, a speed term from
            // 0.55 to 1, boost, and a brake cut of up to half.
            strength = combustion * prepared.lope()[i] * NoteFirings.cylinderGain(i)
                    * wander.next(firings, prepared.depth() * dense.steady()
                            + 0.5f * prepared.params().roughness())
                    * dense.strength(i) * loaded * (0.55f + 0.45f * speed) * boost
                    * (1f - 0.5f * voice.brake());
        }
        float pump = PUMP * speed;
        // Seconds between firings, with the rate floored at one a second.
        float spacing = 1f / Math.max(1f, firings);
        // Dense firings fall a little late by bank; imprecise ones wander later still.
        double late = dense.late(i, spacing)
                + spacing * JITTER * (1f - voice.precision() + 0.5f * prepared.params().roughness()) * unit();
        // Example: at 60 firings a second with precision 0, roughness 0 and a draw of 1, jitter
        // alone is 0.08/60 s, about 42 samples, added to the bank delay.
        int delay = (int) (late * RATE);
        // A delay under one sample strikes now, and so does a firing that finds the queue full, so
        // none is dropped.
        if (delay <= 0 || waitingCount == WAITING) {
            strike(outlet, strength, pump);
        } else {
            waitingOutlet[waitingCount] = outlet;
            waitingStrength[waitingCount] = strength;
            waitingPump[waitingCount] = pump;
            waitingLeft[waitingCount] = delay;
            waitingCount++;
        }
    }

    /**
     * The countdown starts in the sample that queued the firing, so a delay of d strikes d − 1
     * samples later.
     */
    private void strikeWaiting() {
        for (int w = 0; w < waitingCount; w++) {
            if (--waitingLeft[w] > 0) continue;
            strike(waitingOutlet[w], waitingStrength[w], waitingPump[w]);
            // The last entry moves into this slot and is looked at next.
            waitingCount--;
            waitingOutlet[w] = waitingOutlet[waitingCount];
            waitingStrength[w] = waitingStrength[waitingCount];
            waitingPump[w] = waitingPump[waitingCount];
            waitingLeft[w] = waitingLeft[waitingCount];
            w--;
        }
    }

    /** A firing is heard: its grains and pushes go into every part that answers a firing. */
    private void strike(int outlet, float strength, float pump) {
        // The outlet's muffling as the listener hears it, given to the raps and bangs.
        float muffle = listening.muffled[outlet];
        if (strength > 0f) {
            // At high firing rates one take is kept, so the variety does not turn into noise.
            if (!dense.oneTake()) take = NoteFirings.nextTake(take, unit());
            // Body grains are picked by ignition, size set, sharpness variant and take; strength 1
            // strikes at 60.
            pulses[outlet].strike(grains.body(compression, sizeSet, variant, take), strength * BODY);
            // Crack strength runs from half at no sharpness to one and a half times at full.
            raps.strike(grains.crack(sizeSet, take), strength * CRACK * (0.5f + prepared.params().sharpness()), muffle);
            undertone.pressure(strength * UNDER);
            // Bigger engines thump lower, and the thump rises with the revs like the pipes.
            undertone.thump((float) NotePitch.pitch(prepared.params().size(), 0.5f) * NoteRev.of(rpm, 0f));
            slam.strike(strength);
            // The per-firing boom fades through slow() as the firings run together.
            boom.strike(strength * BOOM_FIRING * slow());
            brakes.pushed(outlet, strength);
            // Bangs learn this pipe's note and muffling for a pop asked on a firing.
            bangs.fired(pipes[outlet].note(), muffle);
        }
        if (pump > 0f) {
            // The pump always uses variant 0 and is struck even when the firing did not light.
            pulses[outlet].strike(grains.body(compression, sizeSet, 0, take), pump * BODY);
        }
        // Flow is fed the firing's whole gas, lit or not.
        flow.breathe(outlet, strength + pump);
    }

    /** 1 at slow firing rates, where each firing is heard apart, easing to 0 where they run together. */
    private float slow() {
        // Linear from 1 at WHOLE_TO firings a second down to 0 at GONE_FROM, clamped outside that
        // span.
        return Math.clamp((NoteSlam.GONE_FROM - firings) / (NoteSlam.GONE_FROM - NoteSlam.WHOLE_TO), 0f, 1f);
    }

    /** Every {@link #CONTROL} samples: gestures, followers and tuning. */
    private void control() {
        // Read once, so the whole step works from one target.
        NotePrepared latest = wanted;
        Gesture now = gesture.get();
        // A changed gesture reference, including one cleared to null, restarts the gesture's
        // timing.
        if (now != playing) startGesture(now);
        if (latest == null) {
            // Nothing set yet; only a bang can sound.
            asleep = bangs.idle();
            // A bang before any set needs silent parameters to tune against.
            if (!asleep && prepared == null) adopt(NotePrepared.of(Params.SILENT, null));
            if (!asleep) tuneControl(0f, 0f, 0f);
            return;
        }
        // A stall keeps the firings it had when the engine's own summary no longer lists them.
        if (latest != prepared && !(playing != null && prepared != null
                && latest.params().firingAngles().length == 0)) {
            // adopt() is skipped only when a gesture plays over a summary with no firings.
            adopt(latest);
        }
        Params params = prepared.params();
        float wantRpm = params.rpm();
        float wantBurn = params.combustion();
        float wantLoad = params.load();
        // Roughness sets a base misfire chance of up to 0.15; gestures may raise it but never
        // lower it.
        misfire = ROUGH_MISFIRE * params.roughness();
        boost = 1f;
        boolean snapRpm = false;
        if (playing != null) {
            // Progress is read before the counter moves, so the first step of a gesture sees time
            // zero.
            float seconds = gestureSamples / (float) RATE;
            gestureSamples += CONTROL;
            EngineNoteGesture.Kind kind = playing.kind();
            if (kind.dies()) {
                float through = seconds / gestureRundown;
                if (playing.resting()) {
                    wantRpm = 0f;
                    wantBurn = 0f;
                    snapRpm = true;
                    // The rest ends once the bangs stop rocking, but only if this gesture is still
                    // the published one.
                    if (!bangs.resting() && gesture.compareAndSet(playing, null)) playing = null;
                } else if (through < 1f) {
                    wantRpm = EngineNoteGesture.rpm(kind, playing.from(), through);
                    wantBurn = EngineNoteGesture.burning(kind, through);
                    // Lugging holds the load at the top of its range for the whole run-down.
                    if (kind == EngineNoteGesture.Kind.LUGGED_STALL) wantLoad = 1.3f;
                    misfire = Math.max(misfire, EngineNoteGesture.misfire(kind, through));
                    snapRpm = true;
                } else {
                    // Past its run-down the stall turns into a resting gesture with a thud.
                    rest(kind);
                    wantRpm = 0f;
                    wantBurn = 0f;
                    snapRpm = true;
                }
            } else {
                float through = seconds / EngineNoteGesture.catchSeconds(kind);
                if (through >= 1f) {
                    if (gesture.compareAndSet(playing, null)) playing = null;
                } else {
                    float flare = EngineNoteGesture.flare(kind, through);
                    // A catch never falls below its starting speed or the engine's own, and the
                    // flare lifts it further.
                    wantRpm = Math.max(wantRpm, playing.from()) * (1f + flare);
                    wantBurn = Math.max(wantBurn, 1f);
                    boost = 1f + 2f * flare;
                    misfire = Math.max(misfire, EngineNoteGesture.misfire(kind, through));
                }
            }
        }
        if (playing == null) ring = 1f;

        // A fresh or joining note takes its targets at once; a stall plays its own speed.
        boolean snap = rpm < 0f || snapNext;
        if (snap || snapRpm) {
            rpm = wantRpm;
        } else {
            rpm += (wantRpm - rpm) * RPM_FOLLOW;
        }
        if (snap) {
            combustion = wantBurn;
            load = wantLoad;
        } else {
            combustion += (wantBurn - combustion) * BURN_FOLLOW;
            load += (wantLoad - load) * BURN_FOLLOW;
        }
        // Tiny values are zeroed so the followers settle on true zero and the sleep test can pass.
        if (rpm < 1e-3f) rpm = 0f;
        if (combustion < 1e-4f) combustion = 0f;
        heard = rpm;

        if (asleep) {
            // Asleep until there is something to play.
            if (rpm <= 0f && playing == null && bangs.idle()) return;
            asleep = false;
            // tail starts at 1, so the note cannot sleep again until its output has stayed quiet
            // for a while.
            tail = 1f;
        }
        tuneControl(rpm, combustion, load);
        // Sleep needs standstill, no gesture, an empty queue, a quiet tail and every piece rung
        // out.
        if (rpm <= 0f && playing == null && waitingCount == 0 && tail < QUIET && stilled()) {
            // Everything has rung out: clear the tails below hearing and stop working.
            clear();
            asleep = true;
        }
    }

    /** Retunes every piece for the heard speed, burning and load. */
    private void tuneControl(float rpm, float combustion, float load) {
        Params params = prepared.params();
        Voice voice = params.voice();
        int angles = params.firingAngles().length;
        degreesPerSample = (float) (rpm * 6.0 / RATE);
        // Each cylinder fires once in two turns: four angles at 1800 rpm give 4·1800/120 = 60
        // firings a second.
        firings = angles * rpm / 120f;

        listening.follow(voice.muffle(), voice.choke(), ringing);
        if (snapNext) {
            // A fresh or joining note starts as the listener already hears it, with no glide.
            listening.far = listening.wantedFar;
            System.arraycopy(listening.asked, 0, listening.muffled, 0, listening.muffled.length);
            snapNext = false;
        }
        float muffled = 0f;
        // Each outlet's muffling weighted by its share of firings: two outlets at half each,
        // muffled 1 and 0, give 0.5.
        for (int o = 0; o < outletShare.length; o++) muffled += outletShare[o] * listening.muffled[o];
        muffling = Math.clamp(muffled, 0f, 1f);
        openness = 1f - muffling;

        brakes.follow(voice.choke(), listening.muffled, ringing, rpm > 1f);
        dense.follow(firings, load);
        system.pace(firings);
        system.hush(dense.hush());
        slam.pace(firings);

        float rev = NoteRev.of(rpm, 0f);
        float heardHz = 0f;
        for (int o = 0; o < pipes.length; o++) {
            pipes[o].bend(rev);
            pipes[o].muffle(listening.muffled[o]);
            if (o < ringing) heardHz += (float) pipes[o].note();
        }
        // Averages only the outlets in use; ringing is never below 1, so the division is never by
        // zero.
        pipeHz = heardHz / ringing;
        system.bend(rev);
        body.bend(rev);
        body.flatten(muffling);
        // Timbre depends on the firing rate, so it is rebuilt every step.
        timbre = opening.at(prepared.timbre(), firings);

        exit.dulledBy(voice.enclosure(), listening.far);
        exit.barks(NoteStraight.bark(listening.muffled, ringing, voice), dense.share());
        bangs.dulledBy(voice.enclosure(), listening.far);
        undertone.hold(slam.held(openness));
        undertone.ring(ring);
        boom.ring(ring);
    }

    /** Takes a newly prepared note: outlets, pipes, grains and live firings. */
    private void adopt(NotePrepared next) {
        NotePrepared before = prepared;
        prepared = next;
        Params params = next.params();
        Voice voice = params.voice();
        // At least one outlet rings, even for a silent note.
        ringing = Math.max(1, next.outlets());
        compression = voice.ignition() == Ignition.COMPRESSION;
        sizeSet = NoteFirings.sizeSet(params.size());
        // Rounding sharpness·2 gives 0 below 0.25, 1 from there to just under 0.75, and 2 from
        // 0.75 on.
        variant = Math.round(params.sharpness() * 2f);
        raps.ignition(compression);
        flow.sized(params.size());
        for (int o = 0; o < pipes.length; o++) {
            // Scales 86 Hz by size and by this outlet's pipe length.
            double note = PIPE_HZ * NotePitch.pitch(params.size(), voice.pipe(o));
            // Only a changed pipe is retuned; tuning jumps the delay line.
            if (note != tunedNote[o]) {
                tunedNote[o] = note;
                pipes[o].tune(note);
            }
        }
        boom.tune(NotePitch.boomNote(NoteInput.meanRun(voice, ringing)));

        float[] angles = params.firingAngles();
        Arrays.fill(outletShare, 0f);
        // With no firings the whole share goes to outlet 0, so the muffling follows that outlet.
        if (angles.length == 0) {
            outletShare[0] = 1f;
        } else {
            // Each firing adds 1/n to its outlet's share: outlets 0, 1, 0, 1 give half each.
            for (int i = 0; i < angles.length; i++) outletShare[voice.outlet()[i]] += 1f / angles.length;
        }
        // Otherwise the existing live set is reused as it stands.
        if (alive.length != angles.length || aliveFor != params.firingShare()) {
            alive = liveFirings(angles.length, params.firingShare());
            aliveFor = params.firingShare();
        }
        // The firing scan restarts from the current cycle only when the angles changed; otherwise
        // its place is kept.
        if (before == null || !Arrays.equals(before.params().firingAngles(), angles)) {
            nextFiring = NoteFirings.firstAfter(angles, cycle);
        }
    }

    /**
     * Which firings are live when only {@code share} of them fire: the same ones every time for
     * this engine, picked by a hash of its seed, so a dead cylinder stays dead.
     */
    private boolean[] liveFirings(int count, float share) {
        boolean[] live = new boolean[count];
        // Example: a share of 0.75 of 8 firings rounds to 6 live.
        int firing = Math.round(share * count);
        int[] order = new int[count];
        for (int i = 0; i < count; i++) {
            // Each hash depends only on the seed and the firing's index, so the pick repeats for
            // this engine.
            int h = (seed + i * 0x9E3779B1) * 0x85EBCA6B;
            order[i] = h ^ (h >>> 13);
        }
        for (int i = 0; i < count; i++) {
            int rank = 0;
            for (int j = 0; j < count; j++) {
                // Rank counts the smaller hashes, with ties going to the lower index, so ranks run
                // 0 to count − 1 without repeats.
                if (order[j] < order[i] || order[j] == order[i] && j < i) rank++;
            }
            // The firings with the lowest ranks are the live ones.
            live[i] = rank < firing;
        }
        return live;
    }

    /** Starts the gesture the game thread asked for, or ends the one playing. */
    private void startGesture(Gesture next) {
        // The sample count restarts with every gesture.
        playing = next;
        gestureSamples = 0;
        if (next == null) {
            ring = 1f;
            return;
        }
        EngineNoteGesture.Kind kind = next.kind();
        ring = kind.ring;
        if (kind.dies()) {
            // The run-down length comes from the kind and the speed it starts at.
            gestureRundown = Math.max(1e-3f, EngineNoteGesture.rundownSeconds(kind, next.from()));
        } else {
            // A catch lands with a thud.
            boom.strike(kind.thud);
        }
    }

    /** A stall has run down: it stops with a thud and rocks to rest. */
    private void rest(EngineNoteGesture.Kind kind) {
        Gesture resting = new Gesture(kind, playing.from(), true);
        boom.strike(kind.thud);
        bangs.rest(kind.slam, kind.sigh);
        // The resting gesture replaces the running one only if that is still the one published.
        if (gesture.compareAndSet(playing, resting)) {
            playing = resting;
        } else {
            // The gesture was ended or replaced meanwhile; the rest rock must not play on.
            bangs.dropRest();
        }
    }

    /** Whether every piece has rung out. */
    private boolean stilled() {
        // Any piece still sounding keeps the note awake.
        if (!raps.idle() || !brakes.idle() || !flow.isStill() || !boom.isSilent() || !undertone.isSilent()
                || !system.isSilent() || !bed.isSilent() || !bangs.idle()) {
            return false;
        }
        for (int o = 0; o < pipes.length; o++) {
            if (!pulses[o].idle() || !pipes[o].isSilent()) return false;
        }
        return true;
    }

    /** Resets all sound; what the note follows, and its place in the cycle, are kept. */
    private void clear() {
        raps.clear();
        undertone.clear();
        system.clear();
        body.clear();
        exit.clear();
        bed.clear();
        slam.clear();
        brakes.clear();
        dense.clear();
        boom.clear();
        flow.clear();
        wander.clear();
        for (int o = 0; o < pipes.length; o++) {
            pipes[o].clear();
            pulses[o].clear();
        }
        // Queued firings and the leftover phase pull are dropped too; cycle and nextFiring stay.
        waitingCount = 0;
        lockLeft = 0;
        tail = 0f;
        shiftIn = shiftOut = 0f;
    }

    /** When the current sample will be heard, in {@link System#nanoTime} terms. */
    private long heardAtNanos() {
        // Example: at blockSample 0 with Doppler 1, the sample is heard QUEUED_SAMPLES/32000 s
        // after the block began; a pitch above 1 shortens that.
        double seconds = (blockSample + EngineNoteClock.QUEUED_SAMPLES) / (RATE * (double) doppler);
        return blockNanos + (long) (seconds * 1e9);
    }

    private static double wrap(double degrees) {
        // Java's % keeps the sign, hence the add and second %: -30 gives -30, then 690.
        return ((degrees % CYCLE) + CYCLE) % CYCLE;
    }

    /**
     * Draws from the same noise stream, so each call moves the generator on.
     */
    private float unit() {
        // Maps white noise in [-1, 1) onto 0 to 1.
        return Math.clamp((white() + 1f) * 0.5f, 0f, 1f);
    }

    /**
     * Xorshift with shifts 13, 17 and 5; dividing the signed state by 2^31 gives -1 up to just
     * under 1.
     */
    private float white() {
        random ^= random << 13;
        random ^= random >>> 17;
        random ^= random << 5;
        return random / 2_147_483_648f;
    }
}
