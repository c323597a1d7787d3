package com.ixtano.engine;

import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

/**
 * Flicker-score thresholds for kinetic parts.
 */
public final class FlickerBudget {
    public static final int LIMIT = 128;
    public static final int BUSY = 90;

    private FlickerBudget() {
    }

    /** Whether this part or any member of its network has a flicker score above {@link #BUSY}. */
    public static boolean busy(KineticBlockEntity be) {
        // Only scores strictly above BUSY count.
        if (be.getFlickerScore() > BUSY) return true;
        // A part with no network is judged by its own score alone.
        if (!be.hasNetwork()) return false;
        KineticNetwork network = be.getOrCreateNetwork();
        // Checks every member, so the cost grows with network size. The first busy member ends the
        // scan.
        for (KineticBlockEntity member : network.members.keySet()) {
            if (member.getFlickerScore() > BUSY) return true;
        }
        return false;
    }
}
