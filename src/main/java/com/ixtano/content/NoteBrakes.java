/*
 * Synthesizes brake-air noise for up to four outlets. The event methods release, pushed and
 * follow, with its clap and let edges, only add to envelope drives and strike grain buses. Each
 * advance then steps every envelope and band filter by one sample at RATE and mixes one open and
 * one muffled sum plus a feed per outlet. Those results are read through open, shut and into, so
 * the order is events first, then advance, then reads. The running counter keeps advance busy for
 * AT_LEAST samples after the last sound and then calls quiet.
 */
package com.ixtano.content;

import java.util.Arrays;

/** Brake air for the note engine: blows, tears, held hiss, claps and let-offs per outlet. */
final class NoteBrakes {

    private static final int RATE = 32_000;
    private static final int OUTLETS = 4;

    /**
     * Gain of the blow envelope in each outlet's feed; let divides its push by BLOW so that after
     * this gain it lands as LET_BLOW times the amount.
     */
    private static final float BLOW = 26f;

    private static final float TEAR = 34f;
    private static final float TEAR_PIPED = 12f;

    /** Gain of the crack grains. */
    private static final float FRONT = 54f;
    /** Smoothing of the grain fronts. */
    private static final float FRONT_EDGE = 0.35f;
    private static final float TEAR_DRIVE = 3.2f;
    /**
     * Blow decay time in seconds grows by BLOW_BIGGER per unit of size, so size 1 gives 4.4 ms.
     */
    private static final double BLOW_FALL = 0.0022;
    private static final double BLOW_BIGGER = 0.0022;

    /**
     * Tear decay time grows with size, from 11 ms at size 0 to 20 ms at size 1, before the
     * crowding limit cuts it.
     */
    private static final double TEAR_FALL = 0.011;
    private static final double TEAR_BIGGER = 0.009;
    /**
     * Tear band edges fall with size: size 0 spans 520 to 2300 Hz, and size 1 spans 250 to 1400
     * Hz.
     */
    private static final double TEAR_TOP = 2_300.0;
    private static final double TEAR_TOP_BIGGER = -900.0;
    private static final double TEAR_FLOOR = 520.0;
    private static final double TEAR_FLOOR_BIGGER = -270.0;

    /** A tear rings no longer than this over {@code apart}. */
    private static final double OF_THE_GAP = 0.30;
    /**
     * Strength is divided by sqrt(1 + apart / 14), so apart 14 gives about 0.71 of the strength.
     */
    private static final float CROWDED_AT = 14f;
    private static final float HISS = 13.5f;
    private static final float WHUFF = 6.5f;
    private static final float HELD_FALL = fall(0.17);
    private static final float HELD_RISE = pole(14.0);
    private static final float PULSE_SHARE = 0.65f;
    private static final double HISS_FLOOR = 450.0;
    private static final double HISS_TOP = 1_400.0;
    /**
     * The hiss top rises by this much per unit of the most-shut blade, so a fully shut blade lifts
     * it to 2900 Hz.
     */
    private static final double HISS_SHUT = 1_500.0;
    private static final float CLAP = 48f;
    private static final float CLAP_BLOW = 2.8f;
    private static final float CLAP_FALL = fall(0.012);
    private static final float LET = 39f;
    private static final float LET_BLOW = 1.8f;
    private static final float LET_RISE = pole(45.0);
    private static final float LET_FALL = fall(0.13);
    /**
     * Clap spacing in the units follow adds, 16 per call, so another clap needs 334 calls after
     * one.
     */
    private static final int BETWEEN_CLAPS = 5_333;
    private static final float RISE = pole(900.0);
    private static final float WHUFF_RISE = pole(120.0);
    private static final float WHUFF_FALL = fall(0.020);
    /**
     * Each follow call glides a blade about 1.65 percent of the way toward what it asked for.
     */
    private static final float GLIDE = (float) (1.0 - Math.exp(-1.0 / 60.0));
    private static final float SILENT = 4e-4f;

    private final EngineGrains grains = EngineGrains.bank();

    /** Blow envelopes per outlet. */
    private final float[] blowDrive = new float[OUTLETS];
    private final float[] blow = new float[OUTLETS];
    /**
     * Starting values only; release retunes blowFall when the size changes and tearFall on every
     * release.
     */
    private float blowFall = fall(BLOW_FALL);
    private float tearOpenDrive, tearOpen, tearShutDrive, tearShut;
    private float tearFall = fall(TEAR_FALL);

    private final Band tear = new Band();
    private static float pole(double hz) {
        return (float) (1.0 - Math.exp(-2.0 * Math.PI * hz / RATE));
    }

    /**
     * Three cascaded one-pole low-passes at top, minus a one-pole low-pass of their output at
     * floor, give a band with a steep upper edge.
     */
    private static final class Band {
        private float top = pole(HISS_TOP), floor = pole(HISS_FLOOR);
        private float one, two, three, under;

