/*
 * Checks what a fresh start reports when config/brik.json is absent, and that a world's first
 * meeting and chosen name survive a restart: two Game.play sessions share one world folder, and
 * the second must not introduce Brik again yet still knows the name.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    private static final Pattern FIRST_MEETING = Pattern.compile("\\[chat] Brik: .*(I am Brik|Name's Brik)");

    @Test
    void brikAiWithNoKeySaysHowToAddOne(@TempDir Path world) throws Exception {
        // The file lives in the working directory and other tests may have left it, so it is
        // deleted first.
        Files.deleteIfExists(Path.of("config", "brik.json"));
        String out = Game.play(world, "/brik ai");
        assertTrue(out.contains("[feedback] No Claude API key found. Add one as claudeApiKey in config/brik.json"), out);
    }

    @Test
    void firstMeetingAtNightfallAndKinSurviveARestart(@TempDir Path world) throws Exception {
        // The misspelt subcommand gives the argument error checked below.
        String first = Game.play(world, "/time set night", "wait 20", "/brik difficulty", "/brik difficultty",
                "/brik callme sister");
        assertEquals(1, FIRST_MEETING.matcher(first).results().count(), first);
        assertTrue(first.contains("[feedback] This world is Standard:"), first);
        assertTrue(first.contains("[error] Incorrect argument for command"), first);

        String second = Game.play(world, "/time set night", "wait 20", "/brik callme");
        assertEquals(0, FIRST_MEETING.matcher(second).results().count(), second);
        assertTrue(second.contains("[feedback] Brik calls you sister."), second);
    }
}
