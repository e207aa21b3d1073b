/*
 * Builds the plain-text game-state block for the companion's language model from a player, the
 * Brik entity, his stored data and a queue of recent events. build is the only entry point. It
 * appends sections to one StringBuilder in a fixed order: player, gear, Brik's form and health,
 * world setting, abilities, where the player fell, next form, surroundings, danger, events and
 * memories. abilities, sharedMaterial, ago and crystalsLeft each render one piece of that text.
 * The class keeps no state, so every call reads the world afresh.
 */
package com.elriro.brik.ai;

import com.elriro.brik.BrikAttachments;
import com.elriro.brik.companion.Champion;
import com.elriro.brik.companion.DangerSense;
import com.elriro.brik.companion.HurledAxe;
import com.elriro.brik.companion.Kin;
import com.elriro.brik.companion.WorldSetting;
import com.elriro.brik.entity.BrikEntity;
import com.elriro.brik.progression.BrikForm;
import com.elriro.brik.progression.GearScore;
import com.elriro.brik.progression.Progression;

import java.util.Deque;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Everything Brik needs to know about the world right now, rendered as a compact text block.
 */
final class GameContext {

    /**
     * Private so the class is used only through its static helpers.
     */
    private GameContext() {
    }

    /**
     * Everything is read from the live level at call time. The single game time `now` is shared by
     * the fractured countdown, the Undying Oath check and every event's age. Events are printed in
     * the deque's iteration order.
     */
    static String build(ServerPlayer player, BrikEntity brik, BrikAttachments.BrikData data,
            Deque<BrikBrain.Event> events) {
        ServerLevel level = player.level();
        long now = level.getGameTime();
        StringBuilder out = new StringBuilder("GAME STATE\n");

        // Player.
        ItemStack held = player.getMainHandItem();
        out.append("Player: ").append(player.getName().getString())
                .append(", health ").append(Math.round(player.getHealth())).append(" out of 20")
                .append(", food ").append(player.getFoodData().getFoodLevel()).append(" out of 20")
                .append(", holding ").append(held.isEmpty() ? "nothing" : held.getHoverName().getString())
                .append('\n');
        // The word Brik calls the player by, and the pronouns he uses for them.
        Kin kin = Kin.get(player);
        out.append("Brik calls the player: ").append(kin.id()).append(" (").append(kin.pronouns()).append(")\n");

        // Gear. The score is a scale, not a description of the kit; the text spells that out so
        // the model doesn't mistake the numbers for what the player is wearing.
        GearScore gear = Progression.gear(player);
        out.append("Player's gear (weapon and pickaxe are the best in their hotbar):");
        // Six slots are rendered through GearScore.SLOT_NAMES. The first entry gets a space and
        // the rest a comma, so the line reads as one list that the period below closes.
        for (int i = 0; i < 6; i++) {
            out.append(i == 0 ? " " : ", ").append(GearScore.SLOT_NAMES[i].toLowerCase())
                    .append(": ").append(gear.description(i));
        }
        out.append('.');
        // The full-kit sentence is added only when all six slot descriptions start with the same
        // material word, so the model need not infer it from six separate entries.
        String material = sharedMaterial(gear);
        if (material != null) {
            out.append(" Every slot is ").append(material).append(": a full ")
                    .append(material).append(" kit, nothing else.");
        }
        // The score is printed to two decimals (for example 3.25), while the next-form requirement
        // below uses one decimal.
        out.append(String.format(" Gear Score %.2f of 5 (the scoring scale, not what they wear:"
                + " leather, wood and stone count 1; copper, gold and chainmail 2; iron 3;"
                + " diamond 4; netherite 5)%n", gear.score()));

        // Brik himself.
        BrikForm form = data.form();
        out.append("Brik: ").append(form.displayName()).append(" form (").append(form.tier())
                .append(" of 6), strength ").append(Math.round(data.strength() * 100)).append('%')
                .append(", combat mode ").append(data.combatMode().name().toLowerCase())
                .append(", currently ").append(brik.describeOrder()).append('\n');
        WorldSetting setting = WorldSetting.get(level.getServer());
        // The switch expression has no default, so every WorldSetting constant needs its own case
        // here; adding a constant to the enum stops this from compiling until it is described.
        out.append("World setting: ").append(setting.displayName())
                .append(switch (setting) {
                    case FORGIVING -> " (a fractured Brik reforms after a minute and never loses a form)";
                    case STANDARD -> " (a fractured Brik reforms after five minutes and never loses a form)";
                    case BRUTAL -> " (every fracture sunders Brik: he loses his highest form and"
                            + " reforms one tier lower; a Totem of Undying still saves him)";
                })
                .append('\n');
        // A fractured Brik gets a countdown instead of a health line. Health is shown only when he
        // is not fractured and his form is mortal.
        if (data.fractured()) {
            // Minutes left are rounded up, because adding 1199 ticks before dividing by 20 and
            // then 60 lifts any partial minute to a whole one. For example, 3000 ticks (150 s)
            // reads 3, and exactly 1200 ticks reads 1. A time already past yields 0 or less and is
            // clamped to 1.
            out.append("Brik is FRACTURED: his body was beaten and he's only a wisp of light again")
                    .append(" (still warning, not fighting). He reforms in about ")
                    .append(Math.max(1, (data.fracturedUntil() - now + 1199) / 20 / 60))
                    .append(" minutes, or sooner if the player sleeps through the night or gives him")
                    .append(" one unit of his form's metal.\n");
        } else if (form.mortal()) {
            // combatTarget is queried twice, and the "fighting" clause appears only when it
            // returns a target.
            out.append("Brik's health: ").append(Math.round(brik.getHealth())).append(" out of ")
                    .append(Math.round(brik.getMaxHealth()))
                    .append(data.totem() ? ", carrying a Totem of Undying" : "")
                    .append(brik.combatTarget() != null
                            ? ", fighting a " + brik.combatTarget().getType().getDescription().getString()
                            : "")
                    .append('\n');
        }
        // Abilities are listed for data.activeForm(), not for the form shown above, and use the
        // same `now` for the oath check.
        out.append("Brik's abilities: ").append(abilities(player, data.activeForm(), data, now)).append('\n');
        // Kept items are mentioned here only when there is no fall spot. When there is one, the
        // block below reports them along with where they lie.
        if (data.fallenAt().isEmpty() && !data.keptItems().isEmpty()) {
            out.append("Brik is holding ").append(data.keptItems().size())
                    .append(" stacks of the player's things that didn't fit in their full inventory;")
                    .append(" he hands them over as soon as they make room.\n");
        }
        // Where the player fell, and what he holds there.
        data.fallenAt().ifPresent(fallen -> {
            // Distance is given only within the player's own dimension, since positions in
            // different dimensions can't be compared. The coordinates are printed either way.
            boolean here = fallen.dimension().equals(level.dimension());
            out.append("The player died recently and hasn't been back to where they fell")
                    .append(here
                            ? " (" + Math.round(player.position().distanceTo(
                            Vec3.atCenterOf(fallen.pos()))) + " blocks away)"
                            : " (in another dimension)")
                    .append(data.keptItems().isEmpty()
                            ? "; their dropped items are lying there"
                            : "; Brik is keeping their " + data.keptItems().size()
                            + " dropped stacks safe there")
                    .append(" (the spot is at ").append(fallen.pos().getX()).append(", ")
                    .append(fallen.pos().getY()).append(", ").append(fallen.pos().getZ())
                    .append(data.keptItems().isEmpty() ? ")" : "; he hands them back once the player is"
                            + " within a few blocks of it across, at any height)")
                    .append(".\n");
        });
        // What is still being asked of him.
        BrikForm next = form.nextAvailable();
        // nextAvailable returns null once no further form remains, and then no next-form line is
        // written.
        if (next != null) {
            // The dragon-bound form is described by its fixed name and the dragon's state, not by
            // a gear score and attunement bar.
            if (next.requiresDragon()) {
                out.append("Next form: Legend, his last (needs the Ender Dragon defeated with Brik"
                                + " at the player's side, then a Nether Star; ")
                        .append(data.dragonSlain() ? "the dragon is already dead, so he only needs the Nether Star"
                                : "the dragon still lives")
                        .append(")\n");
            } else {
                // When regaining(next) is true, the %s carries the halfway-bar note for a form
                // lost to sundering; otherwise it is empty.
                out.append("Next form: ").append(next.displayName())
                        .append(String.format(" (needs Gear Score %.1f, attunement %d out of %d%s)%n",
                                next.gearScoreNeeded(), data.attunement(), data.attunementTarget(next),
                                data.regaining(next)
                                        ? "; he held this form before and lost it to sundering, so the"
                                        + " bar only needs to fill halfway, then its offering again" : ""));
            }
        }

        // World.
        BlockPos pos = player.blockPosition();
        // Registry paths become words by replacing underscores, so the_nether reads "the nether".
        // A biome without a registry key reads "unknown".
        String dimension = level.dimension().identifier().getPath().replace('_', ' ');
        String biome = level.getBiome(pos).unwrapKey()
                .map(k -> k.identifier().getPath().replace('_', ' '))
                .orElse("unknown");
        // Fixed-time dimensions skip the day/night test. Thunder is checked before rain, so a
        // storm isn't reported as plain rain.
        out.append("World: ").append(dimension).append(", ").append(biome).append(" biome, ")
                .append(level.dimensionType().hasFixedTime() ? "no day or night here"
                        : (level.isDarkOutside() ? "night" : "day"))
                .append(level.isThundering() ? ", thunderstorm" : level.isRaining() ? ", raining" : "")
                .append(", y=").append(pos.getY())
                .append(level.canSeeSky(pos) ? ", under open sky" : ", underground or under cover")
                .append('\n');

        // Danger, with and without line of sight.
        List<Mob> threats = DangerSense.findThreats(player);
        // Both lists come from DangerSense for the same player. An empty list is written as "none"
        // rather than passed to describe.
        List<Mob> heard = DangerSense.findHeard(player);
        out.append("Hostile mobs in sight or close: ")
                .append(threats.isEmpty() ? "none" : DangerSense.describe(player, threats)).append('\n');
        out.append("Hostile mobs out of sight but within earshot (through rock, round corners,"
                        + " up to 24 blocks): ")
                .append(heard.isEmpty() ? "none" : DangerSense.describe(player, heard)).append('\n');
        // What Brik would say about danger if asked right now.
        out.append("Danger report (what Brik would say if asked): ")
                .append(DangerSense.report(player)).append('\n');

        // Recent events.
        out.append("Recent events:");
        // An empty deque prints "none" on the header line; otherwise each event gets its own dash
        // line below it.
        if (events.isEmpty()) {
            out.append(" none\n");
        } else {
            out.append('\n');
            for (BrikBrain.Event e : events) {
                // Age is `now` minus the event's game time, so it stays consistent with every
                // other time shown in this block.
                out.append("- ").append(ago(now - e.gameTime())).append(": ").append(e.text()).append('\n');
            }
        }

        // Long-term memories.
        out.append("MEMORIES:");
        // Memories follow the same pattern as events but carry no age. This is the last section,
        // so the block always ends with a newline.
        if (data.memories().isEmpty()) {
            out.append(" none yet\n");
        } else {
            out.append('\n');
            data.memories().forEach(m -> out.append("- ").append(m).append('\n'));
        }
        return out.toString();
    }

