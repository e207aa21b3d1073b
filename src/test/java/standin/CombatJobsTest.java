/*
 * Drives the combat jobs through Game.play with a config of "{}" and each test's lines after a
 * reload, nightfall and a 20-tick wait. Results are read from feedback, errors, sounds, chat and
 * the menu print. between cuts the output into the stretch after one input line, and has matches a
 * regex line by line. A "No entity was found" error from /kill shows Brik had already killed
 * everything; "Killed" feedback shows he had not.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The combat jobs: modes, strikes, champion abilities, bosses, the Warden, oath, shield wall, shock and conductor. */
class CombatJobsTest {
    /**
     * Prefix that, followed by a slot and "with" an item, makes an /item replace command for one
     * armour slot.
     */
    private static final String R = "\n/item replace entity @s armor.";
    /**
     * Six command lines joined by newlines: two tools and four netherite armour pieces.
     */
    private static final String NETHERITE = "/give @s netherite_sword\n/give @s netherite_pickaxe" + R + "head with netherite_helmet"
            + R + "chest with netherite_chestplate" + R + "legs with netherite_leggings" + R + "feet with netherite_boots";

    /** Plays the lines (a part may hold several) after the first meeting, with no AI key. */
    private static String play(Path world, String... parts) throws Exception {
        Files.createDirectories(Path.of("config"));
        // Writing "{}" leaves every setting at its default and gives no AI key, so his lines come
        // from built-in text.
        Files.writeString(Path.of("config", "brik.json"), "{}");
        // The parts are joined and split again on newlines, so a part holding several commands
        // becomes several input lines.
        return Game.play(world, ("/brik reload\n/time set night\nwait 20\n" + String.join("\n", parts)).split("\n"));
    }

    private static String talk(String text) {
        // Opens the talk screen, types the text, sends it and waits 5 ticks for the order to take
        // hold.
        return "key key.brik.talk\ntype " + text + "\nenter\nwait 5";
    }

    /** The output from input line {@code from} to the next {@code to}. */
    private static String between(String out, String from, String to) {
        int start = out.indexOf("[input] " + from);
        assertTrue(start >= 0, "no " + from + " in\n" + out);
        // Searching from start + 1 keeps the end from matching the very line where the stretch
        // begins.
        int end = out.indexOf("[input] " + to, start + 1);
        // With no later `to` line the stretch runs to the end of the output.
        return out.substring(start, end < 0 ? out.length() : end);
    }

    private static boolean has(String out, String regex) {
        // MULTILINE lets ^ match at the start of each output line, so a pattern can require a line
        // to begin with Brik's chat.
        return Pattern.compile(regex, Pattern.MULTILINE).matcher(out).find();
    }

    @Test
    void combatModesSetByTalkDecideWhatBrikFights(@TempDir Path world) throws Exception {
        // In creative the zombie leaves the player alone, so only aggressive Brik fights it. Back
        // in survival, a zombie three blocks away attacks the player while Brik is passive.
        String out = play(world, "/brik form 3", "/gamemode creative",
                talk("be defensive"), "/summon zombie ~5 ~ ~", "wait 150", "/kill @e[type=zombie]",
                talk("be aggressive"), "/summon zombie ~5 ~ ~", "wait 150", "/kill @e[type=zombie]",
                "/gamemode survival", talk("be passive"), "/summon zombie ~3 ~ ~", "wait 60", "/kill @e[type=zombie]");
        // A zombie that leaves a creative player alone is fought only when Brik is aggressive.
        assertTrue(between(out, "type be defensive", "type be aggressive").contains("[feedback] Killed Zombie"), out);
        // Aggressive Brik had already killed the zombie, so /kill found nothing.
        assertTrue(between(out, "type be aggressive", "/gamemode survival").contains("[error] No entity was found"), out);
        // Passive, he lets even a zombie striking the player be.
        String passive = between(out, "type be passive", "quit");
        assertTrue(passive.contains("[feedback] Killed Zombie"), out);
        // No strong-attack sound in the passive stretch means Brik struck no blow.
        assertFalse(passive.contains("entity.player.attack.strong"), out);
    }

