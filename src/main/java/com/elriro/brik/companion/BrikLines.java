/*
 * Holds the companion's spoken dialogue as constant line pools and turns game events into
 * ready-to-show strings. Most public methods take a RandomSource and pass a fixed or freshly built
 * array to pick, which returns one entry chosen uniformly. Some fill format placeholders with a
 * mob name, a direction phrase, a count or an item name. Others build the text by concatenation,
 * or branch on a form, kin or flag and return fixed text without using the random source. The
 * class keeps no mutable state, so calls can happen in any order.
 */
package com.elriro.brik.companion;

import com.elriro.brik.progression.BrikForm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * All of Brik's spoken lines, in one place.
 */
public final class BrikLines {
    /**
     * The private constructor stops instantiation, since every member is static.
     */
    private BrikLines() {
    }

    // ---- First meeting ----

    private static final String[] FIRST_MEETING = {
            "Hah! A light in the dark finds you. I am Brik. You swing, I watch your back. Fair?",
            "So you're the one. Wood and stone, is it? We all start somewhere. I am Brik, and I'm staying.",
            "Easy, little brother. I'm no ghost of yours. Name's Brik. Night's coming alive, so keep me close."
    };

    /**
     * Each of the three greetings has an equal chance, one in three.
     */
    public static String firstMeeting(RandomSource random) {
        return pick(random, FIRST_MEETING);
    }

    // ---- Threat detection ----
    // %1$s = mob name, %2$s = direction ("behind you", "to your left" ...).

    private static final String[] THREAT = {
            "%s %s. Eyes sharp.",
            "%s %s, little brother.",
            "Careful. %s %s.",
            "Something foul %2$s. %1$s."
    };

    /**
     * Each creeper, skeleton and spider template has a single %s, which threat fills with the
     * direction phrase only, because the mob's kind is already written into the text.
     */
    private static final String[] CREEPER = {
            "Creeper %s. Don't let it hug you.",
            "Green menace %s. Keep your distance.",
            "Hissing thing %s. Creeper. Move wisely."
    };

    private static final String[] SKELETON = {
            "Bone-archer %s. Find cover.",
            "Skeleton %s. Arrows incoming, mind your head."
    };

    private static final String[] SPIDER = {
            "Spider %s. Ugly brute.",
            "Eight legs %s. Spider."
    };

    /**
     * Specific pools cover three families: creepers; skeletons, strays and bogged; spiders and
     * cave spiders. Any other mob falls to the generic THREAT pool, which receives the type's
     * display name first and the direction second. For example, a zombie with "to your left" and
     * the last THREAT template gives "Something foul to your left. Zombie." in English.
     */
    public static String threat(RandomSource random, Mob mob, String direction) {
        EntityType<?> type = mob.getType();
        // Identity comparison works because each entity type is a single registered instance.
        if (type == EntityTypes.CREEPER) {
            return String.format(pick(random, CREEPER), direction);
        }
        if (type == EntityTypes.SKELETON || type == EntityTypes.STRAY || type == EntityTypes.BOGGED) {
            return String.format(pick(random, SKELETON), direction);
        }
        if (type == EntityTypes.SPIDER || type == EntityTypes.CAVE_SPIDER) {
            return String.format(pick(random, SPIDER), direction);
        }
        // The last THREAT template uses explicit argument indexes, %2$s before %1$s, so the
        // direction can come first even though the name is always passed first.
        return String.format(pick(random, THREAT), mob.getType().getDescription().getString(), direction);
    }

    /**
     * Each template needs an integer for %d and a string for %s, in that argument order. The
     * second template reads them through explicit indexes.
     */
    private static final String[] PACK = {
            "%d of them %s. Too many. Back off.",
            "A whole pack %2$s. %1$d at least. Don't fight them in the open.",
            "%d foes %s. Pick your ground, brother."
    };

    /**
     * With a count of 5 and "behind you", the first template gives "5 of them behind you. Too
     * many. Back off." The second gives "A whole pack behind you. 5 at least. Don't fight them in
     * the open."
     */
    public static String pack(RandomSource random, int count, String direction) {
        return String.format(pick(random, PACK), count, direction);
    }

    // ---- Creeper fuse ----

