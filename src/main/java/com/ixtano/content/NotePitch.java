/*
 * Converts a pipe length in 0–1 into a pitch multiplier. A length of 0.5 is neutral. Shorter pipes
 * rise up to one octave at 0, and longer pipes fall up to 0.4 octave at 1.
 */
package com.ixtano.content;

final class NotePitch {
    private static final double STUB_OCTAVES = 1.0;
    private static final double LONG_OCTAVES = 0.4;

    private static final double BOOM_HZ = 55.0;

    private NotePitch() {
    }

    static double pitch(float size, float pipe) {
        // The size factor runs from 1.3 at size 0 to 0.7 at size 1.
        return (1.30 - 0.60 * size) * pipeTone(pipe);
    }

    static double pipeTone(double pipe) {
        return Math.pow(2.0, 2.0 * (0.5 - pipe) * (pipe < 0.5 ? STUB_OCTAVES : LONG_OCTAVES));
    }

    static double boomNote(float equalPipe) {
        // The 0.35 exponent softens the pipe effect. Pipe 0 raises 55 Hz by 2^0.35, to about 70
        // Hz.
        return BOOM_HZ * Math.pow(pipeTone(equalPipe), 0.35);
    }
}
