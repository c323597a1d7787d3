package com.ixtano.engine.blueprint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * What separates an engine from the print that should describe it.
 *
 * <p>Deliberately not {@link Blueprint#equals}: this compares what was built
 * and where, part by part, and reports dial settings separately.
 *
 * <p>The one exception is the sump, whose {@code facing} is set aside when
 * its state is compared. Everything else about a sump still counts.
 */
public final class BlueprintDiff {

    /**
     * This is the only block whose facing is ignored, and the id must match exactly.
     */
    private static final String ENGINE_BLOCK = "create_engines:sump";
    private static final String FACING = "facing";

    private BlueprintDiff() {
    }

    /** How one part does not match. */
    public enum Kind { MISSING, EXTRA, BLOCK, STATE }

    /**
     * @param kind    how it is wrong
     * @param block   what the print has there, or for an extra part, what the engine has
     * @param detail  the block found instead, or the wrong state, if that is how it is wrong
     */
    public record Mismatch(Kind kind, int x, int y, int z, String block, String detail) {
    }

    /**
     * @param block what the print has there
     * @param dial  which dial
     * @param from  what the engine is set to
     * @param to    what the print was drawn at
     */
    public record DialChange(int x, int y, int z, String block, String dial, int from, int to) {
    }

    /** A position, used as a map key. */
    private record Cell(int x, int y, int z) {
        static Cell of(Blueprint.Part part) {
            return new Cell(part.x(), part.y(), part.z());
        }
    }

    /**
     * The differences between a print and the engine actually standing,
     * ordered by y, z, then x, and capped at {@code limit}.
     */
    public static List<Mismatch> compare(Blueprint blueprint, Blueprint actual, int limit) {
        Map<Cell, Blueprint.Part> wanted = index(blueprint);
        Map<Cell, Blueprint.Part> found = index(actual);

        // This is the same y, z, x order the codec writes parts in.
        Map<Cell, Mismatch> differences = new TreeMap<>((a, b) ->
                (a.y() != b.y()) ? Integer.compare(a.y(), b.y())
                        : (a.z() != b.z()) ? Integer.compare(a.z(), b.z()) : Integer.compare(a.x(), b.x()));

        for (Map.Entry<Cell, Blueprint.Part> entry : wanted.entrySet()) {
            Blueprint.Part want = entry.getValue();
            Blueprint.Part have = found.get(entry.getKey());
            if (have == null) {
                differences.put(entry.getKey(), new Mismatch(Kind.MISSING, want.x(), want.y(), want.z(), want.block(), ""));
                continue;
            }
            // A wrong block is reported once as BLOCK, and its state is not compared.
            if (!have.block().equals(want.block())) {
                differences.put(entry.getKey(), new Mismatch(Kind.BLOCK, want.x(), want.y(), want.z(), want.block(), have.block()));
                continue;
            }
            if (!built(have).equals(built(want))) {
                differences.put(entry.getKey(), new Mismatch(Kind.STATE, want.x(), want.y(), want.z(), want.block(),
                        stateDifference(built(want), built(have))));
            }
        }
        // These are the cells only the engine has, since a cell present in both was handled above.
        for (Map.Entry<Cell, Blueprint.Part> entry : found.entrySet()) {
            if (!wanted.containsKey(entry.getKey())) {
                Blueprint.Part have = entry.getValue();
                differences.put(entry.getKey(), new Mismatch(Kind.EXTRA, have.x(), have.y(), have.z(), have.block(), ""));
            }
        }

        List<Mismatch> out = new ArrayList<>();
        for (Mismatch mismatch : differences.values()) {
            // A limit of zero or less gives an empty list.
            if (out.size() >= limit) {
                break;
            }
            out.add(mismatch);
        }
        return out;
    }

    /** The state that is part of the build: all of it, except the sump's facing. */
    private static Map<String, String> built(Blueprint.Part part) {
        if (!part.block().equals(ENGINE_BLOCK)) {
            return part.state();
        }
        // The part's own map cannot be changed, so the facing is removed from a copy.
        Map<String, String> state = new TreeMap<>(part.state());
        state.remove(FACING);
        return state;
    }

    /** True when the two have no build differences; dials are not compared. */
    public static boolean sameBuild(Blueprint blueprint, Blueprint actual) {
        // One difference is enough to answer. With a limit of 0 this would always report the same
        // build.
        return compare(blueprint, actual, 1).isEmpty();
    }

    /**
     * The dials that are set differently from the print, over the parts the
     * two have in common, ordered by y, z, x, then dial name.
     *
     * <p>A dial the engine's part does not carry is not reported.
     */
    public static List<DialChange> dialChanges(Blueprint blueprint, Blueprint actual) {
        Map<Cell, Blueprint.Part> found = index(actual);
        List<DialChange> changes = new ArrayList<>();
        for (Blueprint.Part want : blueprint.parts()) {
            Blueprint.Part have = found.get(Cell.of(want));
            // A missing part or a different block is left to compare to report, so its dials are
            // skipped.
            if (have == null || !have.block().equals(want.block())) {
                continue;
            }
            for (Map.Entry<String, Integer> dial : new TreeMap<>(want.dials()).entrySet()) {
                Integer current = have.dials().get(dial.getKey());
                // Dials that only the engine carries are not reported either.
                if (current != null && !current.equals(dial.getValue())) {
                    changes.add(new DialChange(want.x(), want.y(), want.z(), want.block(), dial.getKey(), current, dial.getValue()));
                }
            }
        }
        changes.sort((a, b) -> (a.y() != b.y()) ? Integer.compare(a.y(), b.y())
                : (a.z() != b.z()) ? Integer.compare(a.z(), b.z())
                : (a.x() != b.x()) ? Integer.compare(a.x(), b.x()) : a.dial().compareTo(b.dial()));
        return changes;
    }

    private static Map<Cell, Blueprint.Part> index(Blueprint blueprint) {
        Map<Cell, Blueprint.Part> parts = new HashMap<>();
        for (Blueprint.Part part : blueprint.parts()) {
            // A repeated cell keeps its last part, but the shape check refuses such prints.
            parts.put(Cell.of(part), part);
        }
        return parts;
    }

    /** {@code key have -> want} for every key whose values differ, in key order. */
    private static String stateDifference(Map<String, String> want, Map<String, String> have) {
        Map<String, String> keys = new TreeMap<>();
        want.keySet().forEach(k -> keys.put(k, ""));
        have.keySet().forEach(k -> keys.put(k, ""));
        StringBuilder out = new StringBuilder();
        for (String key : keys.keySet()) {
            String a = want.get(key);
            String b = have.get(key);
            if (!Objects.equals(a, b)) {
                if (out.length() > 0) {
                    out.append(", ");
                }
                // The output reads like "powered false -> true", with an absent key shown as
                // "default".
                out.append(key).append(' ').append(b == null ? "default" : b).append(" -> ").append(a == null ? "default" : a);
            }
        }
        return out.toString();
    }
}