    private static final String[] CREEPER_FUSE = {
            "It's going to blow! RUN!",
            "MOVE, brother! NOW!",
            "Creeper's lit! Get clear!"
    };

    public static String creeperFuse(RandomSource random) {
        return pick(random, CREEPER_FUSE);
    }

    // ---- Lightning ----

    private static final String[] SHOCK = {
            "Zap! Sit still, beast.",
            "Hah! Feel that?",
            "Stay down!",
            "A little lightning for you."
    };

    private static final String[] SHOCK_CREEPER = {
            "Not today, hisser! Fuse snuffed.",
            "Zapped its fuse out. Breathe, brother."
    };

    /**
     * When the shocked mob is a creeper, the flag selects the fuse-snuffed lines; otherwise the
     * general zap lines are used.
     */
    public static String shock(RandomSource random, boolean creeper) {
        return pick(random, creeper ? SHOCK_CREEPER : SHOCK);
    }

    private static final String[] CONDUCTOR = {
            "Hah! The sky aims at me, not you.",
            "I'll take that bolt, thank you.",
            "Lightning tastes like copper. Delicious."
    };

    public static String conductor(RandomSource random) {
        return pick(random, CONDUCTOR);
    }

    // ---- Health / Totem ----

    private static final String[] FRACTURED = {
            "Argh! They broke me, brother. I'm only light now. Keep moving!",
            "My body's shattered. I'll pull it back together. Watch yourself till then.",
            "Hah... not my finest hour. Give me time, or iron."
    };

    public static String fractured(RandomSource random) {
        return pick(random, FRACTURED);
    }

    /**
     * There are three separate reformed pools, for resting, sleeping and rekindling, so the caller
     * can match the line to how the body came back. FRACTURED's "Give me time, or iron" points at
     * these routes.
     */
    private static final String[] REFORMED_RESTED = {
            "I'm whole again. Where were we?",
            "Back on my feet. Did you miss me?"
    };

    public static String reformedRested(RandomSource random) {
        return pick(random, REFORMED_RESTED);
    }

    private static final String[] REFORMED_SLEPT = {
            "A night's rest and I'm whole. Morning, brother.",
            "Sleep mended me too. Let's go."
    };

    public static String reformedSlept(RandomSource random) {
        return pick(random, REFORMED_SLEPT);
    }

    private static final String[] REFORMED_REKINDLED = {
            "That's the stuff! Reforged and ready.",
            "Iron in my bones again. Let's finish this."
    };

    public static String reformedRekindled(RandomSource random) {
        return pick(random, REFORMED_REKINDLED);
    }

    private static final String[] TOTEM_GIVEN = {
            "A Totem? I'll keep it close. One more chance to stand.",
            "Hah, you'd spend that on me? I won't forget it."
    };

    public static String totemGiven(RandomSource random) {
        return pick(random, TOTEM_GIVEN);
    }

    private static final String[] TOTEM_USED = {
            "The Totem! It held me together. Not today!",
            "Still standing, thanks to you!"
    };

    public static String totemUsed(RandomSource random) {
        return pick(random, TOTEM_USED);
    }

    // ---- Sundering: losing a form ----

    public static String sundered(RandomSource random, BrikForm lost, BrikForm now) {
        // The array is built on each call because two of the lines embed the display names of the
        // lost form and the current form. The middle line mentions neither.
        return pick(random, new String[] {
                "Argh! They SUNDERED me, brother. The " + lost.displayName() + " is gone. I'll come back as a " + now.displayName() + ".",
                "I have been broken before, brother. Forge me again. I will not make the same mistake twice.",
                "My " + lost.displayName() + " body is lost. Half the bond and the offering again, and I'll wear it once more."
        });
    }

    // ---- Legend ----

    public static String dragonSlain(RandomSource random, boolean barbarian) {
        // The random source is unused. Only the barbarian variant asks for a Nether Star, which is
        // the same item offeringName gives for the LEGEND form.
        return barbarian
                ? "The dragon is DEAD, and I stood beside you when it fell! Bring me a Nether Star, brother. I can be more."
                : "The dragon is dead! We did that, brother. When I'm whole again, there's one more step I can take.";
    }

    /**
     * This is fixed text, and the random source is ignored.
     */
    public static String legendNotYet(RandomSource random) {
        return "Not yet, brother. Legends are made, not forged. Kill the Ender Dragon with me at your side.";
    }

