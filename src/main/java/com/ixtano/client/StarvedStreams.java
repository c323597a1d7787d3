package com.ixtano.client;

/**
 * Decides when a streaming source that stopped on its own should be resumed, and counts the
 * resumes.
 */
public final class StarvedStreams {
    /** OpenAL's AL_STOPPED source state. */
    public static final int AL_STOPPED = 0x1014;

    /** How many times a stream was resumed. */
    private static volatile int resumed = 0;

    private StarvedStreams() {
    }

    /**
     * True for one of our sources that is stopped without having been stopped on purpose and
     * still has buffers queued.
     */
    public static boolean resume(boolean ours, boolean stoppedOnPurpose, int state, int queued) {
        // A stopped source with no buffers queued has simply finished, so it is not resumed.
        return ours && !stoppedOnPurpose && state == AL_STOPPED && queued > 0;
    }

    public static int resumed() {
        // The count is incremented before it is returned, so the first resume returns 1.
        return ++resumed;
    }

    public static int count() {
        return resumed;
    }
}