    @Test
    void wraithStrikesTauntsCriesAndEarnsAttunement(@TempDir Path world) throws Exception {
        // A form 3 Brik and a player in full netherite face two zombies on either side. 250 ticks
        // let him kill both, taunting and crying out, before the menu shows his attunement.
        String out = play(world, "/brik form 3", NETHERITE, "wait 20",
                "/summon zombie ~4 ~ ~", "/summon zombie ~-4 ~ ~", "wait 250", "/kill @e[type=zombie]", "key key.brik.menu", "print");
        assertTrue(out.contains("[error] No entity was found"), out);
        assertTrue(out.contains("[sound] minecraft:entity.player.attack.strong"), out);
        assertTrue(out.contains("[sound] minecraft:entity.ravager.roar"), out); // the taunt
        assertTrue(has(out, "^\\[chat] Brik: (Hah! Take that!|For the Broken Pass!|Down you go!|Stand behind me)"), out);
        // Two kills with gear well past the Ascendant's: 6 attunement each.
        assertTrue(out.contains("text \"12/150\""), out);
    }

    @Test
    void championCleavesHurlsHisAxeAndCriesWar(@TempDir Path world) throws Exception {
        // Form 5 is Champion. Two zombies stand close together for the cleave, and a skeleton ten
        // blocks off draws the hurled axe.
        String out = play(world, "/brik form 5", "/brik summon", "wait 20",
                "/summon zombie ~4 ~ ~", "/summon zombie ~4 ~ ~1", "/summon skeleton ~-10 ~ ~", "wait 300", "/kill @e[type=zombie]", "/kill @e[type=skeleton]");
        assertTrue(out.contains("[sound] minecraft:entity.player.attack.sweep"), out);
        assertTrue(out.contains("[sound] minecraft:item.trident.throw"), out);
        assertTrue(has(out, "^\\[chat] Brik: (FOR THE BROKEN PASS!|RAAAH!|With me, brother! STRIKE!)"), out);
        // The output continues after the last error, so three pieces mean exactly two errors: both
        // /kill commands found the zombies and skeleton already dead.
        assertTrue(out.split("\\[error] No entity was found").length == 3, out);
    }

    @Test
    void legendRalliesThunderfallsAndKeepsHisOathOnce(@TempDir Path world) throws Exception {
        // Form 6 is Legend. Damage of 16 calls the rally, three zombies draw thunderfall, and two
        // lethal hits of 100 test that the oath saves the player only once.
        String out = play(world, "/brik form 6", "/brik summon", "/damage @s 16", "wait 20",
                "/summon zombie ~4 ~ ~", "/summon zombie ~4 ~ ~1", "/summon zombie ~5 ~ ~-1", "wait 100", "/kill @e[type=zombie]",
                "/damage @s 100", "wait 20", "/damage @s 100", "wait 5");
        assertTrue(between(out, "/damage @s 16", "/summon").contains("[sound] minecraft:block.beacon.power_select"), out); // the rally
        assertTrue(between(out, "/summon zombie", "/kill").contains("[sound] minecraft:entity.lightning_bolt.thunder"), out);
        String first = between(out, "/damage @s 100", "wait 20");
        assertTrue(first.contains("[sound] minecraft:item.totem.use") && !first.contains("Player died"), out);
        // Starting from "wait 20" directly followed by the damage line selects the second /damage
        // @s 100, since the first follows /kill. This holds only because wait prints nothing.
        assertTrue(between(out, "wait 20\n[input] /damage @s 100", "quit").contains("[system] Player died"), out);
    }

    @Test
    void championBreaksCrystalsAndFellsTheDragonAndTheWither(@TempDir Path world) throws Exception {
        // In the End he has 2000 ticks to break two crystals and kill the dragon. Then, back in
        // the overworld, a wither 30 blocks off and 10 up must draw a hurled axe.
        String out = play(world, "/brik form 5", "/brik summon", "/tp @s minecraft:the_end 0 64 30", "wait 20",
                "/summon end_crystal 20 80 20", "/summon end_crystal -20 80 40", "/summon ender_dragon 0 80 40", "wait 2000",
                "/tp @s minecraft:overworld 0 64 0", "wait 20", "/summon wither ~30 ~10 ~", "wait 100");
        assertTrue(out.contains("[chat] Brik: That's the last crystal!"), out);
        assertTrue(out.contains("[chat] Brik: The dragon is DEAD"), out);
        assertTrue(between(out, "/summon wither", "quit").contains("[sound] minecraft:item.trident.throw"), out);
    }