        /**
         * Only the coefficients change and the filter state is kept, so a sound in flight carries
         * on through the retune.
         */
        void place(double from, double to) {
            floor = pole(from);
            top = pole(to);
        }

        float next(float noise) {
            one = Denormals.flush(one + top * (noise - one));
            two = Denormals.flush(two + top * (one - two));
            three = Denormals.flush(three + top * (two - three));
            under = Denormals.flush(under + floor * (three - under));
            return three - under;
        }

        void clear() {
            one = two = three = under = 0f;
        }
    }
    private static float fall(double seconds) {
        return (float) Math.exp(-1.0 / (seconds * RATE));
    }
    /** Crack grains, open and muffled. */
    private final GrainBus openFronts = new GrainBus();
    private final GrainBus shutFronts = new GrainBus();
    private float frontOpen, frontShut;
    /**
     * Starts at -1 so that a first release with any other size tunes the blow fall and tear band.
     */
    private float tearSize = -1f;

    private int take;

    /** What each outlet's blade asked for, and where it has glided to. */
    private final float[] asked = new float[OUTLETS];
    private final float[] shut = new float[OUTLETS];
    private final float[] muffled = new float[OUTLETS];
    private final float[] held = new float[OUTLETS];
    private final float[] swell = new float[OUTLETS];

    /** Whuff envelopes per outlet. */
    private final float[] whuffDrive = new float[OUTLETS];

    private final float[] whuff = new float[OUTLETS];
    private final Band hiss = new Band();
    private final Band clapBand = new Band();
    private final Band letBand = new Band();
    private float clapOpen, clapShut;
    private float letOpenDrive, letOpen, letShutDrive, letShut;
    /**
     * Starts full so the first clap is not held back.
     */
    private int sinceClap = BETWEEN_CLAPS;
    private boolean seen;
    /**
     * Starts at -1 so the first turning follow always places the hiss band.
     */
    private float placedFor = -1f;
    private final float[] into = new float[OUTLETS];
    private float open, closed;

    private int random = 0x1F83D9AB;
    private int running;
    /**
     * 1600 samples is 50 ms at RATE of quiet before quiet resets the state.
     */
    private static final int AT_LEAST = 1_600;
    private int count = 1;

    private int sinceDarkened;

    NoteBrakes() {
        clapBand.place(260.0, 1_700.0);
        letBand.place(240.0, HISS_SHUT);
    }

    /** Releases a burst from {@code outlet}. */
    void release(int outlet, float strength, float size, float muffle, float apart) {
        // The negated test also turns away NaN strengths.
        if (!(strength > 0f)) return;
        if (size != tearSize) {
            tearSize = size;
            blowFall = fall(BLOW_FALL + BLOW_BIGGER * size);
            tear.place(TEAR_FLOOR + TEAR_FLOOR_BIGGER * size, TEAR_TOP + TEAR_TOP_BIGGER * size);
        }

        // Crowded releases are each quieter.
        strength /= (float) Math.sqrt(1f + apart / CROWDED_AT);
        // For example, size 0.5 gives 15.5 ms, but apart 40 caps it at 0.30 / 40 = 7.5 ms.
        double lasts = TEAR_FALL + TEAR_BIGGER * size;
        // Close releases cut each tear short.
        if (apart > 0f) lasts = Math.min(lasts, OF_THE_GAP / apart);
        tearFall = fall(lasts);
        blowDrive[outlet] += strength;
        // Each strength is split between the open and muffled paths by muffle, and each tear drive
        // stops at 1.5 however many releases stack up.
        tearOpenDrive = Math.min(1.5f, tearOpenDrive + strength * (1f - muffle));
        tearShutDrive = Math.min(1.5f, tearShutDrive + strength * muffle);
        // A fresh unit random picks the next grain take, and the same crack front goes to both
        // buses, weighted by the muffle split.
        take = NoteFirings.nextTake(take, unit());
        float[] front = grains.crack(NoteFirings.sizeSet(size), take);
        openFronts.strike(front, strength * (1f - muffle) * FRONT);
        shutFronts.strike(front, strength * muffle * FRONT);

        running = AT_LEAST;
    }

