package com.ixtano.engine.blueprint;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * What makes a print acceptable, factored out of the live game.
 *
 * <p>Two levels, because they are answered differently. {@link #checkShape}
 * needs nothing but the print, so it is all the codec will do when reading
 * one. {@link #check} adds a {@link BlueprintPolicy}: which blocks may appear,
 * and which values each of their states and dials may hold.
 */
public final class BlueprintRules {

    /**
     * The id is a namespace, a colon, then a path, and only the path may hold '/'.
     */
    private static final Pattern BLOCK_ID = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");
    /**
     * This pattern is also what state values must match, not only keys.
     */
    private static final Pattern KEY = Pattern.compile("[a-z0-9_]+");

    private BlueprintRules() {
    }

    /**
     * What can be known about a print from its own contents: everything is
     * within the limits and well formed.
     */
    public static void checkShape(Blueprint blueprint) throws BlueprintException {
        // Checks run in a fixed order, and the first failure is the one reported.
        checkText(blueprint.name());
        checkText(blueprint.builder());
        if (blueprint.figures() != null && !blueprint.figures().stamped()) {
            // Figures, when present, must have something stamped in them.
            throw new BlueprintException(BlueprintException.Refusal.CORRUPT, "figures with no power in them");
        }
        if (blueprint.parts().isEmpty()) {
            throw new BlueprintException(BlueprintException.Refusal.EMPTY, "");
        }
        if (blueprint.parts().size() > Blueprint.Limits.MAX_PARTS) {
            throw new BlueprintException(BlueprintException.Refusal.TOO_LARGE,
                    blueprint.parts().size() + " parts, at most " + Blueprint.Limits.MAX_PARTS);
        }
        Set<Long> seen = new HashSet<>();
        for (Blueprint.Part part : blueprint.parts()) {
            if (!inSpan(part.x()) || !inSpan(part.y()) || !inSpan(part.z())) {
                throw new BlueprintException(BlueprintException.Refusal.OUT_OF_RANGE, at(part));
            }
            // Each coordinate is shifted to 1..255 and takes its own eight bits, so keys never
            // collide. For example, (-127, 0, 5) gives (1<<16)|(128<<8)|133 = 98437.
            long key = ((long) (part.x() + 128) << 16) | ((part.y() + 128) << 8) | (part.z() + 128);
            if (!seen.add(key)) {
                throw new BlueprintException(BlueprintException.Refusal.DUPLICATE_POSITION, at(part));
            }
            if (part.block() == null || part.block().length() > Blueprint.Limits.MAX_ID
                    || !BLOCK_ID.matcher(part.block()).matches()) {
                throw new BlueprintException(BlueprintException.Refusal.BAD_ID, "block at " + at(part));
            }
            if (part.state().size() > Blueprint.Limits.MAX_ENTRIES
                    || part.dials().size() > Blueprint.Limits.MAX_ENTRIES) {
                throw new BlueprintException(BlueprintException.Refusal.TOO_LARGE, "too many entries on " + part.block() + " at " + at(part));
            }
            for (Map.Entry<String, String> state : part.state().entrySet()) {
                if (!key(state.getKey()) || !key(state.getValue())) {
                    throw new BlueprintException(BlueprintException.Refusal.BAD_ID, "state on " + part.block() + " at " + at(part));
                }
            }
            for (String dial : part.dials().keySet()) {
                if (!key(dial)) {
                    throw new BlueprintException(BlueprintException.Refusal.BAD_ID, "dial on " + part.block() + " at " + at(part));
                }
            }
        }
    }

    /**
     * The shape check, then the policy: every block, state and dial value
     * must be one the policy allows.
     */
    public static void check(Blueprint blueprint, BlueprintPolicy policy) throws BlueprintException {
        // The policy is consulted only for prints whose ids and keys are already well formed.
        checkShape(blueprint);
        for (Blueprint.Part part : blueprint.parts()) {
            if (!policy.allowsBlock(part.block())) {
                throw new BlueprintException(BlueprintException.Refusal.FOREIGN_BLOCK, part.block() + " at " + at(part));
            }
            for (Map.Entry<String, String> state : part.state().entrySet()) {
                if (!policy.allowsState(part.block(), state.getKey(), state.getValue())) {
                    throw new BlueprintException(BlueprintException.Refusal.UNKNOWN_STATE,
                            part.block() + " has no " + state.getKey() + "=" + state.getValue());
                }
            }
            for (Map.Entry<String, Integer> dial : part.dials().entrySet()) {
                // The bounds are asked for each block and dial key, not once per dial name.
                int low = policy.dialMin(part.block(), dial.getKey());
                int high = policy.dialMax(part.block(), dial.getKey());
                // An empty range refuses every value.
                if (low > high || dial.getValue() < low || dial.getValue() > high) {
                    throw new BlueprintException(BlueprintException.Refusal.BAD_DIAL,
                            part.block() + " " + dial.getKey() + "=" + dial.getValue() + " at " + at(part));
                }
            }
        }
    }

    private static boolean inSpan(int v) {
        // The span is a symmetric ±127, so -128 fits a byte but is still refused.
        return v >= -Blueprint.Limits.MAX_SPAN && v <= Blueprint.Limits.MAX_SPAN;
    }

    private static boolean key(String s) {
        return s != null && s.length() <= Blueprint.Limits.MAX_KEY && KEY.matcher(s).matches();
    }

    private static void checkText(String s) throws BlueprintException {
        if (s.length() > Blueprint.Limits.MAX_NAME) {
            throw new BlueprintException(BlueprintException.Refusal.BAD_NAME, "longer than " + Blueprint.Limits.MAX_NAME);
        }
        for (int i = 0; i < s.length(); i++) {
            // Each UTF-16 character is checked, so a control character anywhere refuses the name.
            if (Character.isISOControl(s.charAt(i))) {
                throw new BlueprintException(BlueprintException.Refusal.BAD_NAME, "control character");
            }
        }
    }

    private static String at(Blueprint.Part part) {
        return part.x() + "," + part.y() + "," + part.z();
    }
}
