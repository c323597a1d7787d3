package com.ixtano.content;

/**
 * Drive and rasp added to the note by open outlets.
 */
final class NoteStraight {
    /** The weight of an outlet whose pipe has no gas in it yet. */
    static final float STUB = 0.65f;
    /** At this much gas in the pipe its weight is all in. */
    static final float PIPE_FROM = 0.40f;
    /** Drive in decibels at full bark, with no density. */
    private static final float DRIVE = 1f;
    /** Drive in decibels at full bark and full density. */
    private static final float DENSE_DRIVE = 0f;
    /** Rasp at full bark, with no density. */
    private static final float RASP = 1.5f;
    /** Rasp at full bark and full density. */
    private static final float DENSE_RASP = 0.25f;
    /** The rasp is what lies above this frequency. */
    private static final float RASP_HZ = 2200f;
    private static final float RASP_AMOUNT = (float) (1 - Math.exp(-2 * Math.PI * RASP_HZ / 32000));
    /** How fast the bark is followed. */
    private static final float GLIDE = 0.006849315f;

    private float share = -1f;
    private float drive = 1f;
    private float rasp;
    private float low;

    /** How much the outlets bark: the open ones, weighted by how open they are and by the gas in their pipes. */
    static float bark(float[] muffled, int outlets, EngineNoteSynth.Voice voice) {
        float open = 0f;
        float barked = 0f;
        for (int o = 0; o < outlets; o++) {
            float clear = 1f - muffled[o];
            // A pipe's weight runs from 0.65 when empty to 1 at 0.4 of gas. For example, 0.2 gives
            // 0.65 + 0.35 * 0.5 = 0.825.
            float piped = STUB + (1 - STUB) * Math.min(1f, voice.pipe(o) / PIPE_FROM);
            open += clear;
            // Weighting by clear squared and then dividing by the sum of clear makes a half-open
            // outlet count for half as much as a full one.
            barked += clear * clear * piped;
        }
        // All outlets closed: no bark.
        return open > 1e-3f ? barked / open : 0f;
    }

    /** Follows the newest bark. */
    void follow(float bark, float dense) {
        // The first reading is taken as it is.
        share = share < 0f ? bark : share + (bark - share) * GLIDE;
        float decibels = share * (DRIVE + (DENSE_DRIVE - DRIVE) * dense);
        // Converts decibels to gain: 1 dB gives about 1.122. Zero or less leaves the gain at 1.
        drive = decibels > 0f ? (float) Math.pow(10, decibels / 20f) : 1f;
        rasp = share * (RASP + (DENSE_RASP - RASP) * dense);
    }

    /** One sample with the rasp and drive added. */
    float next(float open) {
        low = Denormals.flush(low + RASP_AMOUNT * (open - low));
        // open minus its low-pass is the part above about 2200 Hz, added back scaled by rasp.
        return (open + rasp * (open - low)) * drive;
    }

    void clear() {
        low = 0f;
        // -1 marks "no reading yet", so the next follow takes its bark unglided.
        share = -1f;
        drive = 1f;
        rasp = 0f;
    }
}
