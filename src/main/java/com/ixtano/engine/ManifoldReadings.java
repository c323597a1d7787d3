package com.ixtano.engine;

import com.ixtano.content.airflow.ExhaustManifoldBlock;
import com.ixtano.content.airflow.HiFlowManifoldBlockEntity;
import com.ixtano.content.airflow.PlainManifoldBlock;
import com.ixtano.content.airflow.PortKind;
import com.ixtano.engine.sim.CylinderModel;
import com.ixtano.engine.sim.EngineSimulation;
import com.ixtano.engine.sim.ManifoldHeat;
import com.ixtano.engine.sim.PipeBore;
import com.ixtano.engine.topology.EngineLayout;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * What each port network's pipes show: the exhaust pipes' warmth, and the high-flow pipes' air
 * readout with the side of the pair that limits the flow.
 */
final class ManifoldReadings {

    /** How far a pair's flow ratio may stray from one before either side is named as limiting. */
    static final double EVEN = 0.02;

    private final EngineController engine;
    private double[] heat;
    /** The warmth each pipe width was last shown (-1 before the first reading), so the pipes are
     *  only updated when it changes. */
    private byte[] thinHot;
    private byte[] wideHot;

    ManifoldReadings(EngineController engine) {
        this.engine = engine;
    }

    void read(Level level) {
        var ports = engine.layout.ports();
        // The arrays are sized once, from the port count at the first reading, and are indexed by
        // port from then on.
        if (heat == null) {
            heat = new double[ports.size()];
            thinHot = new byte[ports.size()];
            wideHot = new byte[ports.size()];
            // -1 matches neither 0 nor 1, so the first reading always writes every exhaust pipe's
            // warmth.
            Arrays.fill(thinHot, (byte)-1);
            Arrays.fill(wideHot, (byte)-1);
        }
        boolean firing = !engine.sim.isStopped();
        for (int i = 0; i < ports.size(); i++) {
            EngineLayout.PortNetwork port = ports.get(i);
            if (port.pipes().isEmpty()) continue;
            boolean exhaust = port.kind() == PortKind.EXHAUST;

            if (exhaust) {
                // The pipes' heat eases toward the per-head heat leaving the cylinders on this port,
                // and toward nothing once the engine stops.
                double leaving = firing ? exhaustHeat(i) / EngineSimulation.TICK / Math.max(1, port.heads()) : 0;
                // Each reading closes 3% of the gap. From 0 toward a steady 100, heat is 3 after
                // one reading and about half way after 23 (0.97^23 ≈ 0.50).
                heat[i] += (leaving - heat[i]) * 0.03;
                // Each width is judged on its own and is given the warmth it was last shown.
                boolean thin = ManifoldHeat.hot(heat[i], false, thinHot[i] == 1);
                boolean wide = ManifoldHeat.hot(heat[i], true, wideHot[i] == 1);
                // Pipes are written only when either width's shown warmth flips, not on every
                // reading.
                if (thinHot[i] != (thin ? 1 : 0) || wideHot[i] != (wide ? 1 : 0)) {
                    thinHot[i] = (byte)(thin ? 1 : 0);
                    wideHot[i] = (byte)(wide ? 1 : 0);
                    for (BlockPos pipe : port.pipes())
                        ExhaustManifoldBlock.setHot(level, pipe, isWide(level, pipe) ? wide : thin);
                }
            }

            // Only wide pipes carry a readout: the bore's capacity and low-speed loss, the limiting
            // side, and for exhaust the heat load.
            PipeBore bore = port.bore();
            // Narrow bores get no readout, but their exhaust warmth above has already been
            // updated.
            if (!bore.wide()) continue;
            // Capacity is shown as a percentage above one, so 1.25 reads 25. The heat load is -1
            // on intake ports.
            var reading = new HiFlowManifoldBlockEntity.Reading(
                (int) Math.round((bore.capacity() - 1) * 100),
                (int) Math.round(bore.lowSpeedLoss() * 100),
                limitingSide(i, exhaust),
                exhaust ? (int) Math.round(ManifoldHeat.load(heat[i], true) * 100) : -1);
            for (BlockPos pipe : port.pipes())
                if (LoadedBlocks.blockEntity(level, pipe) instanceof HiFlowManifoldBlockEntity be)
                    be.reading(reading);
        }
    }

    /** Drops all heat and shows every pipe that was hot as cold. */
    void cool(Level level) {
        // Before the first reading there is nothing to cool.
        if (heat == null) return;
        var ports = engine.layout.ports();
        for (int i = 0; i < ports.size(); i++) {
            heat[i] = 0;
            // A port still at -1 (never read) is not 0, so its pipes are written cold as well.
            if (thinHot[i] != 0 || wideHot[i] != 0) {
                thinHot[i] = 0;
                wideHot[i] = 0;
                for (BlockPos pipe : ports.get(i).pipes())
                    ExhaustManifoldBlock.setHot(level, pipe, false);
            }
        }
    }

    /** The heat the cylinders exhausting into this port put out in the last engine tick. */
    private double exhaustHeat(int port) {
        double sum = 0;
        for (int c = 0; c < engine.models.size(); c++) {
            CylinderModel model = engine.models.get(c);
            // Cylinders and models share an index. A missing model adds no heat.
            if (model != null && engine.layout.cylinders().get(c).exhaust() == port)
                sum += model.exhaustHeatLastTick();
        }
        return sum;
    }

    /**
     * Averages this port's flow against the flow on the other side of each cylinder it serves; sides
     * with no flow are skipped, and with nothing to compare the pair counts as even.
     */
    private int limitingSide(int port, boolean exhaust) {
        double ratio = 0;
        int counted = 0;
        for (EngineLayout.Cylinder c : engine.layout.cylinders()) {
            int mine = exhaust ? c.exhaust() : c.intake();
            int other = exhaust ? c.intake() : c.exhaust();
            // A negative port on the other side means the cylinder has no port there, so it is
            // left out.
            if (mine != port || other < 0) continue;
            double theirs = engine.flow(other);
            if (theirs <= 0) continue;
            ratio += engine.flow(port) / theirs;
            counted++;
        }
        // With flows of 3 here against 4 there, the ratio is 0.75 and this side is named as
        // limiting (1).
        return side(counted == 0 ? 1 : ratio / counted);
    }

    /** 1 when this side flows less than the other, 2 when more, 0 when within {@link #EVEN}. */
    static int side(double ratio) {
        // With EVEN at 0.02, a ratio of 0.99 reads even and 1.03 reads 2.
        return ratio < 1 - EVEN ? 1 : ratio > 1 + EVEN ? 2 : 0;
    }

    private static boolean isWide(Level level, BlockPos pos) {
        // A pipe that is unloaded or not a plain manifold is treated as thin.
        return level.isLoaded(pos)
            && level.getBlockState(pos).getBlock() instanceof PlainManifoldBlock plain
            && plain.wide();
    }
}
