/*
 * Bundles cleaned parameters with the values derived from them. of rebuilds the timbre every time
 * but reuses the previous strokes when the firing angles still match. It also reuses the previous
 * lope when, in addition, the outlet map is equal.
 */
package com.ixtano.content;

import java.util.Arrays;

record NotePrepared(
        EngineNoteSynth.Params params,
        float closest,
        int outlets,
        float[] lope,
        float depth,
        NoteTimbre timbre,
        NoteStrokes strokes
) {
    static NotePrepared of(EngineNoteSynth.Params clean, NotePrepared before) {
        // Outlet counts above four are capped at four.
        int ringing = Math.min(4, clean.voice().outlets());
        boolean sameFirings = before != null && before.strokes.isFor(clean.firingAngles());
        // lope depends on both angles and outlet map, so equal firings alone are not enough to
        // reuse it.
        float[] lope = sameFirings
                && Arrays.equals(clean.voice().outlet(), before.params.voice().outlet())
                ? before.lope
                : EngineNoteVoicing.lope(clean.firingAngles(), clean.voice().outlet());

        return new NotePrepared(
                clean,
                NoteInput.closest(clean.firingAngles()),
                ringing,
                lope,
                EngineNoteVoicing.depth(clean.firingAngles().length),
                NoteTimbre.of(lope, NoteInput.meanRun(clean.voice(), ringing),
                        NoteInput.unequalRuns(clean.voice(), ringing),
                        clean.voice().ignition() == EngineNoteSynth.Ignition.COMPRESSION,
                        clean.voice().rotary()),
                sameFirings
                        ? before.strokes
                        : NoteStrokes.of(clean.firingAngles()));
    }
}
