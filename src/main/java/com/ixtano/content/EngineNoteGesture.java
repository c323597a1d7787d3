/*
 * Describes scripted start and stall gestures as Kind constants that hold tuning numbers, with
 * static curves that read those numbers at a given share of the way through. Stalls use
 * rundownSeconds and restTicks for timing, and rpm, burning and misfire over the run-down. Catches
 * use catchSeconds, misfire and flare. Nothing is stored, so each call gives the same answer
 * whichever thread makes it.
 */
package com.ixtano.content;

/**
 * The start and stall gestures the note plays on its own: a stall runs the engine down from the
 * speed it was heard at and lets it rock to rest; a catch flares the speed past the engine's own
 * before it settles.
 *
 * <p>Everything here is a pure function of the kind, the speed the gesture starts from and how far
 * through it is, so the game thread can tell how long a gesture lasts while the audio thread plays
 * it.
 */
final class EngineNoteGesture {
    /**
     * restTicks converts seconds to ticks at this rate.
     */
    private static final int TICKS_PER_SECOND = 20;

    /** Speed at which a run-down takes its full time. */
    private static final float FULL_RPM = 256f;
    /** Share of the full run-down time even the slowest engine takes. */
    private static final float SHORTEST_SHARE = 0.4f;
    /** From the end of a run-down until the rest rock has knocked its last, in seconds. */
    static final float REST_SECONDS = 0.35f;

    /**
     * Each constant lists, in order, dies, seconds, shape, burns, sputter, slam, sigh, flare, thud
     * and ring. Stalls leave flare at 0, and catches leave burns, slam and sigh at 0.
     */
    enum Kind {
        /** Dragged down by its load: firing hard nearly to the end, then stopping short. */
        LUGGED_STALL(true, 0.55f, 0.7f, 0.75f, 0.1f, 1.0f, 0.3f, 0f, 0.9f, 2f),
        /** Out of fuel: the firings thin and sputter while it coasts down. */
        STARVED_STALL(true, 1.4f, 1.0f, 0.85f, 0.7f, 0.5f, 0.6f, 0f, 0.3f, 1f),
        /** A plain stall: the firings die early and the engine coasts to a stop. */
        STALL(true, 0.9f, 1.4f, 0.25f, 0.2f, 0.7f, 0.4f, 0f, 0.5f, 1f),
        /** The engine catches and flares a little. */
        CATCH(false, 0.7f, 1f, 0f, 0.3f, 0f, 0f, 0.18f, 0.5f, 1f),
        /** A cold or long-cranked catch: it stumbles first, then flares hard. */
        HARD_CATCH(false, 1.0f, 1f, 0f, 0.6f, 0f, 0f, 0.32f, 1.0f, 1.5f);

        private final boolean dies;
        /** A run-down's length at full speed, or a catch's length, in seconds. */
        final float seconds;
        /** How the speed falls: above 1 it drops early, below 1 it holds and then drops late. */
        final float shape;
        /** Share of a run-down through which the firings keep burning. */
        final float burns;
        /** Chance a firing fails, at its worst. */
        final float sputter;
        /** Strength of the rest rock, and of the sigh under it. */
        final float slam;
        final float sigh;
        /** How far a catch overshoots the engine's speed, as a share of it. */
        final float flare;
        /** Strength of the thud a gesture strikes: a catch at its start, a stall as it stops. */
        final float thud;
        /** How much longer thumps and thuds ring while the gesture plays. */
        final float ring;

        Kind(boolean dies, float seconds, float shape, float burns, float sputter, float slam,
             float sigh, float flare, float thud, float ring) {
            this.dies = dies;
            this.seconds = seconds;
            this.shape = shape;
            this.burns = burns;
            this.sputter = sputter;
            this.slam = slam;
            this.sigh = sigh;
            this.flare = flare;
            this.thud = thud;
            this.ring = ring;
        }

