/*
 * Produces the console lines that build a one-cylinder diesel engine and start it, shifted to
 * wherever a test wants it. ENGINE places the crank train, cylinder, head, rod, piston, injector,
 * ports, cam drive and starter. START adds a dyno load, diesel, oil, the timing tool and a motor,
 * then holds the starter's redstone at 15 for 100 ticks before dropping it. START fills the head
 * at 1 2 0 and uses the tool on the crank at 0 0 0, so its lines run after ENGINE's.
 */
package com.ixtano.blueprintjobs;

import static com.ixtano.start.Game.flat;
import static com.ixtano.start.Game.run;

import java.util.List;

/** The shared stand-in game driven by console lines, and the one-cylinder diesel engine these tests build (z 16 to 31). */
final class Bench {
    /** The launcher script's engine, from its crank at 0 0 0: crank along x, cylinder and head above x 1, cams at z 1, starter at z -1. */
    private static final String ENGINE = """
            place 0 0 0 create_engines:crankshaft axis=x|place 1 0 0 create_engines:crank_throw axis=x|place 2 0 0 create_engines:crankshaft axis=x
            place 1 1 0 create_engines:cylinder facing=up|place 1 2 0 create_engines:cylinder_head facing=up
            hold create_engines:connecting_rod|use 1 1 0 north|hold create_engines:piston|use 1 1 0 north|hold create_engines:fuel_injector|use 1 2 0 north
            place 1 2 -1 create_engines:air_intake facing=north|place 1 2 1 create_engines:exhaust_outlet facing=south
            place 3 0 0 create:cogwheel axis=x|place 3 1 1 create:large_cogwheel axis=x|place 2 1 1 create_engines:camshaft axis=x
            place 1 1 1 create_engines:cam_lobe axis=x|place 0 1 1 create_engines:camshaft axis=x|place 0 0 -1 create_engines:starter facing=south""";
    /** A load, fuel, oil and timing for it, a motor behind the starter, and 100 ticks of cranking. */
    private static final String START = """
            place -1 0 0 create:shaft axis=x|place -2 0 0 create:encased_fan facing=west|place -1 -1 0 create_engines:dyno
            fill 1 2 0 create_engines:diesel 1000 east|fill 1 2 0 create_engines:engine_oil 1000 east
            hold create_engines:timing_tool|use 0 0 0 north|motor 0 0 -2 64 facing=south|redstone 0 0 -1 15|tick 100|redstone 0 0 -1 0|hold empty""";

    private Bench() {
    }

    static String[] engine(int x, int y, int z) {
        return at(ENGINE, x, y, z);
    }

    static String[] start(int x, int y, int z) {
        return at(START, x, y, z);
    }

    /** The lines with their positions (the three numbers after place, use, fill, motor or redstone) moved by x y z. */
    private static String[] at(String lines, int x, int y, int z) {
        // Newlines become | so that text-block rows and |-joined commands split the same way. The
        // text block's shared indentation is already stripped, so each piece starts with its
        // command.
        return java.util.Arrays.stream(lines.replace("\n", "|").split("\\|")).map(line -> {
            String[] w = line.split(" ");
            // Lines with no position, such as tick 100 or hold empty, pass through unchanged.
            if (!List.of("place", "use", "fill", "motor", "redstone").contains(w[0])) return line;
            // The three numbers must be plain integers, or parseInt throws NumberFormatException,
            // and words after them are kept. With (0, 0, 16), place 1 2 -1 becomes place 1 2 15,
            // and motor 0 0 -2 64 keeps its 64.
            w[1] = String.valueOf(x + Integer.parseInt(w[1]));
            w[2] = String.valueOf(y + Integer.parseInt(w[2]));
            w[3] = String.valueOf(z + Integer.parseInt(w[3]));
            return String.join(" ", w);
        }).toArray(String[]::new);
    }
}
