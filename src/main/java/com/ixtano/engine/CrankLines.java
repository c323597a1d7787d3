package com.ixtano.engine;

import com.ixtano.engine.sim.Torsion;
import com.ixtano.engine.topology.EngineLayout;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/// Turns an engine layout's segments into the per-segment arrays that [Torsion](Torsion) works on.
final class CrankLines {
    static int[] throwsPerLine(EngineLayout layout) {
        // Both flag arrays are rebuilt from the segments on each call and share their indexing.
        return Torsion.throwsPerLine(throwFlags(layout), lineStarts(layout));
    }

    /// Each line's weight, from the flex of its segments.
    static double[] weights(EngineLayout layout) {
        List<EngineLayout.Segment> segments = layout.segments();
        double[] flex = new double[segments.size()];
        // flex is indexed like the segments, matching the flag arrays.
        for (int i = 0; i < flex.length; i++) flex[i] = segments.get(i).type().flex;
        return Torsion.weightPerLine(throwFlags(layout), lineStarts(layout), flex);
    }

    /// The friction of the segment at `throwPos`, or 0 if there is none.
    static double friction(EngineLayout layout, BlockPos throwPos) {
        // The first segment at throwPos wins.
        for (EngineLayout.Segment segment : layout.segments()) if (segment.pos().equals(throwPos)) {
            return segment.type().friction;
        }
        return 0;
    }

    private static boolean[] throwFlags(EngineLayout layout) {
        List<EngineLayout.Segment> segments = layout.segments();
        boolean[] isThrow = new boolean[segments.size()];
        for (int i = 0; i < isThrow.length; i++) isThrow[i] = segments.get(i).isThrow();
        return isThrow;
    }

    /// A new line starts wherever a segment is not next to the previous one along the shaft axis.
    static private boolean[] lineStarts(EngineLayout layout) {
        List<EngineLayout.Segment> segments = layout.segments();
        boolean[] startsLine = new boolean[segments.size()];
        Direction.Axis axis = layout.axis();
        Direction up = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
        // Index 0 is left false; the first segment is never flagged as a line start.
        for (int i = 1; i < startsLine.length; i++) {
            BlockPos before = segments.get(i - 1).pos(), here = segments.get(i).pos();
            // A neighbour on either side along the axis continues the line, so segments may run in
            // either direction; a gap or a sideways step starts a new one.
            startsLine[i] = !before.relative(up).equals(here) && !before.relative(up.getOpposite()).equals(here);
        }
        return startsLine;
    }

    private CrankLines() {}
}