    /**
     * Builds a cumulative list. The wisp abilities come first, Spark and above add the Static
     * Shock set, and the mortal branch adds melee, then the Champion, Legend and Ascendant extras,
     * before ending with the sentence that he can be hurt. Forms that are not mortal end with the
     * invulnerable sentence instead.
     */
    private static String abilities(ServerPlayer player, BrikForm form, BrikAttachments.BrikData data, long now) {
        String abilities = "Danger Sense (warns of hostile mobs and points arrows at them),"
                + " scouting ahead on request";
        if (form.atLeast(BrikForm.SPARK)) {
            abilities += ", Static Shock (stuns one attacking mob, snuffs creeper fuses),"
                    + " Conductor (draws lightning to himself), Ore Sense (smells nearby iron ore,"
                    + " diamonds and ancient debris; the player can switch it off)";
        }
        if (form.mortal()) {
            abilities += ", melee attacks with his axe alongside the player (Shoulder to Shoulder),"
                    + " and Taunt (pulls mobs off the player onto himself)";
            // The Champion text ends with crystalsLeft, which is empty outside the End, so the
            // crystal count appears only there.
            if (form.champion()) {
                abilities += ", Cleave (his swings hit every mob crowded around his target),"
                        + " War Cry (a roar that gives the player Strength when a real fight starts),"
                        + " Rally (heals the player when they're nearly down),"
                        + " Barbarian's Hide (netherite-tough skin: explosions and dragon's breath"
                        + " do half, the Wither effect can't touch him, and he heals even mid-fight),"
                        + " Hurled Axe (throws a ghostly axe at foes out of reach, up to 32 blocks:"
                        + " flying mobs, the Wither, the Ender Dragon),"
                        + " and Crystal Breaker (in the End he smashes the End Crystals on the"
                        + " pillars by himself, cages and all, so the dragon can't heal"
                        + crystalsLeft(player) + ")";
            }
            // Legend adds Thunderfall and the Undying Oath, whose readiness comes from
            // Champion.oathReady at the same game time as the rest of the block.
            if (form.legend()) {
                abilities += ", Thunderfall (leaps into a crowd and lands with a lightning shockwave),"
                        + " and Undying Oath (once a day, takes a blow that would kill the player; "
                        + (Champion.oathReady(data, now) ? "ready now" : "already used today") + ")";
            }
            // This test is independent of the Champion and Legend checks above, so a form that
            // passes several of them gets every matching ability appended.
            if (form.atLeast(BrikForm.ASCENDANT)) {
                abilities += ", Heavy Blow (his hits knock mobs far back),"
                        + " Shield Wall (when close, blocks a mob's blow or arrow aimed at the player"
                        + " every few seconds), and Keeper (if the player dies, he gathers their"
                        + " dropped items and keeps them safe until they get back to where they fell)";
            }
            return abilities + ". He passes through walls. He has a real body now: mobs and arrows can"
                    + " hurt him, and if beaten he fractures back into a wisp for a while.";
        }
        return abilities + ". He passes through walls and can't be hurt.";
    }

