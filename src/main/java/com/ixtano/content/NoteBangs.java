package com.ixtano.content;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Synthesises exhaust pops and spits, and the rest rock with its sigh, one sample at a time.
 */
final class NoteBangs {
    /**
     * Sample rate that all poles, falls and sample offsets assume.
     */
    private static final int RATE = 32000;
    /** Samples a request may wait for a firing before it plays anyway. */
    static final int MOST_WAIT = 40 * 80;

    // Output levels of the parts of a bang.
    private static final float SCALE = 0.070F;
    private static final float POP_BODY = 100F;
    private static final float POP_CRACK = 28F;
    private static final float POP_FLAME = 4.5F;
    private static final float POP_THUD = 0.60F;
    private static final float POP_MOUTH = 0.28F;
    private static final float SPIT_BODY = 75F;
    private static final float SPIT_JET = 2.2F;

    /* A brief fizz under each bang, decaying away. */
    private static final float POP_FIZZ = 0.006F;
    private static final float SPIT_FIZZ = 0.012F;

    // Rest rock: sample offsets and relative force of the knocks after a rest.
    private static final int[] ROCK_AT = {0, 4800, 8000};
    private static final float[] ROCK_FORCE = {0.50F, 0.26F, 0.11F};
    private static final float FLAME_POLE = pole(1100);
    private static final float FLAME_FLOOR_POLE = pole(130);
    private static final float FLAME_RISE = pole(65);
    private static final float FLAME_FALL = fall(0.032);
    private static final double THUD_LOW = 0.60D;
    private static final double THUD_DROP = 0.70D;
    private static final float THUD_DROPS = fall(0.014);
    private static final float THUD_RISE = pole(55);
    private static final float THUD_FALL = fall(0.045);
    // Follow-up pops after a pop: delay, random spread and relative force.
    private static final int[] AGAIN_AFTER = {1760, 2080};
    private static final int AGAIN_SPREAD = 1440;
    private static final float[] AGAIN_FORCE = {0.45F, 0.25F};
    // Fade-in of a fresh bang's grains, over 6 ms.
    private static final float OPENS = 1F / (0.006F * RATE);

    private static final float JET_FLOOR_POLE = pole(220);
    private static final float JET_FIRST = pole(2600);
    private static final float JET_LAST = pole(650);
    private static final float JET_DARKENS = fall(0.030);
    private static final float JET_RISE = pole(32);
    private static final float JET_FALL = fall(0.045);
    private static final float FIZZ_FLOOR_POLE = pole(2200);
    private static final float FIZZ_FALL = fall(0.085);
    private static final float FIZZ_RISE = pole(8);
    // The breathy sigh under a rest rock.
    private static final float SIGH = 3.0F;
    private static final float SIGH_POLE = pole(900);
    private static final float SIGH_FALL = fall(0.22);
    private static final float SILENT = 0.0005F;

    /**
     * One-pole smoothing coefficient for a corner frequency at RATE.
     */
    private static float pole(double hz) {
        return (float) (1.0D - Math.exp(-Math.TAU * hz / RATE));
    }

    /**
     * Per-sample multiplier that decays to 1/e after the given seconds.
     */
    private static float fall(double seconds) {
        return (float) Math.exp(-1.0D / (seconds * RATE));
    }

    enum Kind { POP, SPIT }

    private final EngineGrains grains = EngineGrains.bank();
    private final ExhaustPipe pipe = new ExhaustPipe();
    private final GrainBus blows = new GrainBus();
    private final GrainBus raps = new GrainBus();
    private final NoteExit exit = new NoteExit();

    // The pending bang: set by ask(), taken when the engine fires or the wait runs out.
    private record Request(Kind kind, float strength, float pitch, NoteCue cue) {}

    private final AtomicReference<Request> asked = new AtomicReference<>();
    private int waited;
    /**
     * Note used until the first firing reports one.
     */
    private double lastNote = 86D;
    private float lastMuffle;
    private NoteCue started;

