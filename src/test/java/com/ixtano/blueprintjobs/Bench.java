package com.ixtano.blueprintjobs;

import host.Launcher;

import java.util.ArrayList;
import java.util.List;

/** The shared stand-in game driven by console lines, and the one-cylinder diesel engine these tests build (z 16 to 31). */
final class Bench {
    private Bench() {
    }

    static List<String> run(String... lines) {
        return Launcher.session().run(List.of(lines));
    }

    /** The printed lines as one run of words (goggle lines wrap). */
    static String flat(List<String> out) {
        return String.join(" ", out).replace("[goggles]", " ").replaceAll("\\s+", " ");
    }

    /** The launcher script's engine: crank along x from (x, y, z), cylinder and head above x+1, cam line at z+1, starter at z-1. */
    static String[] engine(int x, int y, int z) {
        return lines(x, y, z,
                "place %d %d %d create_engines:crankshaft axis=x", 0, 0, 0, "place %d %d %d create_engines:crank_throw axis=x", 1, 0, 0,
                "place %d %d %d create_engines:crankshaft axis=x", 2, 0, 0, "place %d %d %d create_engines:cylinder facing=up", 1, 1, 0,
                "place %d %d %d create_engines:cylinder_head facing=up", 1, 2, 0, "hold create_engines:connecting_rod", 0, 0, 0,
                "use %d %d %d north", 1, 1, 0, "hold create_engines:piston", 0, 0, 0, "use %d %d %d north", 1, 1, 0,
                "hold create_engines:fuel_injector", 0, 0, 0, "use %d %d %d north", 1, 2, 0,
                "place %d %d %d create_engines:air_intake facing=north", 1, 2, -1, "place %d %d %d create_engines:exhaust_outlet facing=south", 1, 2, 1,
                "place %d %d %d create:cogwheel axis=x", 3, 0, 0, "place %d %d %d create:large_cogwheel axis=x", 3, 1, 1,
                "place %d %d %d create_engines:camshaft axis=x", 2, 1, 1, "place %d %d %d create_engines:cam_lobe axis=x", 1, 1, 1,
                "place %d %d %d create_engines:camshaft axis=x", 0, 1, 1, "place %d %d %d create_engines:starter facing=south", 0, 0, -1);
    }

    /** Load, fuel, oil and timing for {@link #engine}, a motor behind the starter, then cranking for 100 ticks. */
    static String[] start(int x, int y, int z) {
        return lines(x, y, z,
                "place %d %d %d create:shaft axis=x", -1, 0, 0, "place %d %d %d create:encased_fan facing=west", -2, 0, 0,
                "place %d %d %d create_engines:dyno", -1, -1, 0, "fill %d %d %d create_engines:diesel 1000 east", 1, 2, 0,
                "fill %d %d %d create_engines:engine_oil 1000 east", 1, 2, 0, "hold create_engines:timing_tool", 0, 0, 0,
                "use %d %d %d north", 0, 0, 0, "motor %d %d %d 64 facing=south", 0, 0, -2, "redstone %d %d %d 15", 0, 0, -1,
                "tick 100", 0, 0, 0, "redstone %d %d %d 0", 0, 0, -1, "hold empty", 0, 0, 0);
    }

    /** Format and offset pairs: each format gets (x, y, z) plus its offset. */
    private static String[] lines(int x, int y, int z, Object... specs) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < specs.length; i += 4)
            out.add(String.format((String) specs[i], x + (int) specs[i + 1], y + (int) specs[i + 2], z + (int) specs[i + 3]));
        return out.toArray(String[]::new);
    }
}
