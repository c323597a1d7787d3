package com.ixtano.content;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * A passive tap on what was actually played and drawn. Reports are dropped while no listener
 * is set.
 */
public final class SoundProbe {
    @Nullable
    private static volatile Listener listener;

    private SoundProbe() {
    }

    /**
     * Passing null turns reporting off.
     */
    public static void listen(@Nullable Listener to) {
        listener = to;
    }

    /**
     * Lets callers skip gathering report data while nobody listens.
     */
    public static boolean active() {
        return listener != null;
    }

    /** An engine fired; ignored when {@code engine} is null. */
    public static void firing(@Nullable BlockPos engine) {
        // The listener is read once into a local, so a concurrent listen(null) between the check
        // and the call cannot null it out.
        Listener to = listener;
        if (to != null && engine != null)
            to.firing(engine);
    }

    /** A piece read a cycle angle. */
    static void sighting(BlockPos engine, double cycleDegrees) {
        Listener to = listener;
        if (to != null)
            to.sighting(engine, cycleDegrees);
    }

    /** A voice set its volume and pitch. */
    static void level(String voice, Object source, float volume, float pitch) {
        Listener to = listener;
        if (to != null)
            to.level(voice, source, volume, pitch);
    }

    /** A stream was read for {@code forward} samples. */
    static void streamRead(Object stream, int forward) {
        Listener to = listener;
        if (to != null)
            to.streamRead(stream, forward);
    }

    /** A voice produced {@code span} samples in {@code nanos} of work. */
    static void rendered(int span, long nanos) {
        Listener to = listener;
        if (to != null)
            to.rendered(span, nanos);
    }

    public interface Listener {
        void firing(BlockPos engine);

        void sighting(BlockPos engine, double cycleDegrees);

        void level(String voice, Object source, float volume, float pitch);

        void streamRead(Object stream, int forward);

        void rendered(int span, long nanos);
    }
}
