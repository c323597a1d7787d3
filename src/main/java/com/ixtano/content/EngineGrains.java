/*
 * Builds and caches the exhaust grains. body and crack map their clamped and wrapped arguments to
 * a slot in an atomic array, build the grain on first use with makeBody or makeCrack, and return
 * the cached array after that. Both builders synthesise from a Noise seeded only by the grain's
 * own coordinates, then pass the result through finish, which centres, fades and normalises it.
 * Because nothing else feeds the seed, a grain rebuilt after a race matches the one it replaces.
 */
package com.ixtano.content;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * The shared bank of exhaust grains: one recorded-like pulse per firing, made from fixed seeds so
 * every engine, and every run, hears the same grains.
 *
 * <p>A body grain is the blowdown a firing pushes into its pipe: a sharp overpressure, a smaller
 * pull back, two port rings and some gas noise. A crack grain is the short rap at its front. Every
 * grain is scaled to unit energy, so a bigger grain is longer rather than louder. The arrays are
 * shared; callers only read them. Each grain is made the first time it is asked for, so no thread
 * pays for the whole bank at once; a grain made twice by a race comes out the same.
 */
final class EngineGrains {
    /**
     * Grain lengths and time constants are in samples at this rate, equal in value to
     * EngineNoteClock.RATE.
     */
    private static final int RATE = 32_000;

    /** Sizes, variants and takes the bank holds. */
    static final int SIZES = 3;
    /**
     * With SIZES, these fix the size of the two caches: 2 × 3 × 3 × 8 = 144 body slots and 3 × 8 =
     * 24 crack slots.
     */
    static final int VARIANTS = 3;
    static final int TAKES = 8;

    /** Body grain length per size; the biggest stays under the grain bus ring of 4096. */
    private static final int[] BODY_LENGTH = {1_400, 2_300, 3_600};
    /** Crack grain length per size. */
    private static final int[] CRACK_LENGTH = {240, 400, 640};

    /** Rise of the overpressure per size, in seconds. */
    private static final double[] RISE = {0.0004, 0.0007, 0.0011};
    /** Decay of the overpressure per size, in seconds. */
    private static final double[] FALL = {0.005, 0.009, 0.015};
    /** The lower port ring per size, in Hz. */
    private static final double[] RING_HZ = {430, 270, 160};
    /** The upper ring sits this far above the lower. */
    private static final double UPPER = 2.7;
    /** How much a soft, a plain and a hard grain sharpen the rise and brighten the gas. */
    private static final double[] HARDNESS = {0.6, 1.0, 1.6};
    /** The clatter ring of a compression-ignition firing. */
    private static final double CLATTER_HZ = 1_850;
    /** How far a take detunes its rings, either way. */
    private static final double DETUNE = 0.06;

    private static final EngineGrains BANK = new EngineGrains();

    /**
     * Indexed by bodyIndex; a null slot means that grain has not been made yet.
     */
    private final AtomicReferenceArray<float[]> body = new AtomicReferenceArray<>(2 * SIZES * VARIANTS * TAKES);
    /**
     * Indexed by size × TAKES + take, so size 1 take 2 sits at 10.
     */
    private final AtomicReferenceArray<float[]> crack = new AtomicReferenceArray<>(SIZES * TAKES);

    private EngineGrains() {
    }

    /** The shared bank. */
    static EngineGrains bank() {
        return BANK;
    }

    /**
     * A body grain.
     *
     * @param dense   compression ignition: a harder rise with a clatter ring
     * @param size    0 small to 2 big; out-of-range values are clamped
     * @param variant 0 soft, 1 plain, 2 hard
     * @param take    which of the eight takes, wrapped
     */
    float[] body(boolean dense, int size, int variant, int take) {
        int sized = Math.clamp(size, 0, SIZES - 1);
        int varied = Math.clamp(variant, 0, VARIANTS - 1);
        // floorMod wraps negative takes too, so take -1 picks take 7.
        int taken = Math.floorMod(take, TAKES);
        int at = bodyIndex(dense, sized, varied, taken);
        float[] grain = body.get(at);
        // Two threads may both find the slot empty and both build. The later set wins, and either
        // array serves because makeBody gives the same samples for the same arguments.
        if (grain == null) {
            grain = makeBody(dense, sized, varied, taken);
            body.set(at, grain);
        }
        return grain;
    }

