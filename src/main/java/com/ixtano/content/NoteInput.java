/*
 * Validates synth parameters before use. Any firing angle that is non-finite or outside [0, 720)
 * makes the whole input SILENT. Otherwise every float is clamped to its range, with non-finite
 * values becoming 0, and the voice is rebuilt with four outlets, pipe lengths defaulting to 0.5.
 * closest, unequalRuns and meanRun derive spacing and pipe statistics for later stages.
 */
package com.ixtano.content;

final class NoteInput {
    private static final double CYCLE = 720.0;

    private NoteInput() {
    }

    static EngineNoteSynth.Params clean(EngineNoteSynth.Params params) {
        // Null angles become an empty array, which passes the range check and leaves zero firings.
        float[] firingAngles = params.firingAngles() == null
                ? new float[0]
                : params.firingAngles();
        for (float angle : firingAngles) {
            if (!Float.isFinite(angle) || angle < 0.0f || angle >= CYCLE) {
                return EngineNoteSynth.Params.SILENT;
            }
        }

        // Both rpm (up to 20000) and load (up to 1.3) accept values above 1.
        return new EngineNoteSynth.Params(
                finite(params.rpm(), 0.0f, 20000.0f),
                firingAngles,
                finite(params.firingShare(), 0.0f, 1.0f),
                finite(params.load(), 0.0f, 1.3f),
                finite(params.combustion(), 0.0f, 1.0f),
                finite(params.size(), 0.0f, 1.0f),
                finite(params.sharpness(), 0.0f, 1.0f),
                finite(params.roughness(), 0.0f, 1.0f),
                clean(params.voice(), firingAngles.length)
        );
    }

    private static EngineNoteSynth.Voice clean(EngineNoteSynth.Voice voice, int firings) {
        // A null voice falls back to PLAIN instead of being rebuilt.
        if (voice == null) {
            return EngineNoteSynth.Voice.PLAIN;
        }
        int most = 4;
        int[] outlet = new int[firings];
        // An outlet map of the wrong length leaves all zeros, sending every firing to outlet 0.
        if (voice.outlet() != null && voice.outlet().length == firings) {
            for (int i = 0; i < firings; i++) {
                outlet[i] = Math.clamp(voice.outlet()[i], 0, most - 1);
            }
        }
        float[] pipes = new float[most];
        for (int o = 0; o < most; o++) {
            // Pipe lengths missing past the supplied array default to 0.5.
            pipes[o] = voice.pipeLength() != null && o < voice.pipeLength().length
                    ? finite(voice.pipeLength()[o], 0.0f, 1.0f)
                    : 0.5f;
        }
        return new EngineNoteSynth.Voice(outlet, pipes,
                voice.ignition() == null ? EngineNoteSynth.Ignition.SPARK : voice.ignition(),
                finite(voice.precision(), 0.0f, 1.0f), finite(voice.enclosure(), 0.0f, 1.0f),
                muffles(voice.muffle()), voice.rotary(), finite(voice.brake(), 0.0f, 1.0f),
                muffles(voice.choke()));
    }

    private static float[] muffles(float[] wanted) {
        // A null or empty array stays empty. Otherwise the result is padded or cut to four
        // entries, with zeros filling the gaps.
        if (wanted == null || wanted.length == 0) {
            return new float[0];
        }
        float[] muffles = new float[4];
        for (int o = 0; o < muffles.length; o++) {
            muffles[o] = o < wanted.length ? finite(wanted[o], 0.0f, 1.0f) : 0.0f;
        }
        return muffles;
    }

    static float finite(float value, float min, float max) {
        // A non-finite value yields 0 even when 0 lies outside [min, max].
        return Float.isFinite(value) ? Math.clamp(value, min, max) : 0.0f;
    }

    static float closest(float[] firingAngles) {
        // With fewer than two firings the gap is the full 720 cycle.
        if (firingAngles.length < 2) {
            return (float) CYCLE;
        }
        float least = (float) CYCLE;
        for (int i = 0; i < firingAngles.length; i++) {
            float next = i + 1 < firingAngles.length
                    ? firingAngles[i + 1]
                    : firingAngles[0] + (float) CYCLE;
            // Gaps are taken in array order, and the last one wraps to the first plus 720. For
            // example, angles 0, 180, 360 and 540 give 180.
            least = Math.min(least, next - firingAngles[i]);
        }
        return least;
    }

    static float unequalRuns(EngineNoteSynth.Voice voice, int outlets) {
        float shortest = 1.0f;
        // The seeds 1 and 0 assume pipe values in [0, 1]. With zero outlets the result is max(0,
        // −1) = 0.
        float longest = 0.0f;
        for (int o = 0; o < outlets; o++) {
            shortest = Math.min(shortest, voice.pipe(o));
            longest = Math.max(longest, voice.pipe(o));
        }
        return Math.max(0.0f, longest - shortest);
    }

    static float meanRun(EngineNoteSynth.Voice voice, int outlets) {
        float sum = 0.0f;
        for (int o = 0; o < outlets; o++) {
            sum += voice.pipe(o);
        }
        // With zero outlets the division gives NaN.
        return sum / outlets;
    }
}