    private float opened;
    private float flameDrive;
    private float flame;
    private float flameLow;
    private float flameSoft;
    private float flameFloor;
    private float thudDrive;
    private float thud;
    private float thudHigh;
    private double thudPhase;
    private double thudNote;
    private int againIn;
    private int againLeft;
    private int againDone;
    private float againStrength;
    private float jetDrive;
    private float jet;
    private float jetBright;
    private float jetLow;
    private float jetSoft;
    private float jetFloor;
    private float fizz;
    private float fizzIn;
    private float fizzFloor;
    /** Samples into the rest rock, or -1 when not resting. */
    private volatile int rest = -1;
    /** Set from any thread to cut the rest rock short. */
    private volatile boolean dropped;
    private float slam;
    private float sigh;
    private float sighLow;
    private float tail;
    private int take;
    /**
     * Xorshift state; it must stay nonzero, since a zero state would stay zero forever.
     */
    private int random = 0x5F3759DF;
    private boolean sounding;

    /** Queues a bang and returns its cue, or null for an unusable strength or pitch. */
    NoteCue ask(Kind kind, float strength, float pitch) {
        // Rejects zero, negative or NaN strength and any non-finite pitch. Strength is capped at 2
        // and pitch is clamped to 0.5–2.
        if (!(strength > 0F) || !Float.isFinite(strength) || !Float.isFinite(pitch)) return null;
        Request wanted =
            new Request(kind, Math.min(strength, 2F), Math.clamp(pitch, 0.5F, 2F), new NoteCue());
        // The merge may run more than once under contention, so it only builds values. Callers of
        // a merged request all get the same cue.
        Request held = asked.accumulateAndGet(wanted, (current, next) -> {
            if (current == null) return next;
            // A louder pending bang stays; otherwise the new one replaces it under the old cue.
            if (current.strength > next.strength) return current;
            return new Request(next.kind, next.strength, next.pitch, current.cue);
        });
        return held.cue;
    }

    /** Returns and clears the cue of the last started bang. */
    NoteCue takeStarted() {
        NoteCue previous = started;
        started = null;
        return previous;
    }

    void fired(double note, float muffle) {
        lastNote = note;
        lastMuffle = muffle;
        Request wanted = asked.get();
        // If ask() swapped the request after get(), the CAS fails and the newer request waits for
        // the next firing.
        if (wanted != null && asked.compareAndSet(wanted, null)) start(wanted);
    }

    /** Starts the rest rock and its sigh. */
    void rest(float slam, float sigh) {
        this.slam = slam;
        this.sigh = sigh;
        sighLow = 0F;
        // A drop requested before this rest must not cut it.
        dropped = false;
        rest = 0;
        tune(1F);
    }

    /** From any thread: ends a running rest rock. */
    void dropRest() {
        if (rest >= 0) dropped = true;
    }

    boolean resting() {
        return rest >= 0 && !dropped;
    }

    boolean idle() {
        // A pending request keeps it busy.
        return !sounding && rest < 0 && asked.get() == null;
    }

    void dulledBy(float clad, float far) {
        exit.dulledBy(clad, far);
    }

    private void tune(float pitchScale) {
        pipe.tune(lastNote * pitchScale);
        pipe.muffle(lastMuffle);
        sounding = true;
        tail = 1F;
    }

    private void start(Request request) {
        waited = 0;
        started = request.cue;
        tune(request.pitch);
        float strength = request.strength;
        fizzIn = 0F;
        opened = 0F;
        if (request.kind == Kind.POP) {
            goOff(strength);
            // Zero to two follow-up pops, each after a randomly spread delay.
            againLeft = Math.min(AGAIN_FORCE.length, (int) (unit() * (AGAIN_FORCE.length + 1)));
            againDone = 0;
            againStrength = strength;
            // The first follow-up comes 1760–3200 samples later, 0.055–0.1 s.
            againIn = againLeft > 0 ? AGAIN_AFTER[0] + (int) (unit() * AGAIN_SPREAD) : 0;
            fizz = strength * POP_FIZZ;
        } else {
            take = NoteFirings.nextTake(take, unit());
            blows.strike(grains.body(false, 1, 0, take), strength * SPIT_BODY);
            jetDrive = Math.max(jetDrive, strength * SPIT_JET);
            jetBright = 1F;
            fizz = strength * SPIT_FIZZ;
        }
    }