    // ---- Combat ability callouts ----

    public static String cleave(RandomSource random) {
        // The three lines are built inline on each call and chosen uniformly.
        return pick(random, new String[] {
                "All of you at once? Fine!",
                "Hah! One swing, many fools!",
                "Come here, the lot of you!"
        });
    }

    // ---- Orders ----

    private static final String[] REST = {
            "I'll rest my bones, brother. Call when there's work for my axe.",
            "Rest it is. Shout if anything comes for you.",
            "Fine. I'll sit this one out. Don't build anything ugly."
    };

    public static String rest(RandomSource random) {
        return pick(random, REST);
    }

    private static final String[] CALLED = {
            "I'm here, brother! What needs smashing?",
            "Back at your side.",
            "You called? Good. I was getting bored."
    };

    public static String called(RandomSource random) {
        return pick(random, CALLED);
    }

    // ---- Abilities ----

    /** Targets that get the flying-enemy lines when Brik hurls his axe. */
    private static final Set<EntityType<?>> FLYERS = Set.of(
            EntityTypes.ENDER_DRAGON,
            EntityTypes.WITHER,
            EntityTypes.PHANTOM,
            EntityTypes.GHAST,
            EntityTypes.BLAZE,
            EntityTypes.VEX
    );

    /**
     * The flying-enemy lines are chosen by whether the target's type is in FLYERS. Every other
     * target, whatever its kind, gets one of the four generic throw lines.
     */
    public static String hurledAxe(RandomSource random, Entity target) {
        if (FLYERS.contains(target.getType())) {
            return pick(random, new String[] {
                    "Too high for my axe? Not for long!",
                    "Fly all you like. My axe flies too!",
                    "Come down here! No? Then my axe comes up!"
            });
        }
        return pick(random, new String[] {
                "Catch!",
                "Out of reach? Not for my axe.",
                "Duck! Ha, too slow.",
                "Keep your distance, then. My axe won't."
        });
    }

    public static String crystalDown(RandomSource random, int crystalsLeft) {
        // The last crystal always gets this single fixed line, with no random choice.
        if (crystalsLeft == 0) {
            return "That's the last crystal! The beast can't heal now, brother. Bring it down!";
        }
        // A count of one reads "One more to go."; other counts are written as digits, so 3 gives
        // "3 to go."
        String remaining = crystalsLeft == 1 ? "One more to go." : crystalsLeft + " to go.";
        return pick(random, new String[] {
                "Crystal smashed! " + remaining,
                "There goes another! " + remaining,
                "Hah! It burst like a bad egg. " + remaining
        });
    }

    private static final String[] WAR_CRY = {
            "FOR THE BROKEN PASS!",
            "RAAAH! Fight, brother! Feel that fire!",
            "With me, brother! STRIKE!"
    };

    public static String warCry(RandomSource random) {
        return pick(random, WAR_CRY);
    }

    private static final String[] RALLY = {
            "Stay with me, brother! Breathe!",
            "Not today! Get up, get up!",
            "On your feet. I've got you."
    };

    public static String rally(RandomSource random) {
        return pick(random, RALLY);
    }

    private static final String[] THUNDERFALL = {
            "THUNDERFALL!",
            "Down from the sky!",
            "Feel the storm!"
    };

    public static String thunderfall(RandomSource random) {
        return pick(random, THUNDERFALL);
    }

    private static final String[] UNDYING_OATH = {
            "NO! I swore it, brother. Wherever you stand, I stand. That blow was mine.",
            "Not while I draw breath. I took that one for you."
    };

    public static String undyingOath(RandomSource random) {
        return pick(random, UNDYING_OATH);
    }

    public static String shieldWall(RandomSource random) {
        return pick(random, new String[] {
                "Not while I stand!",
                "Behind me!",
                "Hah! Blocked.",
                "You'll have to go through me."
        });
    }

    /** {@code count} is how many stacks Brik gathered. */
    public static String keeperGathered(RandomSource random, int count) {
        // Only the first line includes the count, so about half the time the number of stacks is
        // not spoken.
        return pick(random, new String[] {
                "Got your things, brother. All " + count + " stacks. I'll keep them safe where you fell. Get back up.",
                "I gathered everything you dropped. It's safe where you fell. Come back for it."
        });
    }