    /**
     * Converts ticks at 20 per second. Anything under a minute reads in seconds; longer ages read
     * in whole minutes rounded down, so 1500 ticks is 75 s and reads "1m ago". A negative age (an
     * event stamped after now) is clamped to "0s ago".
     */
    private static String ago(long ticks) {
        long s = Math.max(0, ticks / 20);
        return s < 60 ? s + "s ago" : (s / 60) + "m ago";
    }

    /** The material the whole kit is made of, or {@code null} if there isn't a single one. */
    private static @Nullable String sharedMaterial(GearScore gear) {
        // Takes the first word of each slot's description as its material, so six descriptions all
        // starting with Iron give "iron". A one-word description, or one containing a parenthesis,
        // means that slot names no material and the kit has none. The first mismatch between slots
        // also returns null.
        String material = null;
        for (int slot = 0; slot < 6; slot++) {
            String[] words = gear.description(slot).split(" ");
            if (words.length < 2 || gear.description(slot).contains("(")) {
                return null;
            }
            // Locale.ROOT keeps the comparison independent of the server's default locale.
            String m = words[0].toLowerCase(Locale.ROOT);
            if (material != null && !material.equals(m)) {
                return null;
            }
            material = m;
        }
        return material;
    }

    private static String crystalsLeft(ServerPlayer player) {
        // Outside the End there are no crystals to count, so the phrase is empty and the Crystal
        // Breaker text closes right after "heal".
        if (player.level().dimension() != Level.END) {
            return "";
        }
        int left = HurledAxe.crystals(player).size();
        // Zero gets its own wording rather than "0 still standing".
        return left == 0 ? "; none are left standing" : "; " + left + " still standing";
    }
}