    @Test
    void brikDrawsTheWardenOffFightsFromAboveAndBreaksOffToHeal(@TempDir Path world) throws Exception {
        // The warden is held for 200 ticks. Then 60 magic damage to Brik forces him to break off,
        // and 400 ticks let him heal and come back.
        String out = play(world, "/brik form 5", "/brik summon", "wait 20", "/summon warden ~6 ~ ~", "wait 200",
                "/damage @e[type=brik:brik,limit=1] 60 minecraft:magic", "wait 400");
        String held = between(out, "/summon warden", "/damage");
        assertTrue(has(held, "^\\[chat] Brik: (GO! Run|To me, beast|Get out of here)"), out);
        // Only a throw from y 69 or 70 to 79 matches, the throws he makes from his perch.
        assertTrue(has(held, "^\\[sound] minecraft:item.trident.throw at \\S+ (69|7\\d)\\."), out); // from his perch
        assertFalse(held.contains("Player was"), out);
        String breather = between(out, "/damage", "quit");
        assertTrue(has(breather, "^\\[chat] Brik: (It hits like|Ugh. Pulling back)"), out);
        assertTrue(has(breather, "^\\[chat] Brik: (Mended|Right. Round two)"), out);
    }

    @Test
    void shieldWallTakesAShareOfAMobsBlow(@TempDir Path world) throws Exception {
        // The zombie stands 40 blocks off, so it strikes nothing itself; the two /damage commands
        // only name it as the cause.
        String out = play(world, "/brik form 4", "/brik summon", "wait 5", "/summon zombie ~40 ~ ~",
                "/damage @s 8 minecraft:mob_attack by @e[type=zombie,limit=1]",
                "/damage @s 8 minecraft:arrow by @e[type=zombie,limit=1]", "wait 10", "key key.brik.menu", "print");
        assertTrue(between(out, "/damage @s 8 minecraft:mob", "/damage @s 8 minecraft:arrow")
                .contains("[error] Target is invulnerable to the given damage type"), out);
        assertTrue(out.contains("[feedback] Applied 8.0 damage to Player"), out); // the wall is cooling down
        // He must show 38 or 39 of 40 health: the 2 that a quarter of 8 brings, less what his
        // armour turns.
        assertTrue(has(out, "text \"3[89]/40\""), out); // a quarter of 8, less his armour
    }

    @Test
    void sparkShocksThreatsReversesAFuseAndConductsLightning(@TempDir Path world) throws Exception {
        // Form 2 is Spark. A bolt three blocks off is conducted, a creeper is shocked, and after
        // 250 ticks a zombie is shocked again.
        String out = play(world, "/brik form 2", "wait 20", "/summon lightning_bolt ~3 ~ ~", "wait 5",
                "/summon creeper ~2 ~ ~", "wait 40", "/kill @e[type=creeper]", "wait 250", "/summon zombie ~5 ~ ~", "wait 30");
        String bolt = between(out, "/summon lightning_bolt", "wait 5");
        // Thunder is heard, but not at the bolt's summoned spot, so the bolt struck elsewhere.
        assertTrue(bolt.contains("[sound] minecraft:entity.lightning_bolt.thunder") && !bolt.contains("thunder at 3.5 64.0 0.5"), out);
        assertTrue(bolt.contains("[chat] Brik:"), out);
        // A fuse runs 30 ticks; shocked and reversed, the creeper is still there after 40.
        String creeper = between(out, "/summon creeper", "wait 250");
        // The copper bulb sound marks the shock, and "Killed Creeper" shows the creeper still
        // lived until /kill removed it.
        assertTrue(creeper.contains("[sound] minecraft:block.copper_bulb.turn_on") && creeper.contains("[feedback] Killed Creeper"), out);
        assertTrue(between(out, "/summon zombie", "quit").contains("[sound] minecraft:block.copper_bulb.turn_on"), out);
    }
}