    private static final String[] WARDEN_COVER = {
            "GO! Run, brother! I'll hold it here!",
            "To me, beast! Run, brother, I've got it!",
            "Get out of here! This one's mine!"
    };

    public static String wardenCover(RandomSource random) {
        return pick(random, WARDEN_COVER);
    }

    private static final String[] WARDEN_BREATHER = {
            "It hits like a falling mountain. I need a breather. Get clear and keep quiet!",
            "Ugh. Pulling back to mend. It'll come for you now. Back off, and don't let it hear you!"
    };

    public static String wardenBreather(RandomSource random) {
        return pick(random, WARDEN_BREATHER);
    }

    private static final String[] WARDEN_BACK = {
            "Mended. Back into it!",
            "Right. Round two, you blind brute!"
    };

    public static String wardenBack(RandomSource random) {
        return pick(random, WARDEN_BACK);
    }

    private static final String[] KEEPER_RETURNED = {
            "Here. Everything you dropped. Don't make a habit of it.",
            "Your things, brother. Kept them safe."
    };

    public static String keeperReturned(RandomSource random) {
        return pick(random, KEEPER_RETURNED);
    }

    /** {@code remaining} is how many stacks Brik still holds. */
    public static String keeperPocketsFull(int remaining) {
        // No random source is needed because the text is fixed. The noun is singular only for
        // exactly one, so 1 gives "the other 1 stack" and 3 gives "the other 3 stacks".
        return "Your pockets are full, brother. I'll hold the other " + remaining
                + (remaining == 1 ? " stack" : " stacks")
                + ". Make room and they're yours.";
    }

    private static final String[] KEEPER_LAST_OF_IT = {
            "That's the last of it. Everything's back with you.",
            "There. The rest of your things. All of it."
    };

    public static String keeperLastOfIt(RandomSource random) {
        return pick(random, KEEPER_LAST_OF_IT);
    }

    /** Spelled-out numbers for {@link #fallenBeacon}; larger counts are written as digits. */
    private static final String[] COUNTS = {
            "zero", "one", "two", "three", "four", "five",
            "six", "seven", "eight", "nine", "ten"
    };

    /**
     * Spoken after the player respawns, telling where they last fell.
     * {@code holding} is how many falls Brik is keeping items from.
     */
    public static String fallenBeacon(RandomSource random, boolean keptEverything, int holding,
                                       GlobalPos lastDeath) {
        // The coordinates are joined with commas, and a suffix is added only for the Nether and
        // the End. A death at 10, 64, -20 in the Nether becomes "10, 64, -20 in the Nether", and
        // the overworld or any other dimension gets no suffix.
        BlockPos at = lastDeath.pos();
        String location = at.getX() + ", " + at.getY() + ", " + at.getZ()
                + (lastDeath.dimension() == Level.NETHER ? " in the Nether"
                : lastDeath.dimension() == Level.END ? " in the End" : "");
        // This branch is reached only when everything was kept and Brik holds items from more than
        // one fall. Counts from 2 to 10 are spelled out from COUNTS, so 4 gives "four", while 11
        // or more stays as digits.
        if (keptEverything && holding > 1) {
            String count = holding < COUNTS.length ? COUNTS[holding] : String.valueOf(holding);
            return "Up again? I'm holding everything from your last " + count
                    + " falls. It's all waiting where you fell last, at " + location + ".";
        }
        // If everything was kept from a single fall, or holding is zero or less, this fixed line
        // is used.
        if (keptEverything) {
            return "Up again? Good. Your things are safe where you fell. Follow the marker. I'll watch your back. It's at " + location + ".";
        }
        // When not everything was kept, a random line is chosen and the location sentence is
        // appended after it, so the coordinates always close the message.
        return pick(random, new String[] {
                "You fell, brother. Follow the marker back to your things before they vanish. I've got your back.",
                "Back on your feet. Your gear is where you fell. Move quick, I'll cover you."
        }) + " It's at " + location + ".";
    }

    // ---- Ambient combat banter ----

    private static final String[] ATTACK = {
            "Hah! Take that!",
            "For the Broken Pass!",
            "Down you go!",
            "Stand behind me, brother!"
    };