    private void goOff(float strength) {
        opened = 0F;
        take = NoteFirings.nextTake(take, unit());
        blows.strike(grains.body(false, 2, 2, take), strength * POP_BODY);
        raps.strike(grains.crack(2, take), strength * POP_CRACK);
        flameDrive += strength * POP_FLAME;
        thudDrive += strength * POP_THUD;
        thudHigh = 1F;
        thudNote = pipe.note();
    }

    /** One sample of output. */
    float next() {
        // A drop flagged from another thread takes effect here, at the start of a sample.
        if (dropped) {
            dropped = false;
            rest = -1;
            sigh = 0F;
        }
        // waited counts only while a request is pending. After MOST_WAIT samples it fires with the
        // last note and muffle.
        if (asked.get() != null && ++waited >= MOST_WAIT) fired(lastNote, lastMuffle);
        if (!sounding && rest < 0) return 0F;

        float oes = blows.take();
        float magnet = raps.take();
        // Smoothstep fade-in of a fresh bang's grains.
        if (opened < 1F) {
            opened = Math.min(1F, opened + OPENS);
            float r = opened;
            r = r * r * (3F - 2F * r);
            oes *= r;
            magnet *= r;
        }

        if (rest >= 0) {
            // Knocks of the rest rock at fixed offsets.
            for (int i = 0; i < ROCK_AT.length; i++) {
                if (rest == ROCK_AT[i]) {
                    take = NoteFirings.nextTake(take, unit());
                    blows.strike(grains.body(false, 2, 0, take), slam * ROCK_FORCE[i] * 170F);
                }
            }
            // Filtered noise sigh, swelling in and decaying after the last knock.
            sighLow += SIGH_POLE * (white() - sighLow);
            // The sigh swells over its first 3200 samples.
            float decay = Math.min(1F, rest / 3200F);
            oes += sighLow * sigh * SIGH * decay;
            rest++;
            // Past the last knock the sigh decays every sample, and the rest ends once it drops
            // below SILENT.
            if (rest > ROCK_AT[ROCK_AT.length - 1]) {
                sigh *= SIGH_FALL;
                if (sigh < SILENT) rest = -1;
            }
        }

        if (againLeft > 0 && --againIn <= 0) {
            goOff(againStrength * AGAIN_FORCE[againDone++]);
            // againDone has already advanced, so this indexes the next follow-up. The index stays
            // in range because at most two follow-ups exist.
            againIn = --againLeft > 0 ? AGAIN_AFTER[againDone] + (int) (unit() * AGAIN_SPREAD) : 0;
        }

        // Flame: band-passed noise into the pipe, part of it straight out of the mouth.
        float flameMouth = 0F;
        // Below SILENT the flame and its drive are zeroed, so the idle check can test for exactly
        // 0.
        boolean underrun = flameDrive > SILENT || flame > SILENT;
        if (!underrun) {
            flame = 0F;
            flameDrive = 0F;
        } else {
            flameDrive *= FLAME_FALL;
            flame += FLAME_RISE * (flameDrive - flame);

            flameLow += FLAME_POLE * (white() - flameLow);
            flameSoft += FLAME_POLE * (flameLow - flameSoft);
            flameFloor += FLAME_FLOOR_POLE * (flameSoft - flameFloor);
            float chunks = (flameSoft - flameFloor) * flame;
            oes += chunks;
            flameMouth = chunks * POP_MOUTH;
        }

        float out = pipe.next(oes) * SCALE + magnet * SCALE + flameMouth;

        // Thud: a sine at the pipe's note, its pitch dropping as it fades.
        boolean shoving = thudDrive > SILENT || thud > SILENT;
        if (!shoving) {
            thud = 0F;
            thudDrive = 0F;
        } else {
            thudDrive *= THUD_FALL;
            thud += THUD_RISE * (thudDrive - thud);
            thudHigh = Denormals.flush(thudHigh * THUD_DROPS);
            // The thud starts at 1.3 times the pipe note and slides toward 0.6 times it.
            thudPhase += Math.TAU * thudNote * (THUD_LOW + THUD_DROP * thudHigh) / RATE;
            if (thudPhase > Math.TAU) thudPhase -= Math.TAU;
            out += NoteMath.sin(thudPhase) * thud;
        }

        // Jet: band-passed noise whose upper corner darkens as it fades.
        boolean jetting = jetDrive > SILENT || jet > SILENT;
        if (!jetting) {
            jet = 0F;
            jetDrive = 0F;
        } else {
            jetDrive *= JET_FALL;
            jet += JET_RISE * (jetDrive - jet);

            // This is a filter coefficient gliding from the 2600 Hz pole toward the 650 Hz pole.
            float jetHz = JET_LAST + (JET_FIRST - JET_LAST) * jetBright;
            jetBright = Denormals.flush(jetBright * JET_DARKENS);
            jetLow += jetHz * (white() - jetLow);
            jetSoft += jetHz * (jetLow - jetSoft);
            jetFloor += JET_FLOOR_POLE * (jetSoft - jetFloor);
            out += (jetSoft - jetFloor) * jet;
        }

        // Fizz: high-passed noise that eases in and decays.
        if (fizz > SILENT) {
            fizzIn += FIZZ_RISE * (1F - fizzIn);
            float body = white();
            fizzFloor += FIZZ_FLOOR_POLE * (body - fizzFloor);
            out += (body - fizzFloor) * fizz * fizzIn;
            fizz *= FIZZ_FALL;
        } else {
            fizz = 0F;
        }

        // Peak follower decaying by 0.999 per sample; it keeps output running through quiet tails.
        tail = Math.max(Math.abs(out), tail * 0.999F);
        // Output stops only once every part, the pipe and the tail are all silent.
        if (!(blows.idle() && raps.idle() && againLeft == 0 && flame == 0F && thud == 0F
            && jet == 0F && fizz == 0F && rest < 0 && pipe.isSilent() && tail < SILENT)) {
            out = exit.next(out, 0F, 0F, false);
            // A non-finite sample resets all state rather than letting it spread.
            if (!Float.isFinite(out)) {
                clear();
                return 0F;
            }
            return out;
        }
        sounding = false;
        pipe.clear();
        exit.clear();
        return 0F;
    }

