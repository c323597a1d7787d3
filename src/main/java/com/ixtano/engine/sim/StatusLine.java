package com.ixtano.engine.sim;

import java.util.List;

/**
 * What a block reports: a translation key, the arguments it formats, and a
 * tone.
 */
public record StatusLine(
        String key,
        List<String> args,
        StatusLine.Tone tone
) {
    public enum Tone {
        NOTE,
        GOOD,
        WARN,
        BAD
    }

    public static final int LIMIT = 8;

    /** Most arguments a line keeps. */
    public static final int MAX_ARGS = 4;

    /** Longest a key or an argument may be. */
    public static final int MAX_TEXT = 96;

    public StatusLine {
        // A null key becomes empty. Arguments past the fourth are dropped, and a null argument
        // becomes the text "null". Every kept string is cut to 96 characters.
        key = clip(key == null ? "" : key);
        args = args == null
                ? List.of()
                : args.stream()
                        .limit(MAX_ARGS)
                        .map(arg -> clip(String.valueOf(arg)))
                        .toList();
        tone = tone == null ? Tone.NOTE : tone;
    }

    public static StatusLine of(String key, Tone tone, String... args) {
        // List.of rejects null elements, so a null argument throws here instead of being turned
        // into text.
        return new StatusLine(key, List.of(args), tone);
    }

    private static String clip(String text) {
        return text.substring(0, Math.min(text.length(), MAX_TEXT));
    }
}