    public static String attack(RandomSource random) {
        return pick(random, ATTACK);
    }

    /**
     * The name comes from the mob type's description. The second line lowercases it, so a "Zombie"
     * becomes "rotting zombie", and the third line leaves the mob unnamed.
     */
    public static String taunt(RandomSource random, Mob mob) {
        String name = mob.getType().getDescription().getString();
        return pick(random, new String[] {
                "Hey, " + name + "! Over here!",
                "Face me, you rotting " + name.toLowerCase() + "!",
                "Leave my brother be. Fight ME."
        });
    }

    // ---- Proactive callouts ----

    /**
     * Summarises the mobs seen, grouped by type name, and warns off when there
     * are three or more.
     */
    public static String scoutReport(List<Mob> seen) {
        // An empty list returns early, which also guarantees at least one part when the list is
        // joined below.
        if (seen.isEmpty()) {
            return "All clear ahead, brother. Nothing but quiet.";
        }

        // LinkedHashMap keeps the order in which each type name first appears in the list. merge
        // starts a name at 1 and adds 1 for each repeat, so duplicates are counted rather than
        // listed twice.
        Map<String, Integer> tally = new LinkedHashMap<>();
        for (Mob mob : seen) {
            tally.merge(mob.getType().getDescription().getString(), 1, Integer::sum);
        }

        List<String> parts = new ArrayList<>();
        // A single mob gets "a " before its name; larger counts get the number and a plain "s"
        // suffix. Two zombies become "2 Zombies".
        tally.forEach((name, count) -> parts.add(count == 1 ? "a " + name : count + " " + name + "s"));

        // One part stands alone. Otherwise all but the last part are joined with commas and " and
        // " is placed before the last, giving "a Zombie, 2 Skeletons and a Creeper".
        String list = parts.size() == 1
                ? parts.get(0)
                : String.join(", ", parts.subList(0, parts.size() - 1)) + " and " + parts.getLast();

        // The warning threshold counts individual mobs, not distinct types. Three zombies give
        // "Ahead: 3 Zombies. Too many. Pick another path.", while a zombie and a skeleton give
        // "Tread carefully."
        return "Ahead: " + list + ". " + (seen.size() >= 3 ? "Too many. Pick another path." : "Tread carefully.");
    }

    private static final String[] ORE = {
            "%s %s. I can smell it.",
            "Mine %2$s, brother. %1$s.",
            "Smell that? %s, %s."
    };

    private static final String[] TREASURE = {
            "%s %s! Get mining, brother!",
            "By the forge-fires... %s, %s!",
            "Stop. %s %s. I'd stake my axe on it."
    };

    /**
     * The flag selects between two inline pairs: turning on gives the resume lines, turning off
     * gives the refusal lines.
     */
    public static String oreSenseToggled(RandomSource random, boolean on) {
        return on
                ? pick(random, new String[] {
                        "My nose is back on the job, brother.",
                        "Fine. I'll sniff out ore again."
                })
                : pick(random, new String[] {
                        "Fine. I'll keep my nose to myself.",
                        "No more ore talk. Your loss, brother."
                });
    }

    /** Iron gets the plain ore lines; every other kind gets the treasure lines. */
    public static String ore(RandomSource random, OreKind kind, String direction) {
        // Both pools take the spoken ore name first and the direction second. The second ORE
        // template uses explicit indexes to swap the order in which they appear.
        return String.format(pick(random, kind == OreKind.IRON ? ORE : TREASURE), kind.spokenName(), direction);
    }

    /**
     * This maps the form being reached to the item it requires, and is shared by offeringReady and
     * wrongOffering. Any form not listed gets the generic "an offering".
     */
    private static String offeringName(BrikForm next) {
        return switch (next) {
            case SPARK -> "a Block of Copper";
            case WRAITH_WARRIOR -> "a Block of Iron";
            case ASCENDANT -> "a Block of Diamond";
            case BARBARIAN -> "a Netherite Ingot";
            case LEGEND -> "a Nether Star";
            default -> "an offering";
        };
    }

    // ---- Kin ----

    public static String kinChanged(Kin kin) {
        // As a switch expression over the enum with no default, it must cover every Kin constant,
        // so adding a constant to Kin requires a new case here.
        return switch (kin) {
            case BROTHER -> "Brother it is. As it always was.";
            case SISTER -> "Sister it is. Orrin would have liked you.";
            case SHIELDMATE -> "Shieldmate it is. A fine old word. We stood shield to shield at the Pass.";
        };
    }

