/*
 * Drives the client through Game.play. Each test's lines follow "/time set night" and a 20-tick
 * wait, so Brik's first meeting at nightfall has happened. The printed output is then searched for
 * screen, HUD, chat, sound and render lines. It covers the talk key, the menu and its buttons, the
 * HUDs, coloured lines with their sounds, the renderer's models and bones, and clearing client
 * state at disconnect. The config file is deleted before every test so each one starts from
 * defaults.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elriro.brik.client.BrikClientState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client's jobs, played through the start after Brik's first meeting at nightfall. */
class ClientJobsTest {
    /**
     * The kin button's tooltip as the screen print shows it, appended to a button's text so one
     * match checks both.
     */
    private static final String TOOLTIP = " tooltip \"What Brik calls you: brother, sister or shieldmate\"";

    @TempDir
    Path world;

    @BeforeEach
    void defaultConfig() throws Exception {
        // Deleting config/brik.json from the working directory means no config left by an earlier
        // test, such as the "{}" CombatJobsTest writes, carries over.
        Files.deleteIfExists(Path.of("config", "brik.json"));
    }

    private String play(String... lines) throws Exception {
        return Game.play(world, Stream.concat(Stream.of("/time set night", "wait 20"), Stream.of(lines))
                .toArray(String[]::new));
    }

    /** What the last print showed of the screen. */
    private static String lastScreen(String out) {
        // Runs from the last "[screen] " to the end; if no screen line was printed, lastIndexOf
        // gives -1 and substring throws.
        return out.substring(out.lastIndexOf("[screen] "));
    }

    @Test
    void talkKeyOpensTheTalkScreenAndEnterSendsWhatWasTyped() throws Exception {
        // The talk screen opens three times: the first sends "hello there", the second is closed
        // with escape, and the third sends an empty line with enter.
        String out = play("key key.brik.talk", "print", "type hello there", "enter", "wait 5",
                "key key.brik.talk", "escape", "key key.brik.talk", "enter", "print");
        assertTrue(out.contains("[screen] \"Talk to Brik\" (TalkScreen)"), out);
        assertTrue(out.contains("editbox hint \"Say something to Brik, then press Enter...\""), out);
        assertTrue(out.contains("[actionbar] Brik is thinking...\n[system] You → Brik: hello there\n[chat] Brik: "), out);
        // Escape and an empty line only close the screen.
        assertEquals(1, out.split("Brik is thinking", -1).length - 1, out);
        assertTrue(lastScreen(out).startsWith("[screen] no screen open"), out);
    }

    @Test
    void talkKeyWhileHeRestsCallsHimBack() throws Exception {
        // While he rests the talk key calls him back instead of opening the talk screen, and 40
        // ticks give him time to answer.
        String out = play("/brik rest", "wait 5", "print", "key key.brik.talk", "wait 40", "print");
        assertTrue(out.contains("[hud] brik:status: nothing drawn"), out);
        // (?s) lets .* cross newlines, so the reply may come anywhere after the key press.
        assertTrue(out.matches("(?s).*key key.brik.talk\n.*\\[chat] Brik: (I'm here|Back at your side|You called).*"), out);
        assertFalse(out.contains("TalkScreen"), out);
        assertTrue(lastScreen(out).startsWith("[screen] no screen open"), out);
    }

    @Test
    void menuShowsHisStatusAndItsButtonsWork() throws Exception {
        // Form 4 is Ascendant. The clicks turn ore sense off and kin from Brother to Sister, Done
        // closes the menu, and sneak-use reopens it for Rest.
        String out = play("/brik form 4", "wait 25", "key key.brik.menu", "print", "click Ore Sense: On", "wait 3",
                "click Brother", "wait 3", "print", "click Done", "print", "use", "click Rest", "wait 5", "print");
        // Only the output from the first menu print on is searched, so the header texts must come
        // from the menu.
        String menu = out.substring(out.indexOf("(BrikScreen)"));
        for (String shown : new String[]{"button \"Ore Sense: On\"", "button \"Rest\"", "button \"Brother\"" + TOOLTIP,
                "button \"Done\"", "text \"Brik · Ascendant\"", "text \"Form 4 of 6 · Standard\"", "text \"Health\"",
                "/40\"", "text \"Strength\"", "text \"Helmet\"", "text \"Pickaxe\"",
                "text \"Gear Score 0.00  (Barbarian needs 4.6)\"", "text \"0/200\"", "item Netherite Ingot"}) {
            assertTrue(menu.contains(shown), shown + " in\n" + out);
        }
        assertTrue(out.contains("button \"Ore Sense: Off\""), out);
        assertTrue(out.contains("button \"Sister\"" + TOOLTIP), out);
        // Done prints nothing of its own, and the next print begins straight with HUD lines.
        assertTrue(out.contains("[input] click Done\n[input] print\n[hud]"), out);
        // Sneak-use opens the menu again; Rest sends him to rest and closes it.
        assertTrue(out.contains("[system] Brik is resting."), out);
        assertTrue(lastScreen(out).startsWith("[screen] no screen open"), out);
        // After Rest the last print shows no status HUD, as in the resting test above.
        assertTrue(out.substring(out.lastIndexOf("[input] print")).contains("[hud] brik:status: nothing drawn"), out);
    }

