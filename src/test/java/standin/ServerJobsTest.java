/*
 * Plays scripted sessions with Game.play in a temporary world folder and asserts on the returned
 * transcript, whose lines are tagged as [chat], [feedback], [error], [render], [hud] or [input].
 * Settings go in config/brik.json under the working directory, not the world folder, so the file
 * outlasts each test. Tests that need particular settings write it themselves and have /brik
 * reload read it. The helpers build script lines (talk, lines), cut the transcript after a marker
 * (after) and read each Brik's id and position from render lines (briks). The last test plays
 * twice in one world, with a local HTTP server from AiService running for the first session, to
 * check what world.json keeps.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server jobs, played at the start. */
class ServerJobsTest {
    /**
     * Matches a Brik chat line holding either introduction; without DOTALL the .* stays on one
     * line, so counting matches counts first meetings.
     */
    private static final Pattern FIRST_MEETING = Pattern.compile("\\[chat] Brik: .*(I am Brik|Name's Brik)");
    /**
     * The groups are the entity id, then x, y and z; each \S+ must be followed by ", " or "
     * facing", so backtracking leaves the commas out of the numbers.
     */
    private static final Pattern BRIK_AT = Pattern.compile("\\[render] BrikEntity #(\\d+) at (\\S+), (\\S+), (\\S+) facing");

    /** Writes config/brik.json; with no {@code extra}, the defaults (no key). */
    private static void config(String extra) throws Exception {
        // The folder is relative to the working directory and may not exist yet; writeString would
        // fail without it.
        Files.createDirectories(Path.of("config"));
        // The braces are added here, so extra holds JSON members only: config("") writes {} and
        // config("\"a\": 1") writes {"a": 1}.
        Files.writeString(Path.of("config", "brik.json"), "{" + extra + "}");
    }

    private static String[] talk(String text) {
        // One spoken message as four script lines: the talk key, the typed text, enter to send it,
        // then a wait of 5.
        return new String[]{"key key.brik.talk", "type " + text, "enter", "wait 5"};
    }

    /**
     * Flattens single lines and String[] groups in argument order, so lines("a", talk("hi")) gives
     * five lines; any other argument type fails the String cast.
     */
    private static String[] lines(Object... parts) {
        List<String> out = new ArrayList<>();
        for (Object part : parts) {
            if (part instanceof String[] many) out.addAll(List.of(many));
            else out.add((String) part);
        }
        return out.toArray(String[]::new);
    }

    /** What follows the first occurrence of {@code marker}. */
    private static String after(String out, String marker) {
        // Without the check, a missing marker gives at = -1 and substring would quietly start at
        // marker.length() - 1 instead of failing with the transcript.
        int at = out.indexOf(marker);
        assertTrue(at >= 0, "no " + marker + " in\n" + out);
        // Later occurrences of the marker stay in the result.
        return out.substring(at + marker.length());
    }