    // ---- Readiness ----

    private static final String[] QUALIFIED = {
            "Copper... I can feel it humming. Keep wearing it, brother.",
            "That metal sings to me. Wear it a while and fight beside me."
    };

    /**
     * SPARK draws from the QUALIFIED constant, while iron, netherite and diamond each use their
     * own inline pair. LEGEND and any other form fall through to a single line built from the
     * form's display name.
     */
    public static String qualified(RandomSource random, BrikForm next) {
        if (next == BrikForm.SPARK) {
            return pick(random, QUALIFIED);
        }
        if (next == BrikForm.WRAITH_WARRIOR) {
            return pick(random, new String[] {
                    "Iron... I can feel legs under me again. Keep it on, brother. Fight beside me.",
                    "That's real metal. Wear it a while and I'll have a body to fight with."
            });
        }
        if (next == BrikForm.BARBARIAN) {
            return pick(random, new String[] {
                    "Netherite... Brother, I can feel my old strength. Wear it, and I'll be whole again.",
                    "That's the metal of kings. Keep it on, and you'll see who I really was."
            });
        }
        if (next == BrikForm.ASCENDANT) {
            return pick(random, new String[] {
                    "Diamond! I can almost feel flesh again. Keep it on, brother.",
                    "That's no ordinary metal. Wear it, and I'll be more than a ghost."
            });
        }
        return "This " + next.displayName() + " metal... I can feel it. Keep it on.";
    }

    private static final String[] OFFERING_READY = {
            "The bond is ready. Bring me %s.",
            "I'm ready, brother. Give me %s and watch."
    };

    public static String offeringReady(RandomSource random, BrikForm next) {
        // Every OFFERING_READY template has one %s, filled with the required item's name, so
        // reaching SPARK gives "Bring me a Block of Copper." or "Give me a Block of Copper and
        // watch."
        return String.format(pick(random, OFFERING_READY), offeringName(next));
    }

    /**
     * The metal check comes first, so the bond figures are shown only once the right metal is
     * worn. With a bond of 40 against 100 required, the text reads "(40/100)". The random source
     * and the form are unused.
     */
    public static String notReady(RandomSource random, BrikForm next, boolean hasMetal, int bond, int required) {
        if (!hasMetal) {
            return "Not yet. Wear the right metal first, then we'll talk.";
        }
        return "Patience. The bond's not ready (" + bond + "/" + required + ").";
    }

    public static String wrongOffering(RandomSource random, BrikForm next) {
        // The required item comes from offeringName, so the refusal always names the same item
        // that offeringReady asks for.
        return "That's not it. I need " + offeringName(next) + ".";
    }

    public static String noFurtherForm(RandomSource random) {
        return "I've taken all the shape I can for now, brother.";
    }

    // ---- Moment ----

    public static String transformed(RandomSource random, BrikForm form) {
        // Each known form has one fixed line and there is no random choice. Any other form is
        // announced with its display name.
        if (form == BrikForm.SPARK) {
            return "The copper SINGS! Look, brother. I have arms again!";
        }
        if (form == BrikForm.WRAITH_WARRIOR) {
            return "IRON! Legs, an axe, a body that can take a hit! Now we fight together, brother!";
        }
        if (form == BrikForm.ASCENDANT) {
            return "Diamond... I can feel my own skin again. Stand behind me, brother. Nothing gets past this.";
        }
        if (form == BrikForm.BARBARIAN) {
            return "NETHERITE! Flesh, fur, beard and blade! Brother, this is how I looked at the Broken Pass. Let them come!";
        }
        if (form == BrikForm.LEGEND) {
            return "The star burns in me... I am more than I ever was. Whatever comes for you, brother, it comes through a Legend.";
        }
        return "I am " + form.displayName() + "!";
    }

    // ---- helpers ----

    private static String pick(RandomSource random, String[] lines) {
        // nextInt returns an index from 0 up to length minus one, giving each line equal weight.
        // Every array passed in holds at least one line, which nextInt needs as a positive bound.
        return lines[random.nextInt(lines.length)];
    }
}