    /** A crack grain for a size, 0 small to 2 big, and a take. */
    float[] crack(int size, int take) {
        int sized = Math.clamp(size, 0, SIZES - 1);
        int taken = Math.floorMod(take, TAKES);
        int at = sized * TAKES + taken;
        float[] grain = crack.get(at);
        if (grain == null) {
            grain = makeCrack(sized, taken);
            crack.set(at, grain);
        }
        return grain;
    }

    private static int bodyIndex(boolean dense, int size, int variant, int take) {
        // Take varies fastest, then variant, size and dense. A dense, size 2, variant 1, take 3
        // grain lands at ((1 × 3 + 2) × 3 + 1) × 8 + 3 = 131.
        return (((dense ? 1 : 0) * SIZES + size) * VARIANTS + variant) * TAKES + take;
    }

    private static float[] makeBody(boolean dense, int size, int variant, int take) {
        // The seed mixes in size, variant, take and dense, so changing any coordinate changes the
        // noise and detuning the grain draws.
        Noise noise = new Noise(0x2545F491 ^ (size * 7919 + variant * 104_729 + take * 1_299_709 + (dense ? 15_485_863 : 0)));
        int length = BODY_LENGTH[size];
        // A dense grain is 1.3 times harder: a plain dense grain has hardness 1.3, and a hard
        // dense one 2.08.
        double hard = HARDNESS[variant] * (dense ? 1.3 : 1.0);
        // A harder grain rises faster; a denser one also falls a little sooner.
        double rise = RISE[size] / hard * RATE;
        double fall = FALL[size] * (dense ? 0.8 : 1.0) * RATE;
        // The three detune draws come from the same noise before the loop, so reordering them
        // changes every grain.
        double low = RING_HZ[size] * (1.0 + DETUNE * noise.signed());
        double high = low * UPPER * (1.0 + DETUNE * noise.signed());
        double clatter = CLATTER_HZ * (1.0 + DETUNE * noise.signed());
        // The gas noise is low-passed; harder grains let more of the top through.
        float gasPole = (float) (1.0 - Math.exp(-2.0 * Math.PI * Math.min(6_000.0, 1_400.0 * hard) / RATE));
        // Every envelope is a running product, one decay per sample, rather than an exp each.
        double riseFall = Math.exp(-1.0 / rise);
        double pushFall = Math.exp(-1.0 / fall);
        double pullRiseFall = Math.exp(-1.0 / (3.0 * rise));
        double pullFall = Math.exp(-1.0 / (2.2 * fall));
        double ringFall = Math.exp(-1.0 / (1.6 * fall));
        double highFall = Math.exp(-1.0 / (0.7 * fall));
        // The clatter dies over 4 ms whatever the grain's size.
        double clatterFall = Math.exp(-1.0 / (0.004 * RATE));
        double rising = 1.0, pushing = 1.0, pullRising = 1.0, pulling = 1.0;
        double ringing = 1.0, highRinging = 1.0, clattering = 1.0;
        float gas = 0f;
        float[] grain = new float[length];
        for (int i = 0; i < length; i++) {
            double t = i;
            // The overpressure lobe, then a pull back below ambient about twice as long.
            double push = (1.0 - rising) * pushing;
            double pull = (1.0 - pullRising) * pulling;
            // The gas is scaled by push below, so it sounds mostly during the overpressure.
            gas += gasPole * (noise.signed() - gas);
            double sample = push - 0.55 * pull
                    + 0.35 * ringing * NoteMath.sin(2.0 * Math.PI * low * t / RATE)
                    + 0.12 * hard * highRinging * NoteMath.sin(2.0 * Math.PI * high * t / RATE)
                    + 0.45 * push * gas;
            if (dense) {
                sample += 0.18 * clattering * NoteMath.sin(2.0 * Math.PI * clatter * t / RATE);
            }
            grain[i] = (float) sample;
            rising *= riseFall;
            pushing *= pushFall;
            pullRising *= pullRiseFall;
            pulling *= pullFall;
            ringing *= ringFall;
            highRinging *= highFall;
            clattering *= clatterFall;
        }
        // The last eighth is faded, 175 samples for the smallest body grain.
        return finish(grain, length / 8);
    }

