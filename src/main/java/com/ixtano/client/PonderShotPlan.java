package com.ixtano.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Which ticks of a Ponder scene to capture: one tick before each keyframe after the settle time,
 * and the last tick, thinned to at most {@link #PER_SCENE}.
 */
final class PonderShotPlan {

    static final int PER_SCENE = 8;

    private PonderShotPlan() {}

    /**
     * Ticks to capture for a scene with the given keyframes and {@code total} ticks. Keyframes at or
     * before {@code settle} are skipped; the final tick is always included.
     */
    static List<Integer> times(List<Integer> keyframes, int total, int settle) {
        List<Integer> all = new ArrayList<>();
        for (int key : keyframes) {
            // One tick before each keyframe, so the shot shows the scene before it changes.
            if (key > settle) all.add(key - 1);
        }
        // A scene of 0 ticks still gets tick 0, not −1. This can repeat the last keyframe's tick.
        all.add(Math.max(total - 1, 0));

        if (all.size() <= PER_SCENE) return all;

        // Spread evenly across the run, keeping the first and the last.
        List<Integer> thinned = new ArrayList<>();
        for (int i = 0; i < PER_SCENE; i++) {
            // Example: 15 candidates give indices round(i × 14 / 7) = 0, 2, …, 14.
            thinned.add(all.get(Math.round(i * (all.size() - 1) / (float) (PER_SCENE - 1))));
        }
        return thinned;
    }
}
