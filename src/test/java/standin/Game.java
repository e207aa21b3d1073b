/*
 * Swaps System.out for an in-memory UTF-8 stream while Start.run reads the given lines, one per
 * line, from a reader. The console is restored in finally even if run throws, and only then is the
 * captured text echoed to the real console and returned for the tests to search.
 */
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/** Plays lines of console input through the start, as a player would, and returns what it printed. */
public final class Game {
    private Game() {
    }

    public static String play(Path world, String... lines) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush on each println means nothing is still buffered when the output is read.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            Start.run(world, new BufferedReader(new StringReader(String.join("\n", lines))), 1000);
        } finally {
            System.setOut(console);
        }
        String output = printed.toString(StandardCharsets.UTF_8);
        // Echoing the capture keeps the run's output visible in the console as well as returning
        // it.
        console.print(output);
        return output;
    }
}