    /** Each rendered Brik: id, x, y, z. */
    private static List<double[]> briks(String out) {
        // The id is parsed as a double too; entries follow transcript order, so index 0 is the
        // first Brik rendered.
        return BRIK_AT.matcher(out).results().map(m -> new double[]{Double.parseDouble(m.group(1)),
                Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3)), Double.parseDouble(m.group(4))}).toList();
    }

    @Test
    void firstMeetingAtNightfallAndAKilledBrikIsSummonedAgain(@TempDir Path world) throws Exception {
        // Three renders: by day, after nightfall, and after the kill.
        String out = Game.play(world, "wait 20", "render", "/time set night", "wait 20", "render",
                "/kill @e[type=brik:brik]", "wait 20", "render");
        assertTrue(FIRST_MEETING.matcher(after(out, "/time set night")).find(), out);
        // Exactly one introduction, so the Brik that comes back after the kill does not meet the
        // player afresh.
        assertEquals(1, FIRST_MEETING.matcher(out).results().count(), out);
        List<double[]> seen = briks(out);
        // Two Brik lines across three renders: none by day, one after nightfall and one after the
        // kill.
        assertEquals(2, seen.size(), out);
        // A different entity id shows a newly summoned Brik rather than the killed one.
        assertTrue(seen.get(1)[0] != seen.get(0)[0], "a new Brik after the kill\n" + out);
    }

    @Test
    void firstMeetingAtOnceInTheEnd(@TempDir Path world) throws Exception {
        // The End is entered without any night, and the meeting must still follow the /execute.
        String out = Game.play(world, "wait 20", "/execute in minecraft:the_end run tp @s 0 64 0", "wait 20");
        assertTrue(FIRST_MEETING.matcher(after(out, "/execute")).find(), out);
        assertEquals(1, FIRST_MEETING.matcher(out).results().count(), out);
    }

    @Test
    void cheatCommandsAndAResetMeetsAfreshAtNightfall(@TempDir Path world) throws Exception {
        // form 7 is out of range and rejected; form 6 gives the Legend form, after which attune
        // has no further form; the reset is followed by a render by day and one after nightfall.
        String out = Game.play(world, "/brik summon", "/brik attune", "/brik form 7", "/brik form 6", "/brik attune",
                "/brik dragon", "/brik reset", "wait 40", "render", "/time set night", "wait 20", "render");
        assertTrue(out.contains("[feedback] Brik has been summoned."), out);
        assertTrue(out.contains("[feedback] Attunement filled. Make the offering to finish the change."), out);
        // An argument error prints two lines: the message, then the command up to the bad argument
        // marked <--[HERE].
        assertTrue(out.contains("[error] Integer must not be more than 6, found 7\n[error] brik form 7<--[HERE]"), out);
        assertTrue(out.contains("[feedback] Brik is now in his Legend form."), out);
        assertTrue(out.contains("[feedback] Brik has no further form to attune toward yet."), out);
        assertTrue(out.contains("[feedback] The Ender Dragon counts as defeated with Brik at your side."), out);
        // The checks below look only at the transcript after the reset, so Briks from before it
        // are not counted.
        String afterReset = after(out, "[feedback] Brik is gone. He'll find you again on the next night.");
        assertTrue(FIRST_MEETING.matcher(after(afterReset, "/time set night")).find(), out);
        // Two renders after the reset but one Brik line: none before nightfall.
        assertEquals(1, briks(afterReset).size(), "no Brik before nightfall\n" + out);
        // The Brik met again renders with the brik:wisp model.
        assertTrue(afterReset.contains("model brik:wisp"), out);
    }

    @Test
    void difficultyIsSetByOperatorsAndQueriedByAll(@TempDir Path world) throws Exception {
        // Queries and sets the difficulty before and after the player loses operator status.
        String out = Game.play(world, "/brik difficulty", "/brik difficulty brutal", "/deop Player",
                "/brik difficulty forgiving", "/brik difficulty");
        assertTrue(out.contains("[feedback] This world is Standard:"), out);
        assertTrue(out.contains("[feedback] Brik's world is now Brutal:"), out);
        String deopped = after(out, "/deop Player");
        // Once deopped, setting fails with an argument error whose echo is cut to the command's
        // tail after "...", and the query still reports Brutal, so the failed set changed nothing.
        assertTrue(deopped.contains("[error] Incorrect argument for command\n[error] ...ifficulty forgiving<--[HERE]"), out);
        assertTrue(deopped.contains("[feedback] This world is Brutal:"), out);
    }

    @Test
    void callMeIsAcknowledgedAndUsedInLaterLines(@TempDir Path world) throws Exception {
        // Empty braces give the defaults with no API key; the /brik reload in the script loads
        // them for this session.
        config("");
        String out = Game.play(world, lines("/brik reload", "/time set night", "wait 20", "/brik callme sister", "wait 5",
                talk("what is around"), "/brik callme"));
        assertTrue(out.contains("[feedback] Brik now calls you sister.\n[chat] Brik: Sister it is."), out);
        // The reply to a talk message uses the name set by callme.
        assertTrue(out.contains("[chat] Brik: All quiet, sister. Nothing within earshot."), out);
        // "/brik callme" with no name, last in the script, reports the name instead of setting it.
        assertTrue(out.contains("[feedback] Brik calls you sister."), out);
    }

    @Test
    void restFadesHimOutAndCallBringsHimBack(@TempDir Path world) throws Exception {
        // Rest at night, then a render while resting; the second rest and the second call each
        // meet the already-in-that-state case.
        String out = Game.play(world, "/time set night", "wait 20", "/brik rest", "wait 200", "render", "/brik rest",
                "/brik call", "wait 5", "/brik call", "render");
        assertTrue(out.contains("[system] Brik is resting."), out);
        assertTrue(out.contains("[feedback] Brik is already resting."), out);
        // after() cuts at the first "/brik call", so both calls' output is searched.
        String called = after(out, "/brik call");
        // (?s) lets .* cross lines; any one of the three return lines passes.
        assertTrue(called.matches("(?s).*\\[chat] Brik: (I'm here, brother!|Back at your side|You called\\?).*"), out);
        assertTrue(called.contains("[feedback] Brik is already with you."), out);
        // One Brik line across both renders: none while resting, one after the call.
        assertEquals(1, briks(out).size(), "gone while resting, back when called\n" + out);
    }

    @Test
    void oreSenseToggleAiStatusAndReload(@TempDir Path world) throws Exception {
        // With a key the AI status reports the AI service; the base URL points at a local address
        // and no server is started in this test.
        config("\"claudeApiKey\": \"test-key\", \"apiBaseUrl\": \"http://127.0.0.1:9\"");
        // With no argument oresense toggles: the first turns it off, the second back on; off and
        // on then set it outright.
        String out = Game.play(world, "/brik oresense", "/brik oresense", "/brik oresense off", "/brik oresense on",
                "/brik reload", "/brik ai");
        // The [input] echo between the two feedback lines pins which command made which change.
        assertTrue(out.contains("Ore Sense is now off.\n[input] /brik oresense\n[feedback] Ore Sense is now on."), out);
        assertTrue(out.contains("[feedback] Ore Sense is now off.\n[input] /brik oresense on\n[feedback] Ore Sense is now on."), out);
        assertTrue(out.contains("[feedback] Reloaded config/brik.json. Brik is thinking with Claude"), out);
        assertTrue(out.contains("[feedback] Brik is thinking with Claude"), out);
        config("");
        // A new session whose config/brik.json is now {}, not yet reloaded.
        out = Game.play(world, "/brik ai", "/brik reload");
        // The key loaded by the earlier session's reload is still reported until /brik reload
        // reads the new file.
        assertTrue(out.contains("[feedback] Brik is thinking with Claude"), "kept until reloaded\n" + out);
        assertTrue(out.contains("[feedback] Reloaded config/brik.json. No Claude API key found."), out);
    }

    @Test
    void keywordTalkOrdersTakeEffect(@TempDir Path world) throws Exception {
        config("");
        // Renders come after nightfall, after "stay here" and the player's move to x 12, after
        // follow, after scout and after come here.
        String out = Game.play(world, lines("/brik reload", "/time set night", "wait 20", "render",
                talk("stay here"), "/tp @s 12 64 0", "wait 40", "render", talk("follow me"), "wait 60", "render",
                talk("scout ahead"), "wait 25", "render", talk("come here"), "render",
                talk("be aggressive"), talk("hold back"), talk("defensive"), talk("passive"), talk("hold"),
                talk("stop sniffing for ore"), "/brik oresense", talk("call me sister"), "/brik callme",
                talk("how are you"), "key key.brik.talk", "enter", talk("rest now")));
        for (String reply : new String[]{"I'll hold this ground.", "Right behind you.", "I'll take a look ahead.",
                "Coming, brother!", "Hah! Now you're talking.", "I'll keep them off you.", "Fine. I'll only watch and warn.",
                "Fine. I'll keep my nose to myself.", "Sister it is.", "I'll rest my bones, sister."}) {
            assertTrue(out.contains("[chat] Brik: " + reply), reply + "\n" + out);
        }
        // split gives one more piece than occurrences when text follows the last one; two
        // occurrences mean "hold back" and "passive" gave this line and no other phrase did.
        assertEquals(2, out.split("Fine. I'll only watch and warn.").length - 1, "hold back is passive\n" + out);
        List<double[]> at = briks(out);
        // Index 1 is x and index 3 is z: after "stay here" Brik's x moves less than 1 though the
        // player went to x 12.
        assertTrue(Math.abs(at.get(1)[1] - at.get(0)[1]) < 1, "stays put when the player moves\n" + out);
        // After "follow me" Brik's x passes 9, near the player's 12.
        assertTrue(at.get(2)[1] > 9, "follows the player\n" + out);
        // Scouting moves him more than 8 along z from where following left him.
        assertTrue(at.get(3)[3] > at.get(2)[3] + 8, "scouts ahead\n" + out);
        // "stop sniffing for ore" turned Ore Sense off, so the toggle after it reports on.
        assertTrue(out.contains("[feedback] Ore Sense is now on."), "talk turned it off\n" + out);
        assertTrue(out.contains("[feedback] Brik calls you sister."), out);
        // Thirteen talk() calls each send a line; the bare key and enter with nothing typed must
        // add no "You → Brik:" line, so 14 would mean an empty message went out.
        assertEquals(13, out.split("You → Brik: ").length - 1, "an empty line sends nothing\n" + out);
        assertTrue(out.contains("[system] Brik is resting."), out);
    }

    @Test
    void dangerSenseWarnsOfAZombieAndACreepersFuse(@TempDir Path world) throws Exception {
        // The zombie is summoned 6 blocks off on x and z and killed before the creeper is summoned
        // 1 block off.
        String out = Game.play(world, "/time set night", "wait 20", "/summon minecraft:zombie ~6 ~ ~6", "wait 10", "print",
                "/kill @e[type=minecraft:zombie]", "wait 100", "/summon minecraft:creeper ~1 ~ ~1", "wait 20");
        String zombie = after(out, "/summon minecraft:zombie");
        // A warning naming a Zombie must come between its summon and the print.
        assertTrue(zombie.substring(0, zombie.indexOf("[input] print")).matches("(?s).*\\[chat] Brik: [^\\n]*Zombie.*"), out);
        // In the print, the first line under the brik:danger_sense HUD element must be a fill.
        assertTrue(after(zombie, "[hud] brik:danger_sense:\n").startsWith("[hud]   fill"), "arrows\n" + out);
        // Any one of the three fuse warnings passes.
        assertTrue(after(out, "/summon minecraft:creeper").matches(
                "(?s).*\\[chat] Brik: (It's going to blow! RUN!|MOVE, brother! NOW!|Creeper's lit! Get clear!).*"), out);
    }

    @Test
    void oreSenseAtSparkAnnouncesMarksAndOutlinesADiamond(@TempDir Path world) throws Exception {
        // Form 2, then diamond ore 2 below and 5 along z; for a player at 0, 64, 0 that is block
        // 0, 62, 5, the cuboid the render must outline.
        String out = Game.play(world, "/brik summon", "/brik form 2", "wait 60", "/setblock ~ ~-2 ~5 minecraft:diamond_ore",
                "wait 100", "print", "render");
        // Brik announces the find in chat.
        assertTrue(out.matches("(?s).*\\[chat] Brik: [^\\n]*Diamonds.*"), out);
        // The marker's colour string must appear in the transcript.
        assertTrue(out.contains("#FF4FE3E3"), "marker\n" + out);
        assertTrue(out.contains("[render] gizmo cuboid at block 0, 62, 5"), "outline\n" + out);
    }

    @Test
    void formKinOreSenseSettingAndMemoriesSurviveARestart(@TempDir Path world) throws Exception {
        // The server's port is read back into apiBaseUrl, so start(0) needs no fixed port.
        HttpServer ai = AiService.start(0);
        try {
            // Form 4, the name, Ore Sense off and Brutal are set in the first session and read
            // back in the second.
            config("\"claudeApiKey\": \"test-key\", \"privacyNoticeShown\": true, \"requestsPerMinute\": 100, "
                    + "\"apiBaseUrl\": \"http://127.0.0.1:" + ai.getAddress().getPort() + "\"");
            List<Object> first = new ArrayList<>(List.of("/brik reload", "/time set night", "wait 20", "/brik form 4",
                    "/brik callme sister", "/brik oresense off", "/brik difficulty brutal"));
            // Each talk here waits 20 rather than the 5 used by talk().
            for (int i = 1; i <= 8; i++) first.add(new String[]{"key key.brik.talk", "type the tower " + i, "enter", "wait 20"});
            first.add("wait 4000"); // the replies and the memory update come back in turn
            Game.play(world, lines(first.toArray()));
        } finally {
            // In finally, so the server stops even when the first session fails.
            ai.stop(0);
        }
        // The first session saved the world to world.json in the world folder, where the last kin
        // message must appear.
        String saved = Files.readString(world.resolve("world.json"));
        assertTrue(saved.contains("My kin told me: the tower 8"), saved);
        // The second session runs with no key and no server.
        config("");
        String out = Game.play(world, "/brik reload", "wait 20", "/brik callme", "/brik difficulty", "key key.brik.menu", "print");
        // No introduction: the saved world remembers the first meeting.
        assertFalse(FIRST_MEETING.matcher(out).find(), out);
        assertTrue(out.contains("[feedback] Brik calls you sister."), out);
        assertTrue(out.contains("[feedback] This world is Brutal:"), out);
        // The menu shows form 4 by name and the Ore Sense setting from the first session.
        assertTrue(out.contains("text \"Brik · Ascendant\""), out);
        assertTrue(out.contains("button \"Ore Sense: Off\""), out);
        // The second session, run without the AI server, still leaves the memory in world.json.
        assertTrue(Files.readString(world.resolve("world.json")).contains("My kin told me: the tower 8"), "memories kept");
    }
}