    /** Pushes held air through an outlet whose blade is shut. */
    void pushed(int outlet, float strength) {
        float blade = shut[outlet];
        if (blade <= 0f || !(strength > 0f)) return;
        // Held moves min(1, strength * 0.65) of the way to 1: strength 1 from 0 gives 0.65, and a
        // second push gives 0.8775.
        held[outlet] += (1f - held[outlet]) * Math.min(1f, strength * PULSE_SHARE);
        whuffDrive[outlet] += strength * blade;
        running = AT_LEAST;
    }
    void follow(float[] blades, float[] muffles, int outlets, boolean turning) {
        // The spacing counter advances even on calls that return early below.
        sinceClap = Math.min(BETWEEN_CLAPS, sinceClap + 16);
        count = outlets;
        // Count is set before this return, so advance uses the new outlet count while blades and
        // muffles hold still.
        if (!turning) return;
        float most = 0f;
        for (int o = 0; o < OUTLETS; o++) {
            // Blades past outlets or past the array read as zero, but muffles is read for all four
            // outlets, so it needs four entries.
            float wanted = o < outlets && o < blades.length ? blades[o] : 0f;
            muffled[o] = muffles[o];
            // A rise from zero claps and a fall to zero lets off, and both need an earlier turning
            // follow.
            if (seen && wanted > 0f && asked[o] == 0f) clap(o, wanted);
            else if (seen && wanted == 0f && asked[o] > 0f) let(o, asked[o]);
            // The first turning follow jumps each blade to what it asked for instead of gliding up
            // from zero.
            if (!seen) shut[o] = wanted;
            asked[o] = wanted;
            shut[o] = Denormals.flush(shut[o] + GLIDE * (wanted - shut[o]));
            // It only approaches zero, so snap it there.
            if (wanted == 0f && shut[o] < 0.002f) shut[o] = 0f;
            most = Math.max(most, shut[o]);
        }
        seen = true;
        // The hiss is placed again only when the most-shut blade has moved more than 0.01, which
        // spares the exp calls in pole.
        if (Math.abs(most - placedFor) > 0.01f) {
            placedFor = most;
            hiss.place(HISS_FLOOR, HISS_TOP + HISS_SHUT * most);
        }
    }

    private void clap(int outlet, float blade) {
        // A clap inside the spacing is dropped, not queued.
        if (sinceClap < BETWEEN_CLAPS) return;
        sinceClap = 0;
        clapOpen += blade * (1f - muffled[outlet]);
        clapShut += blade * muffled[outlet];
        // Dividing by WHUFF makes advance's WHUFF gain yield CLAP_BLOW times the blade in the
        // outlet feed.
        whuffDrive[outlet] += CLAP_BLOW * blade / WHUFF;
        running = AT_LEAST;
    }
    private void let(int outlet, float blade) {
        // Blade 1 lets off 0.4 with nothing held and 1.0 when fully held.
        float gone = blade * (0.4f + 0.6f * held[outlet]);
        letOpenDrive += gone * (1f - muffled[outlet]);
        letShutDrive += gone * muffled[outlet];
        blowDrive[outlet] += gone * LET_BLOW / BLOW;
        held[outlet] = 0f;
        running = AT_LEAST;
    }

