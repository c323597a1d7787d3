/*
 * Splits grains between an open and a shut GrainBus according to muffle, then smooths each bus
 * output with a one-pole of coefficient edge. Compression ignition uses the lower edge of 0.24, so
 * its raps rise more softly than spark raps at 0.40.
 */
package com.ixtano.content;

final class NoteRaps {
    private static final float SPARK_EDGE = 0.40f;

    private static final float DIESEL_EDGE = 0.24f;

    private final GrainBus openBus = new GrainBus();
    private final GrainBus shutBus = new GrainBus();
    private float edge = SPARK_EDGE;
    private float open;
    private float shut;

    void ignition(boolean compression) {
        edge = compression ? DIESEL_EDGE : SPARK_EDGE;
    }

    void strike(float[] grain, float gain, float muffle) {
        // The two shares always sum to gain. For example, muffle 0.3 sends 0.7 of the gain to open
        // and 0.3 to shut.
        openBus.strike(grain, gain * (1.0f - muffle));
        shutBus.strike(grain, gain * muffle);
    }

    float open() {
        open = Denormals.flush(open + edge * (openBus.take() - open));
        return open;
    }

    float shut() {
        shut = Denormals.flush(shut + edge * (shutBus.take() - shut));
        return shut;
    }

    boolean idle() {
        return openBus.idle() && shutBus.idle();
    }

    void clear() {
        openBus.clear();
        shutBus.clear();
        shut = open = 0.0f;
    }
}
