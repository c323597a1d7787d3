/*
 * Gives the tests one shared game session and ways to read what it prints. run passes console
 * lines to the launcher's session and returns the lines printed for them; flat and number turn
 * those lines into text in which phrases and figures can be matched.
 */
package com.ixtano.start;

import host.Launcher;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The stand-in game these tests share (started once per JVM), driven by console lines, and readings of what it prints. */
public final class Game {
    /** The game's run folder, as the launcher picks it for tests. */
    static final Path RUN = Path.of(System.getProperty("host.run", "target/host-run"));

    private Game() {
    }

    /**
     * Every call goes to the same session, so world state carries over from one call to the next.
     */
    public static List<String> run(String... lines) {
        return Launcher.session().run(List.of(lines));
    }

    /** All printed lines as one run of words: goggle lines wrap at the overlay's width, so phrases are matched on this. */
    public static String flat(List<String> out) {
        // For example "[goggles] Engine" and "[goggles]     Running" become " Engine Running",
        // with single spaces.
        return String.join(" ", out).replace("[goggles]", " ").replaceAll("\\s+", " ");
    }

    /** The first number printed after the label, e.g. number(out, "Speed:") or number(out, "speed"). */
    public static double number(List<String> out, String label) {
        // The label is quoted so dots or brackets in it match literally; then come one optional
        // space, an optional minus, digits and an optional fraction. In "Load: 2.1" number(out,
        // "Load:") gives 2.1, and only the first match counts.
        Matcher m = Pattern.compile(Pattern.quote(label) + " ?(-?[0-9]+(\\.[0-9]+)?)").matcher(flat(out));
        // No match fails the test with the whole output.
        if (!m.find()) throw new AssertionError("no \"" + label + "\" number in " + out);
        return Double.parseDouble(m.group(1));
    }
}