    @Test
    void hudsShowHisStatusThreatsAndOreWithTheOutline() throws Exception {
        // Form 2 is Spark. A zombie six blocks off sets off danger sense. Once it is killed,
        // diamond ore is set below and 70 ticks are given for ore sense to speak and outline it.
        String out = play("/brik form 2", "wait 25", "/summon zombie ~6 ~ ~", "wait 12", "print",
                "/kill @e[type=zombie]", "/setblock ~ ~-2 ~4 diamond_ore", "wait 70", "print", "render");
        assertTrue(out.contains("[hud]   text \"Spark\""), out);
        assertTrue(out.contains("[hud] brik:danger_sense:\n[hud]   fill"), out);
        assertTrue(out.matches("(?s).*\\[chat] Brik: [^\n]*Diamonds.*"), out);
        assertTrue(out.contains("#FF4FE3E3"), out);
        // The outline must sit on the very block /setblock placed, four along z and two below the
        // player's position.
        assertTrue(out.contains("[render] gizmo cuboid at block 0, 62, 4"), out);
    }

    @Test
    void hisLineComesInColourWithChimeOrBellAndFloatsOverHisHead() throws Exception {
        String out = play("/summon creeper ~1 ~ ~", "wait 12", "render");
        // An ordinary line prints gold and white, followed by the amethyst chime. An urgent line
        // prints gold and red, followed by the note-block bell, and its captured text must also
        // appear as the name tag over his head.
        assertTrue(out.matches("(?s).*\\[chat] Brik: [^\n]* \\(gold, white\\)\n"
                + "\\[sound] minecraft:block.amethyst_block.chime \\(ui\\).*"), out);
        Matcher urgent = Pattern.compile("\\[chat] Brik: ([^\n]*) \\(gold, red\\)\n"
                + "\\[sound] minecraft:block.note_block.bell \\(ui\\)").matcher(out);
        assertTrue(urgent.find(), out);
        assertTrue(out.contains("[render]   name tag \"" + urgent.group(1) + "\""), out);
    }

    @Test
    void rendererShowsTheModelTextureAndPiecesOfHisForm() throws Exception {
        // Three renders: before any form change (Wisp), at form 2 (Spark) and at form 5
        // (Barbarian). Splitting on the render input line leaves index 0 as the output before the
        // first render.
        String out = play("render", "/brik form 2", "wait 25", "render", "/brik form 5", "wait 25", "render");
        String[] renders = out.split("\\[input] render\n");
        assertTrue(renders[1].contains("model brik:wisp\n[render]   texture brik:textures/entity/wisp.png"), out);
        assertTrue(renders[1].contains("bones shown: root\n"), out);
        assertTrue(renders[2].contains("texture brik:textures/entity/spark.png"), out);
        assertTrue(renders[2].contains("scale 0.90 x 0.90"), out);
        assertTrue(renders[2].contains("bones moved: root y -8.0"), out);
        assertTrue(renders[3].contains("model brik:brik\n[render]   texture brik:textures/entity/barbarian.png"), out);
        assertTrue(renders[3].contains("bones hidden: mist, chest_plate, spirit_flame, eye_flames, circlet, "
                + "right_pauldron, left_pauldron, axe\n"), out);
        // No texture or model may be reported missing in any render.
        assertFalse(out.contains("(missing)"), out);
        assertTrue(renders[3].contains("glow layer brik:textures/entity/barbarian_glowmask.png\n"), out);
        assertFalse(out.contains("missing: nothing glows"), out);
    }

    @Test
    void disconnectClearsTheClientState() throws Exception {
        // During play one print shows the Wisp HUD. Once Game.play returns the client has
        // disconnected, so status() must be null.
        String out = play("print");
        assertTrue(out.contains("[hud]   text \"Wisp\""), out);
        assertNull(BrikClientState.status());
    }
}
