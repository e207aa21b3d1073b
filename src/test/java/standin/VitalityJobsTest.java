/*
 * Plays whole sessions that begin after the first meeting and follows Brik's lines in order:
 * progression by gear, kills and the copper offering; breaking him and the three ways back, by
 * difficulty; and the return of a dead player's things with the keeper setting off and on. The
 * play helper writes the given JSON to config/brik.json as it stands. said() returns where each
 * matched line ends and the next search starts there, so a chain of said calls checks order as
 * well as presence.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Progression, vitality, and the fallen and keeper jobs, played from the start. */
class VitalityJobsTest {
    /**
     * Starts with a newline, so each joined command becomes its own line once play() splits on \n.
     */
    private static final String R = "\n/item replace entity @s armor.";
    /**
     * Gives an iron sword and pickaxe and fills all four armour slots with iron.
     */
    private static final String IRON = "/give @s iron_sword\n/give @s iron_pickaxe" + R + "head with iron_helmet"
            + R + "chest with iron_chestplate" + R + "legs with iron_leggings" + R + "feet with iron_boots";
    /**
     * Waits, then deals 1000 damage to one Brik.
     */
    private static final String BREAK = "wait 25\n/damage @e[type=brik:brik,limit=1] 1000";
    /**
     * Opens Brik's menu, prints it, then closes it with escape.
     */
    private static final String MENU = "key key.brik.menu\nprint\nescape";

    /** Plays the lines (a part may hold several) after the first meeting, with the given config. */
    private static String play(Path world, String config, String... parts) throws Exception {
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config", "brik.json"), config);
        // Reload, nightfall and a wait come first so the meeting is over; joining and splitting
        // again turns the multi-line constants into single script lines.
        return Game.play(world, ("/brik reload\n/time set night\nwait 20\n" + String.join("\n", parts)).split("\n"));
    }

    /** Asserts Brik said a line matching the regex after {@code from}; returns where that line ends. */
    private static int said(String out, int from, String regex) {
        // MULTILINE lets ^ anchor at each line start; the alternatives are grouped so all of them
        // stay inside the chat line.
        var m = Pattern.compile("^\\[chat] Brik: .*(" + regex + ")", Pattern.MULTILINE).matcher(out);
        // find(from) searches from that index on, so a matching line said earlier does not count.
        assertTrue(m.find(from), regex + " not said after " + from + " in\n" + out);
        return m.end();
    }

    @Test
    void gearKillsAndTheOfferingRaiseBrikAndTheDragonCounts(@TempDir Path world) throws Exception {
        String out = play(world, "{}", IRON, "wait 20",
                "/summon zombie ~2 ~ ~", "/damage @e[type=zombie,limit=1,sort=nearest] 100 player_attack by @s",
                "/summon zombie ~2 ~ ~", "/damage @e[type=zombie,limit=1,sort=nearest] 100 player_attack by @s",
                "wait 20", MENU, "/brik attune", "wait 20",
                "/give @s dirt", "slot 3", "use", "/give @s waxed_copper_block", "slot 4", "use", "wait 20", "print",
                "/brik form 5", "/summon ender_dragon ~ ~10 ~", "/kill @e[type=ender_dragon]", "wait 1200", MENU);
        int at = said(out, 0, "Copper\\.\\.\\. I can feel it humming|That metal sings to me");
        // Iron gear scores 3; two kills with gear a point past Spark's 1.8 earn 6 each.
        assertTrue(out.contains("text \"Gear Score 3.00  (Spark needs 1.8)\""), out);
        // Twelve is the two kills at 6 each, out of 60.
        assertTrue(out.contains("text \"12/60\""), out);
        at = said(out, at, "Bring me a Block of Copper|Give me a Block of Copper and watch");
        at = said(out, at, "That's not it\\. I need a Block of Copper\\.");
        at = said(out, at, "The copper SINGS!");
        assertTrue(out.contains("[hud]   text \"Spark\""), out);
        said(out, at, "The dragon is DEAD");
        // A Barbarian's strength eases down toward what iron supports.
        assertTrue(out.contains("text \"99%\""), out);
    }

    @Test
    void totemFractureAndTheThreeWaysBack(@TempDir Path world) throws Exception {
        // On Forgiving at form 3 a totem takes the first break; later breaks are mended by
        // waiting, by sleep and by an iron ingot; then on Brutal a break sunders form 6.
        String out = play(world, "{}", "/brik difficulty forgiving", "/brik form 3", "wait 20",
                "/give @s totem_of_undying", "use", BREAK, BREAK, "wait 20", "print", "wait 1200",
                BREAK, "sleep", "wait 150", BREAK, "/give @s iron_ingot", "use",
                "/brik difficulty brutal", "/brik form 6", BREAK, "/give @s dirt", "use", "wait 20", MENU);
        int at = said(out, 0, "A Totem\\? I'll keep it close|you'd spend that on me");
        at = said(out, at, "It held me together|thanks to you");
        at = said(out, at, "They broke me|My body's shattered|not my finest hour");
        // Any last digit passes, so the exact second of the print is not pinned.
        assertTrue(Pattern.compile("\\[hud]   text \"Fractured 0:5\\d\"").matcher(out).find(), out);
        at = said(out, at, "I'm whole again|Back on my feet");
        at = said(out, at, "A night's rest|Sleep mended me");
        at = said(out, at, "Reforged and ready|Iron in my bones");
        // Brutal: the Legend is sundered to a Barbarian, who asks for his own rekindle item.
        at = said(out, at, "SUNDERED me|broken before|body is lost");
        said(out, at, "Give me netherite scrap, or let me rest\\.");
        assertTrue(out.contains("text \"Brik · Barbarian\""), out);
    }

    @Test
    void withoutTheKeeperBrikOnlyTellsWhereWithHimHeGathersAndHandsBack(@TempDir Path world) throws Exception {
        // The player dies at 40, 64, 40, away from the start.
        String die = "/tp @s 40 64 40\nwait 40\n/kill @s\nwait 60";
        // A subfolder, so this world is separate from the one played next.
        String out = play(world.resolve("off"), "{\"keeperEnabled\": false}", "/brik form 4", "/give @s diamond 5", die);
        said(out, 0, "(You fell, brother|Back on your feet).*It's at 40, 64, 40\\.");
        // With the keeper off, Brik only says where the player fell.
        assertFalse(out.contains("safe where you fell"), out);

        // 2304 dirt is 36 stacks of 64, enough to fill the player's 36 inventory slots, so the
        // diamonds and sword are left as the 2 stacks Brik holds; emptying hotbar slots 0 and 1
        // lets him hand them back.
        out = play(world, "{\"keeperEnabled\": true}", "/brik form 4", "/give @s diamond 5", "/give @s iron_sword",
                die, "/give @s dirt 2304", "/tp @s 40 64 40", "wait 40",
                "/item replace entity @s hotbar.0 with air", "/item replace entity @s hotbar.1 with air", "wait 40", MENU);
        int at = said(out, 0, "Your things are safe where you fell.*It's at 40, 64, 40\\.");
        // The two stacks that did not fit.
        at = said(out, at, "Your pockets are full, brother\\. I'll hold the other 2 stacks\\.");
        said(out, at, "That's the last of it|The rest of your things");
        assertTrue(out.contains("text \"Iron Sword\""), out);
    }
}