    boolean idle() {
        return running == 0;
    }
    void advance() {
        // What is held, and the loudness against it.
        float loudest = 0f;
        float openHeld = 0f, shutHeld = 0f;
        float blowing = 0f;
        // Only the first count outlets are stepped.
        for (int o = 0; o < count; o++) {
            blowDrive[o] = Denormals.flush(blowDrive[o] * blowFall);
            blow[o] = Denormals.flush(blow[o] + RISE * (blowDrive[o] - blow[o]));
            whuffDrive[o] = Denormals.flush(whuffDrive[o] * WHUFF_FALL);
            whuff[o] = Denormals.flush(whuff[o] + WHUFF_RISE * (whuffDrive[o] - whuff[o]));

            held[o] = Denormals.flush(held[o] * HELD_FALL);
            swell[o] = Denormals.flush(swell[o] + HELD_RISE * (held[o] - swell[o]));

            // The feed is rebuilt on each call before the tear adds its share.
            into[o] = blow[o] * BLOW + whuff[o] * WHUFF;
            blowing += blow[o];
            // Held air sounds only as far as the blade is shut.
            float rushing = swell[o] * shut[o];
            openHeld += rushing * (1f - muffled[o]);
            shutHeld += rushing * muffled[o];
            loudest = Math.max(loudest, Math.max(blow[o], Math.max(whuff[o], rushing)));
        }
        open = closed = 0f;

        // One tear shared by every outlet.
        tearOpenDrive = Denormals.flush(tearOpenDrive * tearFall);
        tearOpen = Denormals.flush(tearOpen + RISE * (tearOpenDrive - tearOpen));
        tearShutDrive = Denormals.flush(tearShutDrive * tearFall);
        tearShut = Denormals.flush(tearShut + RISE * (tearShutDrive - tearShut));
        if (tearOpen > SILENT || tearShut > SILENT) {
            float gas = tear.next(white());
            // Tanh bounds each driven tear between -1 and 1 before the TEAR gain.
            float openGas = NoteMath.tanh(gas * tearOpen * TEAR_DRIVE);
            float shutGas = NoteMath.tanh(gas * tearShut * TEAR_DRIVE);
            open += openGas * TEAR;
            closed += shutGas * TEAR;
            // A share of it into each outlet, by how much that outlet is blowing.
            float down = (openGas + shutGas) * TEAR_PIPED;
            // Each outlet gets down in its share of the blow: outlets blowing 0.3 and 0.1 take
            // three quarters and one quarter. The SILENT test keeps the division off near-zero
            // totals.
            if (blowing > SILENT) {
                for (int o = 0; o < count; o++) into[o] += down * blow[o] / blowing;
            }
            loudest = Math.max(loudest, Math.max(tearOpen, tearShut));
        }
        // Take yields the bus's next grain value, and the 0.35 pole softens its edges.
        frontOpen = Denormals.flush(frontOpen + FRONT_EDGE * (openFronts.take() - frontOpen));
        frontShut = Denormals.flush(frontShut + FRONT_EDGE * (shutFronts.take() - frontShut));
        open += frontOpen;
        closed += frontShut;

        if (openHeld > SILENT || shutHeld > SILENT) {
            float rush = hiss.next(white()) * HISS;
            open += rush * openHeld;
            closed += rush * shutHeld;
        }

        // Clap noise is drawn only while a clap is audible, and once both envelopes drop to SILENT
        // they are zeroed together.
        if (clapOpen > SILENT || clapShut > SILENT) {
            float slap = clapBand.next(white()) * CLAP;
            open += slap * clapOpen;
            closed += slap * clapShut;
            clapOpen *= CLAP_FALL;
            clapShut *= CLAP_FALL;
            loudest = Math.max(loudest, Math.max(clapOpen, clapShut));
        } else {
            // Clear both once both are quiet.
            clapOpen = clapShut = 0f;
        }

        letOpenDrive = Denormals.flush(letOpenDrive * LET_FALL);
        letOpen = Denormals.flush(letOpen + LET_RISE * (letOpenDrive - letOpen));
        letShutDrive = Denormals.flush(letShutDrive * LET_FALL);
        letShut = Denormals.flush(letShut + LET_RISE * (letShutDrive - letShut));
        if (letOpen > SILENT || letShut > SILENT) {
            float left = Math.max(letOpen, letShut);
            // While a let-off sounds, its band is placed again every 16 samples: left 0.5 gives a
            // top of 1700 Hz, so the air darkens as it fades.
            if (--sinceDarkened <= 0) {
                sinceDarkened = 16;
                letBand.place(240.0, 500f + 2_400f * Math.min(1f, left));
            }
            float breath = letBand.next(white()) * LET;
            open += breath * letOpen;
            closed += breath * letShut;
            loudest = Math.max(loudest, left);
        }
        // Fronts are divided by FRONT to put them on the envelope scale.
        loudest = Math.max(loudest, Math.max(Math.abs(frontOpen), Math.abs(frontShut)) / FRONT);

        // Winds down only once the grains are idle too.
        if (loudest > SILENT || !openFronts.idle() || !shutFronts.idle()) {
            running = AT_LEAST;
        } else if (--running == 0) {
            quiet();
        }
    }
    /**
     * Each getter returns what the last advance left, so read them after advance.
     */
    float into(int outlet) {
        return into[outlet];
    }
    float open() {
        return open;
    }
    float shut() {
        return closed;
    }

    /** Zeroes every envelope and filter. */
    private void quiet() {
        Arrays.fill(blowDrive, 0f);
        Arrays.fill(blow, 0f);
        Arrays.fill(whuffDrive, 0f);
        Arrays.fill(whuff, 0f);
        Arrays.fill(held, 0f);
        Arrays.fill(swell, 0f);
        Arrays.fill(into, 0f);
        tearOpen = tearShut = tearOpenDrive = tearShutDrive = 0f;
        clapOpen = clapShut = letOpen = letShut = letOpenDrive = letShutDrive = 0f;
        frontOpen = frontShut = closed = open = 0f;
        tear.clear();
        hiss.clear();
        clapBand.clear();
        letBand.clear();
    }

    /** Resets everything, grains and blades included. */
    void clear() {
        quiet();
        openFronts.clear();
        shutFronts.clear();
        Arrays.fill(asked, 0f);
        Arrays.fill(shut, 0f);
        seen = false;
        placedFor = -1f;
        sinceDarkened = 0;
        sinceClap = BETWEEN_CLAPS;
        running = 0;
    }

    /**
     * Maps white from [-1, 1) onto [0, 1].
     */
    private float unit() {
        return Math.clamp((white() + 1f) * 0.5f, 0f, 1f);
    }

    /**
     * This is a 13, 17, 5 xorshift step, divided by 2^31 to land in [-1, 1); the seed must be
     * nonzero, because xorshift keeps zero at zero.
     */
    private float white() {
        random ^= random << 13;
        random ^= random >>> 17;
        random ^= random << 5;
        return random / 2_147_483_648f;
    }
}
