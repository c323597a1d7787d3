package com.ixtano.content;

/**
 * Tone settings for one engine note.
 */
record NoteTimbre(float lowHz, float lowGain, float highHz, float highGain, float dry, float flow,
                  float thump, float level, float roar, float topHz, boolean burbles, float thin) {
    NoteTimbre(float lowHz, float lowGain, float highHz, float highGain, float dry, float flow,
               float thump, float level, float roar, float topHz) {
        // Shorthand for a note that does not burble, with thin 0.
        this(lowHz, lowGain, highHz, highGain, dry, flow, thump, level, roar, topHz, false, 0);
    }

    /** A preset for engines with at least this many firings. */
    private record Kind(int firings, NoteTimbre timbre) {}

    private static final Kind[] BY_FIRINGS = {
        new Kind(1, new NoteTimbre(340, 1.6f,  950, 0.70f, 0.70f, 0.80f, 1.00f, 1.00f, 1.00f, 1300)),
        new Kind(2, new NoteTimbre(230, 1.7f,  640, 1.2f,  0.65f, 0.80f, 0.90f, 1.00f, 1.00f, 1150)),
        new Kind(3, new NoteTimbre(420, 1.6f, 1250, 0.90f, 0.60f, 0.90f, 0.50f, 1.15f, 0.90f, 1550)),
        new Kind(4, new NoteTimbre(200, 1.4f, 1250, 0.85f, 0.75f, 1.00f, 0.60f, 1.15f, 1.00f, 1300)),
        new Kind(5, new NoteTimbre(300, 1.9f,  820, 1.4f,  0.60f, 0.90f, 0.45f, 1.15f, 0.90f, 1300)),
        new Kind(6, new NoteTimbre(270, 2.6f,  620, 0.50f, 0.55f, 0.50f, 0.35f, 1.20f, 0.65f, 1200)),
        new Kind(8, new NoteTimbre(350, 1.8f, 1750, 0.85f, 0.65f, 0.90f, 0.40f, 1.15f, 0.90f, 1900)),
        new Kind(10, new NoteTimbre(450, 2.0f, 1900, 0.80f, 0.55f, 0.75f, 0.30f, 1.20f, 0.85f, 2050)),
        new Kind(12, new NoteTimbre(300, 1.0f, 750, 2.2f,  0.80f, 0.40f, 0.20f, 1.25f, 0.65f, 1250)),
        new Kind(16, new NoteTimbre(580, 2.0f, 1300, 1.2f, 0.55f, 0.45f, 0.25f, 1.20f, 0.80f, 1450)),
    };

    // Each preset is pushed away from the presets' mean, taken in log space, by this factor.
    private static final double APART = 2.1;
    /**
     * This must stay below BY_FIRINGS, which it reads during class initialisation.
     */
    private static final NoteTimbre[] SET = spread();

    private static NoteTimbre[] spread() {
        // Presets of 12 firings and more stay as they are and are left out of the mean.
        int n = 0;
        // This assumes BY_FIRINGS is sorted by firings, so the first n entries are exactly those
        // below 12.
        for (Kind kind : BY_FIRINGS) if (kind.firings < 12) n++;
        double[] mean = new double[8];
        for (int k = 0; k < n; k++) {
            double[] v = parts(BY_FIRINGS[k].timbre);
            // This is the log of the geometric mean; every part must be positive.
            for (int i = 0; i < mean.length; i++) mean[i] += Math.log(v[i]) / n;
        }
        NoteTimbre[] out = new NoteTimbre[BY_FIRINGS.length];
        for (int k = 0; k < out.length; k++) {
            NoteTimbre t = BY_FIRINGS[k].timbre;
            if (k >= n) { out[k] = t; continue; }
            double[] v = parts(t);
            // Starting at 1 leaves lowHz unspread. A part twice the mean becomes 2^2.1 ≈ 4.29
            // times the mean.
            for (int i = 1; i < mean.length; i++) v[i] = Math.exp(mean[i] + APART * (Math.log(v[i]) - mean[i]));
            // Spreading can push dry and thump past 1, so both are capped. level, topHz, burbles
            // and thin are kept as they were.
            out[k] = new NoteTimbre((float) v[0], (float) v[1], (float) v[2], (float) v[3],
                    Math.min(1, (float) v[4]), (float) v[5], Math.min(1, (float) v[6]),
                    t.level, (float) v[7], t.topHz, t.burbles, t.thin);
        }
        return out;
    }

    /** The eight parts the mean is taken over. */
    private static double[] parts(NoteTimbre t) {
        return new double[] { t.lowHz, t.lowGain, t.highHz, t.highGain, t.dry, t.flow, t.thump, t.roar };
    }

    private static final NoteTimbre BURBLE =
            new NoteTimbre(92f, 1.90f, 420f, 0.75f, 0.65f, 0.60f, 0.65f, 1.00f, 0.90f, 1700f, true, 0f);
    private static final NoteTimbre ROTARY =
            new NoteTimbre(380f, 2.40f, 1700f, 2.2f, 0.60f, 0.55f, 0.20f, 1.50f, 0.45f, 3000f);
    /** How far uneven firing lowers the resonances. */
    private static final float UNEQUAL_LOWERS = 0.50f;
    /** How far uneven firing dulls the high gain. */
    private static final float UNEQUAL_DULLS = 0.70f;
    /** A spread of firing strengths above this burbles. */
    private static final float BURBLES = 0.25f;
    /** Only engines with at least this many firings burble. */
    private static final int BURBLES_FROM = 6;
    private static final float DIESEL_LOW = 0.80f;
    private static final float DIESEL_HIGH = 0.72f;
    private static final float DIESEL_FLOW = 0.65f;
    /** The diesel's low resonance, once lowered by {@code DIESEL_LOW}. */
    private static final float DIESEL_BODY_HZ = 155f;
    private static final float DIESEL_BODY_GAIN = 1.9f;
    /** The least thump a diesel has. */
    private static final float DIESEL_THUMP = 0.45f;
    private static final float DIESEL_ROAR = 1.2f;
    private static final float DIESEL_CLATTER = 1.3f;
    /** How many octaves the resonances move across the whole run range. */
    private static final double RUN_OCTAVES = 0.7;

    /** What a fully opened burbling note is scaled by. */
    private static final float OPEN_LOW = 1.3f;
    private static final float OPEN_HIGH_GAIN = 2.2f;
    private static final float OPEN_DRY = 1.35f;
    private static final float OPEN_THUMP_LOST = 0.80f;
    private static final float OPEN_THIN = 0.65f;

    NoteTimbre opened(float open) {
        // The same instance comes back, so identity-based retuning sees no change.
        if (!burbles || open <= 0f) return this;
        // Fully open, this means lowHz × 1.3, highGain × 2.2, dry × 1.35, thump × 0.2 and thin
        // 0.65.
        return new NoteTimbre(lowHz * (1f + (OPEN_LOW - 1f) * open), lowGain,
                highHz, highGain * (1f + (OPEN_HIGH_GAIN - 1f) * open),
                dry * (1f + (OPEN_DRY - 1f) * open), flow, thump * (1f - OPEN_THUMP_LOST * open),
                level, roar, topHz, burbles, OPEN_THIN * open);
    }

    static NoteTimbre of(float[] lope, float run, float unequal, boolean dense, boolean rotary) {
        NoteTimbre kind = rotary ? ROTARY : kind(lope);
        // run 0 raises the resonances by 2^0.35 ≈ 1.27, 0.5 leaves them, and 1 lowers them to ≈
        // 0.785.
        float moved = (float) Math.pow(2, (0.5 - run) * RUN_OCTAVES);
        // A rotary never gets the diesel body, though dense still scales its frequencies and flow
        // below.
        if (dense && !rotary) kind = diesel(kind);
        return new NoteTimbre(kind.lowHz * moved * (1f - UNEQUAL_LOWERS * unequal) * (dense ? DIESEL_LOW : 1f),
                kind.lowGain, kind.highHz * moved * (1f - UNEQUAL_LOWERS * unequal) * (dense ? DIESEL_HIGH : 1f),
                kind.highGain * (1f - UNEQUAL_DULLS * unequal),
                kind.dry, kind.flow * (dense ? DIESEL_FLOW : 1f), kind.thump, kind.level, kind.roar, kind.topHz * (dense ? DIESEL_HIGH : 1f), kind.burbles, kind.thin);
    }

    /** The diesel body under a preset: its own low resonance, more clatter, thump and roar. */
    private static NoteTimbre diesel(NoteTimbre kind) {
        // Dividing by DIESEL_LOW cancels the later multiplication in of(), so the low resonance
        // lands on 155 Hz before the run and unequal shifts.
        return new NoteTimbre(DIESEL_BODY_HZ / DIESEL_LOW, DIESEL_BODY_GAIN, kind.highHz, kind.highGain * DIESEL_CLATTER,
                kind.dry, kind.flow, Math.max(kind.thump, DIESEL_THUMP),
                kind.level, kind.roar * DIESEL_ROAR, kind.topHz, kind.burbles, kind.thin);
    }

    /** The burbling preset for an engine with uneven firings, otherwise the preset for its firing count. */
    private static NoteTimbre kind(float[] lope) {
        // Fewer than six firings never burble, whatever their spread.
        if (lope.length >= BURBLES_FROM) {
            float weakest = Float.MAX_VALUE, strongest = 0;
            for (float strength : lope) {
                weakest = Math.min(weakest, strength);
                strongest = Math.max(strongest, strength);
            }
            if (strongest - weakest > BURBLES) return BURBLE;
        }
        NoteTimbre found = SET[0];
        // This keeps the last preset whose count fits. Seven firings take the six preset; none
        // takes SET[0].
        for (int k = 0; k < BY_FIRINGS.length; k++)
            if (lope.length >= BY_FIRINGS[k].firings) found = SET[k];
        return found;
    }
}