    /** Resets every pending request and all synthesis state. */
    void clear() {
        asked.set(null);
        pipe.clear();
        blows.clear();
        raps.clear();
        exit.clear();
        rest = -1;
        started = null;
        againDone = 0;
        againLeft = 0;
        againIn = 0;
        // Set to 1 so no fade-in is applied until the next start resets it.
        opened = 1F;
        againStrength = 0F;
        thudHigh = 0F;
        thud = 0F;
        thudDrive = 0F;
        flameFloor = 0F;
        flameSoft = 0F;
        flameLow = 0F;
        flame = 0F;
        flameDrive = 0F;
        thudNote = 0D;
        thudPhase = 0D;
        fizzFloor = 0F;
        fizzIn = 0F;
        fizz = 0F;
        jetFloor = 0F;
        jetSoft = 0F;
        jetLow = 0F;
        jet = 0F;
        jetBright = 0F;
        jetDrive = 0F;
        tail = 0F;
        sigh = 0F;
        sighLow = 0F;
        waited = 0;
        sounding = false;
    }

    private float unit() {
        // Maps white() from [-1, 1) onto 0–1.
        return Math.clamp((white() + 1F) * 0.5F, 0F, 1F);
    }

    private float white() {
        random ^= random << 13;
        random ^= random >>> 17;
        random ^= random << 5;
        // Dividing by 2^31 gives a value in [-1, 1).
        return random / 2_147_483_648F;
    }
}
