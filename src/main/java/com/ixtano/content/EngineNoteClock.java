/*
 * Holds only the pacing constants. EngineNotePcm.lengthOfRead picks each read's size from them,
 * and EngineNoteDrive derives its speed lead from QUEUED_SAMPLES. Priming covers 4 × 800 = 3200
 * samples, or 0.1 s, and the queue ahead of a rendered block is 3 × 1600 = 4800 samples, or 0.15
 * s.
 */
package com.ixtano.content;

/**
 * How the note streams are paced: the sample rate, the short reads that prime a fresh stream, and
 * the reads that follow once it runs.
 *
 * <p>The sound engine asks a fresh stream for a few buffers of a second each before it starts
 * playing. Granting each of those only a short read keeps the queue, and so the delay between the
 * engine and its note, small.
 */
final class EngineNoteClock {
    /** Samples per second of every note stream. */
    static final int RATE = 32_000;

    /** How many reads prime a fresh stream. */
    static final int PRIMING_READS = 4;
    /** Samples granted to each priming read: 25 ms. */
    static final int PRIMING_READ = 800;
    /** Samples granted to each read once the stream runs: 50 ms, one game tick. */
    static final int RUNNING_READ = 1_600;

    /** Samples rendered by the priming reads; past this the stream is running. */
    static final int PRIMED_SAMPLES = PRIMING_READS * PRIMING_READ;

    /**
     * Samples queued ahead of a block when it is rendered, so roughly how long after rendering it
     * is heard: the buffers still waiting in front of it.
     */
    static final int QUEUED_SAMPLES = (PRIMING_READS - 1) * RUNNING_READ;

    /**
     * Never instantiated; only the constants are read.
     */
    private EngineNoteClock() {
    }
}
