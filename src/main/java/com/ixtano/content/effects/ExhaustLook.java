package com.ixtano.content.effects;

import com.ixtano.engine.sim.CycleResult;
import com.ixtano.engine.sim.Knock;

/**
 * What the exhaust looks like after one combustion cycle: how many puffs, their colour,
 * opacity, size, speed, rise and life, and how much flame and pop go with them. Also the
 * smaller cues around it: intake spit, chuffing back, preignition rattle and knock ping.
 */
public record ExhaustLook(
        int puffs,
        float red, float green, float blue, float alpha, float scale, float speed, float lift, int lifetime,
        float flame, float pop) {
    /** Loudness of a backfire. */
    public static final float BACKFIRE_LOUDNESS = 1.0F;

    /** Loudness of an anti-lag bang, quieter than a backfire. */
    public static final float ANTI_LAG_LOUDNESS = 0.65F;

    /** No exhaust at all. */
    public static final ExhaustLook NOTHING = new ExhaustLook(0, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0, 0.0F, 0.0F);

    /** The mixture at which a rich burn is as sooty as it gets. */
    private static final float SOOTIEST = 1.85F;

    /** Thinning below which no haze shows. */
    private static final float HAZE_FROM = 0.08F;

    /** Thinning at which the haze is full. */
    private static final float HAZE_FULL = 0.4F;

    /** The work at and above which a rich, hot burn shows flame. */
    private static final float FLAME_WORK = 0.55F;

    /** The pop of an unburned charge meeting a hot pipe. */
    private static final float AFTERFIRE = 0.3F;

    /** The intake spit of a too-lean cycle. */
    private static final float SPIT = 0.35F;

    /**
     * What one cycle of an engine gives to go on.
     *
     * @param result       how the cycle went
     * @param rich         whether the mixture runs rich
     * @param lean         whether the mixture runs lean
     * @param mixture      the mixture strength; may be NaN
     * @param load         how hard the engine is working, 0..1
     * @param rev          how far the engine is revved, 0..1
     * @param temperature  how hot the engine runs; below 0.3 counts as cold
     * @param thinning     how far the exhaust has been thinned, shown as haze
     * @param othersFiring whether other cylinders are firing
     * @param catching     whether the engine is just catching
     */
    public record Engine(CycleResult result, boolean rich, boolean lean, float mixture, float load, float rev,
            float temperature, float thinning, boolean othersFiring, boolean catching) {
    }

    /** Reads a cycle. A result that neither fired nor left its charge unburned shows {@link #NOTHING}. */
    public static ExhaustLook of(Engine conditions) {
        final float rev = clamp(conditions.rev(), 0.0F, 1.0F);
        if (conditions.result() == CycleResult.FIRED) {
            return burned(conditions, rev);
        }

        // This is checked after FIRED. Every other result falls through to NOTHING.
        if (unlit(conditions.result())) {
            return unburned(conditions, rev);
        }

        return NOTHING;
    }

    /** Whether a cycle left its charge unburned. */
    public static boolean unlit(CycleResult result) {
        return result == CycleResult.NO_IGNITION
                || result == CycleResult.NO_SPARK
                || result == CycleResult.TOO_LEAN
                || result == CycleResult.TOO_RICH
                || result == CycleResult.FOULED;
    }

    private static ExhaustLook burned(Engine c, float rev) {
        // Load has a floor of 0.25, so a load of 0 gives 0.25 and a load of 1 gives 1. Inputs up
        // to about 1.13 raise it to the 1.1 cap.
        final float load = clamp(0.25F + (0.75F * c.load()), 0.0F, 1.1F);
        // A temperature of 0.7 gives full warmth, and 0.84 or more reaches the 1.2 cap.
        final float warmth = clamp(c.temperature() / 0.7F, 0.0F, 1.2F);

        final float flame;
        final float pop;

        final float cloud;
        final float opacity;
        final float puff;
        int grains;
        if (c.rich()) {
            // Mixture 1.85 gives 1, and anything at or below 1.4 reads as the 0.25 floor. A NaN
            // mixture reads as 0.6.
            final float densityShare = Float.isNaN(c.mixture())
                    ? 0.6F
                    : clamp((c.mixture() - 1.25F) / 0.6F, 0.25F, 1.0F);
            // Richer mixtures go darker: cloud falls from 0.1625 at the floor to 0.05 at full
            // density.
            cloud = 0.2F - (0.15F * densityShare);
            opacity = 0.6F + (0.3F * densityShare);
            puff = 1.1F + (0.5F * densityShare);
            grains = densityShare > 0.6F ? 4 : 3;
            if (load >= FLAME_WORK && c.temperature() >= 0.3D) {
                // Full density at full load gives 0.1 + 0.2 + 0.55 = 0.85. At load 0.55 it gives
                // 0.3.
                flame = clamp(
                        0.1F + (0.2F * densityShare) + (0.55F * densityShare * clamp((load - FLAME_WORK) / (1.0F - FLAME_WORK), 0.0F, 1.0F)),
                        0.0F, 0.95F);
                pop = 0.05F * densityShare;
            } else {
                flame = 0.0F;
                pop = 0.0F;
            }
        } else {
            cloud = c.lean() ? 0.62F : 0.44F;
            opacity = (c.lean() ? 0.24F : 0.3F) + (0.3F * load);
            puff = 0.75F + (0.45F * load);
            grains = load > 0.6F ? 3 : 2;
            flame = 0.0F;
            pop = 0.0F;
        }

        float red = cloud;
        float green = cloud;
        float blue = cloud;
        float alpha = opacity;
        float extent = puff;

        // Thinned exhaust turns toward a pale blue haze
        final float haze = clamp((c.thinning() - HAZE_FROM) / (HAZE_FULL - HAZE_FROM), 0.0F, 1.0F);
        if (haze > 0.0F) {
            final float mix = 0.65F * haze;
            red += (0.50F - red) * mix;
            green += (0.57F - green) * mix;
            blue += (0.74F - blue) * mix;
            alpha += 0.15F * haze;
        }

        // A cold engine gives whiter, thicker, bigger smoke
        final float cold = clamp((0.3F - c.temperature()) / 0.3F, 0.0F, 1.0F);
        if (cold > 0.0F) {
            final float mix = 0.7F * cold;
            red += (0.94F - red) * mix;
            green += (0.94F - green) * mix;
            blue += (0.94F - blue) * mix;
            alpha += 0.2F * cold;
            extent += 0.3F * cold;
        }

        // An engine that is just catching coughs out a burst of darker, thicker smoke
        if (c.catching()) {
            red *= 0.55F;
            green *= 0.55F;
            blue *= 0.55F;
            alpha = Math.max(alpha, 0.8F);
            extent += 0.5F;
            grains += 3;
        }

        // Alpha is clamped only here, after every addition. Lifetime for extent 1 and cold 0 is 30
        // + 14 = 44.
        return new ExhaustLook(grains, red, green, blue,
                clamp(alpha, 0.0F, 0.95F), extent, ExhaustJet.exitSpeed(rev, load),
                0.2F + (0.45F * warmth),
                Math.round(30.0F + (14.0F * extent) + (10.0F * cold)), flame, pop);
    }

    private static ExhaustLook unburned(Engine c, float rev) {
        // Unburned charge pops only while other cylinders fire and the engine is at least 0.3
        // warm.
        final boolean popIsAudible = c.othersFiring() && c.temperature() >= 0.3D;
        final float pop = popIsAudible ? 0.3F : 0.0F;
        if (c.result() == CycleResult.FOULED) {
            // A fouled plug gives dark soot
            return new ExhaustLook(2, 0.07F, 0.07F, 0.07F, 0.85F, 1.2F,
                    ExhaustJet.exitSpeed(rev, 0.0F), 0.2F, 40, 0.0F, pop);
        }

        return new ExhaustLook(2, 0.86F, 0.86F, 0.76F, 0.4F, 1.0F,
                ExhaustJet.exitSpeed(rev, 0.0F), 0.08F, 36, 0.0F, pop);
    }

    /**
     * How much spits back out of the intake this cycle: only a too-lean cycle while other
     * cylinders are firing and the engine is not cold.
     *
     * @param result       the cycle's result
     * @param othersFiring whether other cylinders are firing
     * @param temperature  how hot the engine runs; below 0.3 nothing spits
     */
    public static float intakeSpit(CycleResult result, boolean othersFiring, float temperature) {
        if (result != CycleResult.TOO_LEAN || !othersFiring || temperature < 0.3D) return 0.0F;
        return 0.35F;
    }

    /**
     * Whether a cylinder chuffs back: its exhaust is shut while its intake is not.
     *
     * @param exhaustShut whether the exhaust is shut
     * @param intakeShut  whether the intake is shut
     */
    public static boolean chuffsBack(boolean exhaustShut, boolean intakeShut) {
        return exhaustShut && !intakeShut;
    }

    /**
     * How hard preignition rattles the engine, nothing below 0.01 and otherwise rising from 0.25
     * to 0.85 as preignition reaches 0.35.
     */
    public static float preignitionRattle(float preignition) {
        // Preignition 0.175 gives 0.25 + 0.6 * 0.5 = 0.55.
        if (preignition < 0.01F) return 0.0F;

        return 0.25F + (0.6F * clamp(preignition / 0.35F, 0.0F, 1.0F));
    }

    /**
     * The chance of an audible knock ping, none when the knock cannot be heard. Past four
     * cylinders the chance is shared out, so more cylinders do not ping more often than four.
     *
     * @param preignition how much preignition there is
     * @param cylinders   the engine's cylinders
     */
    public static float knockPing(float preignition, int cylinders) {
        if (!Knock.audible(preignition)) return 0.0F;
        final float density = 0.2F + (0.3F * (float) Knock.intensity(preignition));
        // Eight cylinders halve each pipe's chance, keeping the engine-wide rate at four
        // cylinders' worth.
        return cylinders > 4 ? density * 4.0F / cylinders : density;
    }

    private static float clamp(float value, float min, float max) {
        // Unlike ExhaustJet's clamp, this lets a NaN pass through unchanged.
        return Math.max(min, Math.min(max, value));
    }
}
