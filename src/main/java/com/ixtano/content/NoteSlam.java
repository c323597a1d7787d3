package com.ixtano.content;

/**
 * A slam at each firing at low speed: a soft-clipped hit with some room under it, faded out as the
 * engine speeds up. All of its edges are eased.
 */
final class NoteSlam {
    /**
     * Every one-pole coefficient and decay below assumes this sample rate, so changing it retunes
     * all of them.
     */
    private static final int RATE = 32000;

    /** Below this firing rate the slam is at full strength. */
    static final float WHOLE_TO = 14f;
    /** Above this firing rate the slam is gone. */
    static final float GONE_FROM = 48f;
    /** Below this firing rate the room under the slam is at full strength. */
    private static final float APART_TO = 12f;
    /** Above this firing rate the room is gone. */
    static final float TONE_AT = 40f;
    /** Longest decay of a slam, in seconds. */
    private static final float LONGEST = 0.055f;
    /** Decay of a slam as a share of the gap between firings. */
    private static final float OF_THE_GAP = 0.25f;
    /** How fast the envelope follows a strike. */
    private static final float RISE = amount(900);
    private static final float DRIVE = 0.7f;
    /** The firing rate at which the drive is halved. */
    private static final float DRIVE_HALVED_AT = 20f;
    /** Clip level for positive swings. */
    private static final float KNEE = 1.7f;
    private static final float BELOW = 0.75f;
    private static final float EASED_AMOUNT = amount(160);
    private static final float WEIGHT_AMOUNT = amount(150);
    /** How much of the low part is taken out before the drive. */
    private static final float EASED = 0.6f;
    /** How much of the deep part comes back as room. */
    private static final float WEIGHT = 0.7f;
    private static final float ROOM = 0.3f;
    /** How far the output is trimmed while a slam is heard. */
    private static final float TRIM = 0.35f;
    /** How far the thump is lowered while a slam is heard. */
    static final float THUMP_LOST = 0.4f;
    /** How far the sound between firings is lowered. */
    private static final float HUSHED = 0.1f;

    private float share;
    private float apart;
    private float fall;
    private float drive;

    private float struck;
    private float envelope;
    private float low;
    /** Two one-poles in series under the body's. */
    private float deeper;
    private float deepest;

    /**
     * Tunes share, apart, fall and drive for a standing engine before the first sample.
     */
    NoteSlam() { pace(0f); }

    /** One-pole coefficient for a cutoff of {@code hz}. */
    private static float amount(float hz) {
        return (float) (1.0 - Math.exp(-2.0 * Math.PI * hz / RATE));
    }

    /** 1 below {@code from}, 0 above {@code to}, eased between. */
    private static float fading(float from, float to, float at) {
        // from and to must differ. For example, fading(14, 48, 31) gives x = 0.5, which
        // smoothsteps to 0.5.
        float x = Math.clamp((to - at) / (to - from), 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    /** Retunes for a new firing rate. */
    void pace(float firingsASecond) {
        share = fading(WHOLE_TO, GONE_FROM, firingsASecond);
        apart = fading(APART_TO, TONE_AT, firingsASecond);
        // The decay time is the shorter of 55 ms and a quarter of the gap between firings. At 20
        // firings a second the gap is 50 ms, giving 12.5 ms and fall ≈ exp(-1/400) ≈ 0.9975.
        // Flooring the rate at 1 keeps a zero or negative rate from dividing by zero.
        fall = (float) Math.exp(-1f / (Math.min(LONGEST, OF_THE_GAP / Math.max(1f, firingsASecond)) * RATE));
        // At 0 firings a second the drive is 0.7; at 20 it is 0.35.
        drive = DRIVE / (1f + firingsASecond / DRIVE_HALVED_AT);
    }

    /** Arms a slam; the strongest strike still decaying wins. */
    void strike(float strength) {
        // The max keeps a weaker strike from cutting short a stronger one still decaying. Above
        // GONE_FROM share is 0, so strikes arm nothing.
        struck = Math.max(struck, Math.min(1f, strength) * share);
    }

    /** Gain for the thump while slams are heard. */
    float thump(float open) {
        return 1f - THUMP_LOST * share * open * (1f - apart);
    }

    /** The share of the room in a sample. */
    float held(float open) {
        return apart * open;
    }

    /** Gain for the sound between firings. */
    float between(float open) {
        return 1f - HUSHED * apart * open;
    }

    /** Runs one sample through the slam, scaled by {@code open}. */
    float next(float in, float open) {
        low = Denormals.flush(low + EASED_AMOUNT * (in - low));
        deeper = Denormals.flush(deeper + WEIGHT_AMOUNT * (in - deeper));
        deepest = Denormals.flush(deepest + WEIGHT_AMOUNT * (deeper - deepest));
        struck = Denormals.flush(struck * fall);
        envelope = Denormals.flush(envelope + RISE * (struck - envelope));
        float amount = envelope * open;
        // With no envelope or nothing open, the input passes unchanged. The filters above are
        // still fed, so they stay current.
        if (amount == 0f) return in;
        float driven = (in - EASED * amount * (1f - apart) * low) * (1f + drive * amount);
        // Negative swings clip lower than positive ones.
        float knee = driven > 0f ? KNEE : 0.75f * KNEE;
        // The square root favours the clipped path: an amount of 0.25 already mixes in half of it.
        float mix = (float) Math.sqrt(amount);
        // knee * tanh(x / knee) is near linear for small x and never passes ±knee.
        float hit = in + mix * (knee * NoteMath.tanh(driven / knee) - in);
        float room = mix * apart;
        // At full mix the output is trimmed to 65%.
        return (hit * (1f - ROOM * room) + WEIGHT * room * deepest) * (1f - TRIM * mix);
    }

    void clear() {
        // Only the running state is reset; the tuning from pace is kept.
        deepest = deeper = low = envelope = struck = 0f;
    }
}
