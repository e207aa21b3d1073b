package com.elriro.brik.ai;

import com.elriro.brik.companion.BrikLines;
import com.elriro.brik.companion.BrikOrders;
import com.elriro.brik.companion.Kin;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;

/**
 * Brik with no AI behind him. He answers what he can by matching words: the orders you
 * give him, his ore sense, what to call you, crystals and nearby danger. Everything else
 * gets a bit of small talk.
 */
public final class FallbackBrain implements CompanionBrain
{
    /**
     * Word boundaries keep "more", "before" and "explore" from counting as talk about ore. Both
     * "ore" and "ores" match.
     */
    private static final Pattern ORE_WORD = Pattern.compile("\\bores?\\b");
    /**
     * Bounded, so "forest", "interest" and "restore" do not send him to rest.
     */
    private static final Pattern REST_WORDS = Pattern.compile("\\b(rest|dismiss|dismissed)\\b");

    /** "call me brother", "i'm a woman" and so on → the word he should use. */
    private static final Pattern[] KIN_WORDS = {
            Pattern.compile("\\b(brother|man|guy|boy|male|he/him)\\b"),
            Pattern.compile("\\b(sister|woman|girl|lady|female|she/her)\\b"),
            Pattern.compile("\\b(shieldmate|shield-mate|shield mate|neither|nonbinary|non-binary|they/them)\\b")};

    /**
     * The marker on the danger report line in the context, so this brain can pass the
     * same warning back when the player asks "anything nearby?".
     */
    static final String DANGER_REPORT = "Danger report (what Brik would say if asked): ";

    /** Little nothings to say when the player just wants company. */
    private static final String[] SMALL_TALK = {
            "Hah. I'm a warrior, not a scholar, brother.",
            "Less talk, more swinging.",
            "Mm. Keep your eyes on the dark.",
            "Words are wind. Steel is steel."
    };

    @Override
    public BrainReply converse(String context, List<Turn> history, String playerMessage)
    {
        // ROOT lowercasing keeps the matching independent of the player's default locale. Every
        // phrase checked below must be lowercase.
        String said = playerMessage.toLowerCase(java.util.Locale.ROOT);
        BrikOrders.Order order = BrikOrders.Order.NONE;
        BrikOrders.CombatMode mode = BrikOrders.CombatMode.UNCHANGED;

        // Ore-sense (checked first: these are nose lines).
        boolean aboutOre = ORE_WORD.matcher(said).find();
        // The stop words are checked before the start words, so "don't find ore" turns ore sense
        // OFF even though it contains "find".
        if (aboutOre && containsAny(said, "stop", "off", "quiet", "enough", "don't", "dont", "no more"))
        {
            return new BrainReply("Fine. I'll keep my nose to myself.",
                    BrikOrders.Order.NONE, BrikOrders.CombatMode.UNCHANGED, Toggle.OFF);
        }
        // The leading space in " on" keeps "iron ore" from matching through "iron".
        if (aboutOre && containsAny(said, "start", " on", "find", "sniff", "look for", "again"))
        {
            return new BrainReply("My nose is back on the job, brother.",
                    BrikOrders.Order.NONE, BrikOrders.CombatMode.UNCHANGED, Toggle.ON);
        }

        // "Call me brother / sister / shieldmate" and "I'm not your brother".
        com.elriro.brik.companion.Kin kin = kinAsked(said);
        // The kin check runs before the order checks, so "call me sister" is never read as an
        // order.
        if (kin != null)
        {
            return new BrainReply(BrikLines.kinChanged(kin),
                    BrikOrders.Order.NONE, BrikOrders.CombatMode.UNCHANGED, Toggle.UNCHANGED, kin);
        }

        // Crystal questions depend on whether the context lists Crystal Breaker.
        if (said.contains("crystal"))
        {
            // This depends on the exact text "Crystal Breaker" appearing anywhere in the context.
            String crystal = context.contains("Crystal Breaker")
                    ? "Leave the crystals to me, brother. In the End I smash every one I see."
                    : "I'm not strong enough for that yet. Make me a Barbarian and I'll break them for you.";
            return new BrainReply(crystal, order, mode);
        }

        // Order matters from here on: the first match wins. Rest comes before STAY, whose list
        // includes the broad "stop".
        if (REST_WORDS.matcher(said).find()
                || containsAny(said, "take a break", "go away", "put you away", "leave me be"))
        {
            return new BrainReply("I'll rest my bones, brother. Call when there's work for my axe.",
                    BrikOrders.Order.REST, mode);
        }
        if (containsAny(said, "come here", "come back", "to me", "get over here", "regroup"))
        {
            order = BrikOrders.Order.COME;
            return new BrainReply("Coming, brother!", order, mode);
        }
        // "hold back" is left to the PASSIVE check below.
        if (containsAny(said, "stay", "wait here", "guard", "hold", "stop") && !said.contains("hold back"))
        {
            order = BrikOrders.Order.STAY;
            return new BrainReply("I'll hold this ground.", order, mode);
        }
        if (containsAny(said, "scout", "look ahead", "go ahead", "check ahead"))
        {
            order = BrikOrders.Order.SCOUT;
            return new BrainReply("I'll take a look ahead.", order, mode);
        }
        if (containsAny(said, "follow", "let's go", "lets go", "with me"))
        {
            order = BrikOrders.Order.FOLLOW;
            return new BrainReply("Right behind you.", order, mode);
        }
        // Danger questions come after the movement orders, so "stay near me" gives STAY rather
        // than a danger report.
        if (containsAny(said, "near", "nearby", "around", "danger", "safe", "clear",
                "hear", "sense", "mobs", "monster", "zombie", "skeleton", "creeper", "spider",
                "enemies", "threat"))
        {
            return new BrainReply(dangerReport(context), order, mode);
        }
        if (containsAny(said, "aggressive", "fight harder", "attack everything", "go wild"))
        {
            mode = BrikOrders.CombatMode.AGGRESSIVE;
            return new BrainReply("Hah! Now you're talking.", order, mode);
        }
        if (containsAny(said, "passive", "don't fight", "dont fight", "stand down", "hold back"))
        {
            mode = BrikOrders.CombatMode.PASSIVE;
            return new BrainReply("Fine. I'll only watch and warn.", order, mode);
        }
        if (containsAny(said, "defensive", "protect me", "defend"))
        {
            mode = BrikOrders.CombatMode.DEFENSIVE;
            return new BrainReply("I'll keep them off you.", order, mode);
        }
        // Nothing matched, so he answers with a random line of small talk and gives no order.
        return new BrainReply(SMALL_TALK[ThreadLocalRandom.current().nextInt(SMALL_TALK.length)], order, mode);
    }

