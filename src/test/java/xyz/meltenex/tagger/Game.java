/*
 * run launches a second JVM on the test's own class path with Knot as the main class, a per-test
 * run directory and the online names Steve, Alex, Bob and Notch. It writes every scripted line to
 * the child's input, followed by quit, and returns all of its standard output once it exits; tests
 * then pass that text to assertInOrder.
 */
package xyz.meltenex.tagger;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Starts the stand-in game as the README's start does, feeds it console lines and gives what it printed. */
final class Game {
    static final String ICON = "[\\uE000 font=sunlighttagger:gamemode]";

    private Game() {
    }

    static String run(Path runDir, boolean webApis, String... lines) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djdk.net.hosts.file=stubs/hosts", "-cp", System.getProperty("java.class.path"),
                "net.fabricmc.loader.impl.Knot", "--dir", runDir.toString(), "--online", "Steve,Alex,Bob,Notch"));
        // Only with webApis does the game get the players data file, which is what lets its
        // lookups find anyone.
        if (webApis) command.addAll(List.of("--data", "stubs/players.json"));
        // Standard error goes to a file in the run directory, so the child never blocks on an
        // unread error pipe and only standard output is read back.
        Process game = new ProcessBuilder(command).redirectError(runDir.resolve("stderr.txt").toFile()).start();
        try (Writer in = new OutputStreamWriter(game.getOutputStream(), StandardCharsets.UTF_8)) {
            in.write(String.join("\n", lines) + "\nquit\n");
        }
        // readAllBytes returns only at end of stream, when the child closes its output, normally
        // on exit after quit.
        String out = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        game.waitFor();
        return out;
    }

    static void assertInOrder(String out, String... parts) {
        int from = 0;
        for (String part : parts) {
            int at = out.indexOf(part, from);
            assertTrue(at >= 0, "missing, in order: " + part + "\n--- output ---\n" + out);
            // Each search starts just past the previous match: in "a b a", parts "b","a" pass (b
            // at 2, a at 4), while "b","b" fail.
            from = at + part.length();
        }
    }
}
