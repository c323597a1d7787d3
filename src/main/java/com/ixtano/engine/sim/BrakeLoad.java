package com.ixtano.engine.sim;

import java.util.List;

/**
 * The load braking and choked cylinders put on the shaft.
 */
public final class BrakeLoad {
    /**
     * The largest share of the spare power the brake may spend in one tick, so
     * a near-zero rpm cannot demand an unbounded torque.
     */
    static final double SPARE_SHARE = 0.99;

    private BrakeLoad() {}

    /**
     * The torque the braked or choked cylinders absorbed over their last
     * cycles, as a positive number.
     */
    public static double torque(List<CylinderModel> cylinders) {
        double taken = 0;
        for (int i = 0; i < cylinders.size(); i++) {
            CylinderModel cylinder = cylinders.get(i);
            if (cylinder.brake > 0 || cylinder.choke > 0) {
                CycleStats last = cylinder.lastCycle();
                // Cylinders that injected fuel are firing, not braking.
                if (!(last.fuelInjected > 0) && Double.isFinite(last.work)) {
                    // Only negative work counts. Dividing by the cycle in radians gives a mean
                    // torque: work of -720 over a 720-degree cycle (4 pi rad) adds about 57.3.
                    taken -= Math.min(0, last.work) / Math.toRadians(cylinder.cycleDegrees());
                }
            }
        }
        return taken;
    }

    /**
     * The brake torque applied this tick: the scaled brake torque, capped so
     * that at this speed it spends at most {@link #SPARE_SHARE} of the spare
     * power. Zero at standstill or at a non-finite speed.
     */
    public static double impact(double bleedTorque, double impactEaten, double spareBefore, double rpm) {
        double rps = Math.abs(rpm);
        if (rps == 0 || !Double.isFinite(rps)) return 0;
        // Negative torques and scales count as none.
        double wanted = Math.max(0, bleedTorque) * Math.max(0, impactEaten);
        // Power is torque times speed, so this caps the torque at spare * 0.99 / rps. Spare 100 at
        // rpm 50 allows at most 1.98.
        double impact = Math.min(wanted, spareBefore * SPARE_SHARE / rps);
        // A negative spare would give a negative cap. It is clamped to zero rather than letting
        // the brake push the shaft.
        return Double.isFinite(impact) ? Math.max(0, impact) : 0;
    }

}
