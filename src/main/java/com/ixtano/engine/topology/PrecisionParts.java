package com.ixtano.engine.topology;

import com.ixtano.engine.sim.CylinderModel;
import com.ixtano.engine.sim.CylinderSpec;
import com.ixtano.engine.sim.PartEffects;
import com.ixtano.engine.sim.Tuning;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Bit flags for the precision parts fitted to an engine block. Bits 0..3 are
 * the per-cylinder parts, bits 4..5 the compression choice, bits 6..7 the
 * piston ring count and bits 8..9 the rotor trim.
 */
public final class PrecisionParts {

    public static final int BORE = 1;
    public static final int HEAD = 2;
    public static final int PISTON = 4;
    public static final int INJECTOR = 8;
    /**
     * ALL covers only bits 0..3, so count() and any has(dyno, ALL) ignore the compression, ring
     * and rotor bits.
     */
    public static final int ALL = BORE | HEAD | PISTON | INJECTOR;

    public static final int HIGH_COMPRESSION = 16;
    public static final int LOW_COMPRESSION = 32;

    private static final int RING_SHIFT = 6;
    /**
     * Two bits at 6..7 hold a ring count of 0..3.
     */
    private static final int RING_MASK = 3 << RING_SHIFT;
    public static final int LIGHTWEIGHT_ROTOR = 1 << 8;
    public static final int PRECISION_ROTOR = 1 << 9;

    private PrecisionParts() {
    }

    /**
     * True if any bit of part is set, so a multi-bit mask such as ALL matches when just one of its
     * parts is fitted.
     */
    public static boolean has(int dyno, int part) {
        return (dyno & part) != 0;
    }

    public static int count(int dyno) {
        // Example: BORE | PISTON | HIGH_COMPRESSION counts 2.
        return Integer.bitCount(dyno & ALL);
    }

    /** A rotary only takes the injector and its rotor part. */
    public static CylinderSpec rotarySpec(int dyno) {
        return CylinderSpec.buildRotary(has(dyno, INJECTOR), rotor(dyno));
    }

    public static CylinderSpec spec(int dyno) {
        return spec(dyno, List.of());
    }

    public static int withRings(int dyno, int rings) {
        // The old ring bits are cleared first so the new count replaces them. The count is
        // clamped, so 5 stores 3 and -1 stores 0.
        return (dyno & ~RING_MASK) | (Math.clamp(rings, 0, 3) << RING_SHIFT);
    }

    public static int rings(int dyno) {
        return (dyno & RING_MASK) >> RING_SHIFT;
    }

    public static double ringSeal(int dyno) {
        // Example: 2 rings give a seal of 1.02.
        return 1.0 + 0.01 * rings(dyno);
    }

    public static PartEffects.@Nullable Part compression(int dyno) {
        // If both compression bits are set, high compression wins.
        if (has(dyno, HIGH_COMPRESSION)) return PartEffects.Part.HIGH_COMPRESSION;
        if (has(dyno, LOW_COMPRESSION)) return PartEffects.Part.LOW_COMPRESSION;
        return null;
    }

    public static CylinderSpec spec(int dyno, List<String> ownModifiers) {
        return CylinderSpec.build(
                has(dyno, BORE), has(dyno, HEAD), has(dyno, PISTON),
                has(dyno, INJECTOR), compression(dyno), ownModifiers);
    }

    /** The rotor part, falling back to the compression part when no rotor part is fitted. */
    public static PartEffects.@Nullable Part rotor(int dyno) {
        // Lightweight wins over precision when both bits are set. A rotary with only a compression
        // bit gets that compression part as its rotor part.
        if (has(dyno, LIGHTWEIGHT_ROTOR)) return PartEffects.Part.LIGHTWEIGHT_ROTOR;
        if (has(dyno, PRECISION_ROTOR)) return PartEffects.Part.PRECISION_ROTOR;
        return compression(dyno);
    }

    /** Exactly 1.0 without a rotor part, otherwise 1.15 blended by the Precision multiplier. */
    public static double rotorExhaustEnergy(int dyno) {
        // rotor() falls back to the compression part, so a compression bit alone also yields the
        // blended value. Only with no rotor and no compression bit is this 1.0.
        return rotor(dyno) == null ? 1.0
                : Tuning.blend(1.15, Tuning.precisionBonus);
    }

    public static void fitRotor(CylinderModel m, int dyno) {
        // All three fields are overwritten, including back to 0 or 1.0 when a part is absent.
        m.rotorEarlyLoss = rotorEarlyLoss(dyno);
        m.rotorBoostGain = rotorBoostGain(dyno);
        m.exhaustEnergy = rotorExhaustEnergy(dyno);
    }

    /** Early loss from high compression, 0 otherwise. */
    public static double rotorEarlyLoss(int dyno) {
        return has(dyno, HIGH_COMPRESSION) ? 0.080 * Tuning.precisionBonus : 0;
    }

    /** Boost gain from low compression, 0 otherwise. */
    public static double rotorBoostGain(int dyno) {
        return has(dyno, LOW_COMPRESSION) ? 0.12 * Tuning.precisionBonus : 0;
    }

    /** Crank drag from high compression, 0 otherwise. */
    public static double crankDrag(int dyno) {
        return has(dyno, HIGH_COMPRESSION) ? 0.15 * Tuning.precisionBonus : 0;
    }

    /** Extra heat from lighting a low-compression cylinder; 1.0 when it does not apply. */
    public static double lightingHeat(int dyno) {
        if (!has(dyno, LOW_COMPRESSION)) {
            return 1.0;
        }
        double scale = Tuning.blend(PartEffects.of(PartEffects.Part.LOW_COMPRESSION).compression(),
                Tuning.precisionBonus);
        // Only a blended scale below 1.0 raises heat. Example: a scale of 0.8 gives 1.25 to the
        // 0.3 power, about 1.069.
        return scale < 1.0 ? Math.pow(1.0 / scale, 0.30000000000000004) : 1.0;
    }
}