        /** Whether the gesture ends with the engine stopped. */
        boolean dies() {
            return dies;
        }
    }

    private EngineNoteGesture() {
    }

    /**
     * Ticks from the start of a gesture until it has come to rest: the run-down and the rest rock
     * for a stall, 0 for a catch, which hands straight back to the engine.
     *
     * @param from the speed the gesture starts from, in rpm
     */
    static int restTicks(Kind kind, float from) {
        if (!kind.dies()) return 0;
        // For example a plain stall from 256 rpm runs down in 0.9 s and rests 0.35 s later: 25
        // ticks.
        return (int) Math.ceil((rundownSeconds(kind, from) + REST_SECONDS) * TICKS_PER_SECOND);
    }

    /** How long a stall takes to run down from {@code from} rpm, in seconds. */
    static float rundownSeconds(Kind kind, float from) {
        // Speed is the share of FULL_RPM, so a stall from 128 rpm takes 0.4 + 0.6 × 0.5 = 0.7 of
        // its kind's seconds, 0.63 s for a plain stall. A non-finite start takes the shortest,
        // 0.4.
        float speed = Float.isFinite(from) ? Math.clamp(Math.abs(from) / FULL_RPM, 0f, 1f) : 0f;
        return kind.seconds * (SHORTEST_SHARE + (1f - SHORTEST_SHARE) * speed);
    }

    /** How long a catch plays before the engine's own speed takes over, in seconds. */
    static float catchSeconds(Kind kind) {
        return kind.seconds;
    }

    /** The speed a stall has run down to, {@code through} 0 at its start to 1 at rest. */
    static float rpm(Kind kind, float from, float through) {
        // through is clamped, so past 1 the speed stays at 0 and before 0 it stays at from; a
        // negative from gives 0 throughout.
        float left = 1f - Math.clamp(through, 0f, 1f);
        // Shape 1 falls in a straight line; a plain stall at shape 1.4 is down to 38% halfway.
        return Math.max(0f, from) * (float) Math.pow(left, kind.shape);
    }

    /** How much of its burning a stall keeps, {@code through} 0 to 1. */
    static float burning(Kind kind, float through) {
        // LUGGED_STALL burns through 75% of its run-down and STALL only 25%. Catches have burns 0,
        // so they return 0 before the division is reached.
        float at = Math.clamp(through, 0f, 1f);
        if (at >= kind.burns) return 0f;
        // Eases out over the burning share, e.g. half of it gone keeps three quarters.
        float x = at / kind.burns;
        return 1f - x * x;
    }

    /**
     * The chance that a firing fails, {@code through} 0 to 1: a stall sputters more as it dies, a
     * hard catch stumbles at its start.
     */
    static float misfire(Kind kind, float through) {
        float at = Math.clamp(through, 0f, 1f);
        // For a stall, the chance grows in a straight line to sputter at rest. For a catch, it
        // starts at sputter and falls to 0 at 0.3 through, so HARD_CATCH is at 0.3 by 0.15
        // through.
        return kind.dies() ? kind.sputter * at : kind.sputter * Math.max(0f, 1f - at / 0.3f);
    }

    /**
     * The share by which a catch lifts the engine's speed, {@code through} 0 to 1: rising to its
     * flare a third of the way in and easing back to nothing at the end.
     */
    static float flare(Kind kind, float through) {
        float at = Math.clamp(through, 0f, 1f);
        // Stalls have no flare, and the end returns exactly 0.
        if (kind.dies() || at >= 1f) return 0f;
        // x e^(1 - x) peaks at 1 when x is 1, that is a third of the way through.
        float x = at * 3f;
        // CATCH a third of the way in lifts the speed by 0.18 × 1 × (1 - 1/9) = 0.16, about 16%.
        float bump = x * (float) Math.exp(1f - x);
        // The tail is eased to zero so the handover to the engine's speed has no step.
        return kind.flare * bump * (1f - at * at);
    }
}
