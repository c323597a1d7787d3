/*
 * Starts the game as a JVM of its own, with the console lines on its standard input, against a run
 * folder made once per instance, so successive start calls on one instance share a saved world.
 */
package com.ixtano.start;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in game as a player starts it (host.Launcher's main, in a process of its own, with the console lines on
 * its standard input), on a run folder of its own under target/ that keeps its world from one start to the next.
 */
public final class Starts {
    public final Path run;

    public Starts() throws IOException {
        // createTempDirectory needs the parent folder to exist, so target is made first.
        Files.createDirectories(Path.of("target"));
        run = Files.createTempDirectory(Path.of("target"), "saved-world");
    }

    /** One start: runs the lines, leaves with quit, and returns what it printed and logged. */
    public List<String> start(String... lines) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        // The JVM options this one has (the build's), so the game runs as the tests' game does.
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        // host.run points the game at this instance's folder; the classpath is the tests' own, and
        // host.Launcher is the main class.
        command.addAll(List.of("-Dhost.run=" + run, "-cp", System.getProperty("java.class.path"), "host.Launcher"));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // Selects OpenAL Soft's null backend, so sound starts without an audio device.
        builder.environment().put("ALSOFT_DRIVERS", "null");
        Process game = builder.start();
        // quit ends the session, and closing stdin then gives the game end of input.
        game.getOutputStream().write((String.join("\n", lines) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        game.getOutputStream().close();
        // Read to the end before waitFor, so a full output pipe cannot stall the game while this
        // waits.
        String out = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!game.waitFor(120, TimeUnit.SECONDS) || game.exitValue() != 0) throw new AssertionError(out);
        return out.lines().toList();
    }
}