    private static float[] makeCrack(int size, int take) {
        Noise noise = new Noise(0x68E31DA4 ^ (size * 31_337 + take * 7_368_787));
        int length = CRACK_LENGTH[size];
        // An N-wave: a jump up, a straight fall through zero to the same depth, and back.
        int wave = length / 3;
        float bright = 0f;
        float last = 0f;
        float[] grain = new float[length];
        for (int i = 0; i < length; i++) {
            double n = i < wave ? 1.0 - 2.0 * i / wave : 0.0;
            // High-passed noise: white less its one-pole low-pass, fading over the grain.
            float white = noise.signed();
            // bright follows the noise through a low-pass, so white - bright keeps only the top.
            // The burst decays with a time constant of a quarter of the grain, 60 samples for the
            // smallest crack.
            bright += 0.25f * (white - bright);
            double burst = (white - bright) * Math.exp(-i / (0.25 * length));
            double sample = 0.8 * n + 0.6 * burst;
            // A light smoothing keeps the jump from being a single-sample click.
            last += 0.6f * ((float) sample - last);
            grain[i] = last;
        }
        // A sixth is faded at the tail, 40 samples for the smallest crack.
        return finish(grain, length / 6);
    }

    /** Takes out the mean, fades the tail and scales the grain to unit energy. */
    private static float[] finish(float[] grain, int tail) {
        double sum = 0;
        double weights = 0;
        for (int i = 0; i < grain.length; i++) {
            sum += grain[i];
            // The weights sum the same window that spreads the offset, so the total taken out
            // equals the sum and the mean comes out zero before the tail fade.
            weights += window(i, grain.length);
        }
        // The sum is taken out under a window that leaves the attack alone, so a grain adds no
        // lasting offset to its pipe.
        double offset = sum / weights;
        for (int i = 0; i < grain.length; i++) {
            grain[i] -= (float) (offset * window(i, grain.length));
        }
        // Raised-cosine fade: the factor falls from just under 1 to exactly 0 at the last sample,
        // where i + 1 reaches tail.
        for (int i = 0; i < tail; i++) {
            int at = grain.length - tail + i;
            grain[at] *= (float) (0.5 + 0.5 * Math.cos(Math.PI * (i + 1) / tail));
        }
        double energy = 0;
        for (float sample : grain) energy += sample * sample;
        // An all-zero grain stays zero instead of dividing by zero; any other grain ends with
        // energy 1.
        float scale = energy > 0 ? (float) (1.0 / Math.sqrt(energy)) : 0f;
        for (int i = 0; i < grain.length; i++) grain[i] *= scale;
        return grain;
    }

    /** 0 at the start, rising to 1 over the first quarter of the grain. */
    private static double window(int at, int length) {
        // Because the ramp is 4 × at / length, a 1400-sample grain reaches full weight at sample
        // 350.
        return Math.min(1.0, 4.0 * at / length);
    }

    /** Xorshift noise in [-1, 1); the seed is forced odd, so it is never zero. */
    private static final class Noise {
        private int state;

        Noise(int seed) {
            // A zero xorshift state would stay zero forever; setting the low bit rules that out.
            state = seed | 1;
        }

        float signed() {
            state ^= state << 13;
            state ^= state >>> 17;
            state ^= state << 5;
            // Dividing the signed int by 2^31 maps it into [-1, 1).
            return state / 2_147_483_648f;
        }
    }
}
