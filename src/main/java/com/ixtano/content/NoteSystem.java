package com.ixtano.content;

import java.util.Arrays;

/**
 * The exhaust body: the pulse spread through a chain of all-pass chambers, a roar of filtered noise that
 * follows the pulse's power, and a two-pole low-pass over both.
 */
final class NoteSystem {
    private static final int RATE = 32000;
    /** Share of the pulse heard directly. */
    private static final float DIRECT = 0.8f;
    /** Share of the pulse heard through the chambers. */
    private static final float SPREAD = 0.45f;

    /** The roar is noise band-passed between these two. */
    private static final float ROAR_TOP = pole(420);
    private static final float ROAR_FLOOR = pole(70);
    /** The rasp is noise low-passed here. */
    private static final float RASP_TOP = pole(1500);
    private static final float RASP_SHARE = 0.3f;
    /** How fast the flutter wanders. */
    private static final float FLUTTER = pole(70);
    /** Flutter depth when fully covered. */
    private static final float FLUTTER_DEPTH = 0.6f;
    private static final float ROAR_GAIN = 2f;

    /** Share of the slow average that keeps the roar going when the power falls away. */
    private static final float FLOOR_SHARE = 0.1f;

    /** The slow average of the power, with a time constant of 0.12 s. */
    private static final float USUAL = (float) (1 - Math.exp(-1 / (0.12 * RATE)));
    /** How fast the roar's strength follows the power, with a time constant of 6 ms. */
    private static final float EASE = (float) (1 - Math.exp(-1 / (0.006 * RATE)));
    /** How fast the power rises, with a time constant of 4 ms. */
    private static final float SWELL = (float) (1 - Math.exp(-1 / (0.004 * RATE)));
    private static final float FLUTTER_GAIN = 15f;
    /** Decay of the power over the gap between firings, in time constants. */
    private static final double FALLS = 3;
    private static final double SHORTEST = 0.012;
    private static final double LONGEST = 1.0 / 2.5;
    /** The firing rates between which the sound goes from bare to covered. */
    private static final float BARE_AT = 10f;
    private static final float COVERED_AT = 50f;
    private static final float BARE_GAIN = 0.35f;
    private static final float BARE_FLUTTER = 0.15f;

    private final Chamber[] chambers = {
            new Chamber(3.7e-3), new Chamber(6.1e-3), new Chamber(10.3e-3), new Chamber(17.1e-3)
    };

    /** The pulse's power, rising fast and decaying at the release. */
    private float power;
    /** The slow average of the power. */
    private float usual;
    private float level;

    /** Per-sample decay of the power. */
    private float release = 0.998f;
    /** 0 for a bare sound at low firing rates, 1 for a covered one at high. */
    private float covered = 1f;
    private float roarTop;
    private float roarFloor;
    private float rasp;
    private float flutter;
    private float topOne, topTwo;

    private float topAmount = 1f;
    /** The timbre the low-pass was last tuned for. */
    private NoteTimbre tuned;
    /** How far every frequency is bent. */
    private float bend = 1f, roarTopAmount = ROAR_TOP, roarFloorAmount = ROAR_FLOOR, raspAmount = RASP_TOP;
    private int random;

    void bend(float times) {
        if (times == bend) return;
        bend = times;
        tuned = null;
        roarTopAmount = pole(420 * times);
        roarFloorAmount = pole(70 * times);
        raspAmount = pole(1500 * times);
    }

    /** Seeds the noise. */
    NoteSystem(int seed) { random = seed; }

    private static float pole(double hz) { return (float) (1 - Math.exp(-2 * Math.PI * hz / RATE)); }

    /** The share of the roar kept under the hush. */
    private float kept = 1f;
    void hush(float hush) { kept = NoteDense.roar(hush); }

