/*
 * Static helpers with no shared state: one tidies a print's name before it is kept, the other
 * decides whether a player name may be used as an export folder.
 */
package com.ixtano.engine.blueprint;

import java.util.regex.Pattern;

/** The names a print carries, and the player names that may become an export folder. */
public final class BlueprintNames {
    /** A player name fit to be a folder name as it stands. */
    private static final Pattern SAFE_FOLDER = Pattern.compile("[A-Za-z0-9_]{1,16}");

    private BlueprintNames() {
    }

    /** No control characters, no surrounding blanks, at most {@link Blueprint.Limits#MAX_NAME} characters; null is empty. */
    public static String clean(String name) {
        if (name == null) return "";
        StringBuilder out = new StringBuilder(name.length());
        // Control characters are dropped a code point at a time, so a character outside the basic
        // plane is never split at this step.
        name.codePoints().filter(c -> !Character.isISOControl(c)).forEach(out::appendCodePoint);
        String cleaned = out.toString().strip();
        if (cleaned.length() > Blueprint.Limits.MAX_NAME) {
            int end = Blueprint.Limits.MAX_NAME;
            // A pair of surrogates is kept whole or not at all.
            if (Character.isHighSurrogate(cleaned.charAt(end - 1))) end--;
            cleaned = cleaned.substring(0, end).strip();
        }
        return cleaned;
    }

    /** Whether a player name can be used as a folder under {@code schematics/uploaded}. */
    public static boolean isSafeFolder(String playerName) {
        // The whole name must match: 1 to 16 ASCII letters, digits or underscores, so dots,
        // slashes and spaces never reach the path. Null gives false.
        return playerName != null && SAFE_FOLDER.matcher(playerName).matches();
    }
}
