package com.ixtano.content.effects;

import com.ixtano.engine.Diagnosis;
import com.ixtano.engine.EngineState;

import org.jetbrains.annotations.Nullable;

/**
 * The sound cues an engine state change can trigger.
 *
 * <ul>
 *   <li>{@link #CATCH} — the engine starts running from cranking or a stall.</li>
 *   <li>{@link #STALL} — a running or coasting engine stalls.</li>
 *   <li>{@link #FLOOD} — a stall caused by water.</li>
 *   <li>{@link #OVERLOAD} — a stall out of the overloaded state.</li>
 * </ul>
 */
public enum EngineCues {
    /** No cue. */
    NONE,
    CATCH,
    STALL,
    FLOOD,
    OVERLOAD;

    /**
     * Turns one state change into a cue, telling stalls apart by their cause.
     *
     * @param from the state before the change, or {@code null} if none is known
     */
    public static EngineCues forChange(@Nullable EngineState from, EngineState to, Diagnosis.Cause cause) {
        // Only stalls are refined. Water wins over overload.
        EngineCues cue = forChange(from, to);
        if (cue != STALL) return cue;
        if (cause == Diagnosis.Cause.WATER) return FLOOD;
        return from == EngineState.OVERLOADED ? OVERLOAD : STALL;
    }

    public static EngineCues forChange(@Nullable EngineState from, EngineState to) {
        // With no previous state, or no change, there is no cue, so the first summary never plays
        // one.
        if (from == null || from == to) return NONE;
        boolean burning = to == EngineState.RUNNING || to == EngineState.OVERLOADED;
        // A catch only comes from cranking or stalled. Coasting back into running gives no cue.
        if (burning && (from == EngineState.CRANKING || from == EngineState.STALLED)) {
            return CATCH;
        }
        // A stall out of cranking gives no cue.
        if (to == EngineState.STALLED && (from == EngineState.RUNNING || from == EngineState.OVERLOADED
                || from == EngineState.COASTING)) {
            return STALL;
        }
        return NONE;
    }
}