    /** Retunes the release and the cover for a new firing rate. */
    void pace(float firingsASecond) {
        // The power decays over the gap between firings.
        double apart = Math.clamp(1 / (firingsASecond + 0.01), SHORTEST, LONGEST);
        // The power falls by e^-3 over one gap. At 20 firings a second the gap is 50 ms = 1600
        // samples, so release ≈ 0.99813.
        release = (float) Math.exp(-3 / (apart * RATE));
        // covered is 0 at 10 firings or below, 1 at 50 or above, and 0.5 at 30.
        covered = Math.clamp((firingsASecond - BARE_AT) / (COVERED_AT - BARE_AT), 0f, 1f);
    }

    /** One sample in; chambers, roar and low-pass. */
    float next(float in, NoteTimbre timbre) {
        // This compares by identity: a new but equal timbre still retunes. bend clears tuned to
        // force a retune.
        if (timbre != tuned) { tuned = timbre; topAmount = pole(timbre.topHz() * bend); }
        float spread = in;
        for (Chamber chamber : chambers) spread = chamber.next(spread);
        float pulse = DIRECT * in + SPREAD * spread;

        float square = pulse * pulse;
        // The power rises with a 4 ms time constant and otherwise decays by the release each
        // sample.
        power = square > power ? power + SWELL * (square - power) : power * release;
        usual += USUAL * (square - usual);
        // Flooring tiny values to zero lets isSilent become true and avoids denormals.
        if (power < 1e-18f) power = 0f;
        if (usual < 1e-18f) usual = 0f;

        // Xorshift noise.
        random ^= random << 13;
        random ^= random >>> 17;
        random ^= random << 5;
        // Scales the signed word into [-1, 1).
        float white = random / 2147483648f;

        roarTop += roarTopAmount * (white - roarTop);
        roarFloor += roarFloorAmount * (roarTop - roarFloor);
        rasp += raspAmount * (white - rasp);
        // The flutter takes the low half of the noise word.
        flutter += FLUTTER * ((random << 16) / 2147483648f - flutter);
        // The flutter depth goes from 0.15 bare to 0.6 covered. The max keeps the flutter from
        // flipping the roar's sign.
        float uneven = Math.max(0f, 1 + (BARE_FLUTTER + (FLUTTER_DEPTH - BARE_FLUTTER) * covered) * FLUTTER_GAIN * flutter);

        float noise = (roarTop - roarFloor + RASP_SHARE * (rasp - roarTop) * covered) * uneven;
        // The square root turns power back into amplitude. Using a tenth of the slow average as a
        // floor keeps some roar between firings.
        float backlog = (float) Math.sqrt(Math.max(power, FLOOR_SHARE * usual));
        level = Denormals.flush(level + EASE * (backlog - level));
        float roar = noise * level * ROAR_GAIN * (0.35f + 0.65f * covered) * timbre.roar() * kept;

        topOne = Denormals.flush(topOne + topAmount * ((pulse + roar) - topOne));
        topTwo = Denormals.flush(topTwo + topAmount * (topOne - topTwo));
        return topTwo;
    }

    boolean isSilent() { return power < 0.01f && usual < 0.01f && level < 0.1f; }

    void clear() {
        for (Chamber chamber : chambers) chamber.clear();
        // Tuning (release, covered, bend) and the noise word are kept.
        topTwo = topOne = flutter = rasp = roarFloor = roarTop = level = usual = power = 0f;
    }

    /** An all-pass delay of a fixed length. */
    private static final class Chamber {
        private static final float SHARE = 0.62f;

        private final float[] line;
        private int at;

        /**
         * The length is truncated: 3.7 ms gives 118 samples.
         */
        Chamber(double seconds) { line = new float[(int) (seconds * RATE)]; }

        float next(float in) {
            float old = line[at];
            // This is an all-pass: +0.62 feedback into the line, -0.62 feed-forward out of it.
            float kept = Denormals.flush(in + SHARE * old);
            line[at] = kept;
            if (++at == line.length) at = 0;
            return old - SHARE * kept;
        }

        void clear() { Arrays.fill(line, 0f); }
    }
}