    /**
     * With an empty say, the reply is treated as silence.
     */
    @Override
    public BrainReply remark(String context, List<Turn> history)
    {
        // Idle banter is an AI luxury; without a brain, Brik stays quiet.
        return BrainReply.saying("");
    }

    /**
     * An empty reaction means no reflection is shown.
     */
    @Override
    public String reflect(String context, String moment)
    {
        // Without a brain, Brik keeps his own counsel.
        return "";
    }

    /** Long-term memory needs a brain; without one, the memories stay as they are. */
    @Override
    public List<String> remember(List<String> memories, List<Turn> recent)
    {
        // The same list instance comes back, not a copy.
        return memories;
    }

    /** What kind he was told he is, if that's what was asked. */
    private static @Nullable Kin kinAsked(String said)
    {
        // Only phrasings that ask to be called something count, so a plain mention of "brother"
        // changes nothing.
        boolean asking = containsAny(said, "call me", "i'm a", "i am a", "i'm your", "i am your",
                "not your brother", "not a brother");
        if (!asking) return null;
        if (KIN_WORDS[2].matcher(said).find()) return com.elriro.brik.companion.Kin.SHIELDMATE;
        if (KIN_WORDS[1].matcher(said).find()) return com.elriro.brik.companion.Kin.SISTER;
        // "not your brother" on its own contains "brother", so that match is discarded and null is
        // returned.
        if (KIN_WORDS[0].matcher(said).find() && !containsAny(said, "not your brother", "not a brother"))
        {
            return com.elriro.brik.companion.Kin.BROTHER;
        }
        return null;
    }

    /** The first danger report line in the context, or a wary line when there is none. */
    private static String dangerReport(String context)
    {
        // Only a line that starts with the marker counts, and the first such line wins.
        for (String line : context.split("\n"))
        {
            if (line.startsWith(DANGER_REPORT))
            {
                // Only the text after the marker is spoken.
                return line.substring(DANGER_REPORT.length());
            }
        }
        return "Mm. Keep your eyes on the dark.";
    }

    /**
     * A plain, case-sensitive substring test. Callers pass lowercased text, so every phrase must
     * be lowercase too.
     */
    private static boolean containsAny(String said, String... phrases)
    {
        for (String phrase : phrases)
        {
            if (said.contains(phrase)) return true;
        }
        return false;
    }

}
