/*
 * Checks the keyword FallbackBrain by feeding lines through converse with a fixed game state and
 * reading which reply fields are set. The tests pin the order of the checks: ore sense first, then
 * a request for a kin name, then orders, then the danger report and combat modes. Small talk
 * leaves every field unchanged. Word matching does not fire inside other words, so "more" does not
 * count as ore and "iron" does not count as on.
 */
package com.elriro.brik.ai;

import static com.elriro.brik.ai.CompanionBrain.Toggle.OFF;
import static com.elriro.brik.ai.CompanionBrain.Toggle.ON;
import static com.elriro.brik.companion.BrikOrders.CombatMode.*;
import static com.elriro.brik.companion.BrikOrders.Order.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.elriro.brik.ai.CompanionBrain.BrainReply;
import com.elriro.brik.companion.BrikOrders;
import com.elriro.brik.companion.Kin;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The keyword brain: which check wins when a line could match several. */
class FallbackBrainTest {
    /**
     * The danger line as it appears in a game state; its sentence is what a question about danger
     * returns as speech.
     */
    private static final String DANGER = FallbackBrain.DANGER_REPORT + "I see a Zombie ahead, maybe 5 blocks off.";

    private static BrainReply hear(String said) {
        // Each call uses a new brain with Form Spark, the danger line and no history, so no check
        // depends on an earlier call.
        return new FallbackBrain().converse("Form: Spark\n" + DANGER + "\n", List.of(), said);
    }

    private static void order(BrikOrders.Order order, String... said) {
        // The spoken line is the assertion message, so a failure names the phrase that broke.
        for (String s : said) assertEquals(order, hear(s).order(), s);
    }

    private static void mode(BrikOrders.CombatMode mode, String... said) {
        for (String s : said) {
            assertEquals(mode, hear(s).combatMode(), s);
            // A combat-mode phrase must not also set an order.
            assertEquals(NONE, hear(s).order(), s);
        }
    }

    @Test
    void oreSenseIsCheckedFirstAndStopWordsBeforeStartWords() {
        assertEquals(OFF, hear("Don't find ore").oreSense());
        assertEquals(OFF, hear("stop sniffing for ores").oreSense());
        // "stop" on its own means STAY, yet here it sets no order: once the ore check matches, the
        // line is not also read as an order.
        assertEquals(NONE, hear("stop sniffing for ores").order());
        assertEquals(ON, hear("look for ore again").oreSense());
        assertEquals(ON, hear("ore sense on").oreSense());
        assertEquals(CompanionBrain.Toggle.UNCHANGED, hear("tell me more, stop").oreSense(), "more is not ore");
        assertEquals(CompanionBrain.Toggle.UNCHANGED, hear("is there iron ore here").oreSense(), "iron is not on");
    }

    @Test
    void kinIsAskedOnlyByAskingAndBeatsTheOrders() {
        BrainReply sister = hear("call me sister and follow me");
        assertEquals(Kin.SISTER, sister.callMe());
        // Asking for a kin name wins. The "follow me" in the same line is dropped, and the speech
        // is the kin answer.
        assertEquals(NONE, sister.order());
        assertEquals("Sister it is. Orrin would have liked you.", sister.say());
        assertEquals(Kin.SHIELDMATE, hear("I'm not your brother, I am a shield mate").callMe());
        assertEquals(Kin.SISTER, hear("i am a woman").callMe());
        // Denying a kin word without naming another, or saying "brother" in passing, leaves callMe
        // null.
        assertNull(hear("I'm not your brother").callMe());
        assertNull(hear("my brother says hello").callMe());
    }

    @Test
    void ordersInTheirOrder() {
        // Orders are tried in a fixed order. "stop, take a break" is REST even though "stop" alone
        // is STAY; "come back and stay" is COME; "scout, then follow me" is SCOUT. "stay away" is
        // not an order at all.
        order(NONE, "stay away from that crystal");
        order(REST, "stop, take a break", "rest", "you are dismissed");
        order(STAY, "stay in the forest", "hold", "wait here", "stop", "stay near me");
        order(COME, "come back and stay", "regroup");
        order(SCOUT, "scout, then follow me", "go ahead");
        order(FOLLOW, "follow", "let's go");
        // "hold back" is a combat mode, not STAY, and a question gives no order.
        order(NONE, "hold back", "what is around");
    }

    @Test
    void combatModesComeAfterTheOrdersAndTheDangerReport() {
        mode(PASSIVE, "hold back", "passive", "stand down");
        mode(AGGRESSIVE, "be aggressive", "go wild");
        mode(DEFENSIVE, "defensive", "protect me");
        // Naming a threat while asking for defence answers with the danger report and changes no
        // mode, so the report check runs before the defensive words.
        mode(BrikOrders.CombatMode.UNCHANGED, "defend me from that zombie");
        assertEquals("I see a Zombie ahead, maybe 5 blocks off.", hear("defend me from that zombie").say());
        // An empty game state has no report to give, so a stock line answers instead.
        assertEquals("Mm. Keep your eyes on the dark.", new FallbackBrain().converse("", List.of(), "anything near?").say());
    }

    @Test
    void crystalsDependOnCrystalBreaker() {
        // A Spark lacks Crystal Breaker and declines; listing that ability in the game state
        // switches the answer.
        assertEquals("I'm not strong enough for that yet. Make me a Barbarian and I'll break them for you.",
                hear("the crystals").say());
        assertEquals("Leave the crystals to me, brother. In the End I smash every one I see.",
                new FallbackBrain().converse("Abilities: Crystal Breaker", List.of(), "the crystals").say());
    }

    @Test
    void smallTalkChangesNothing() {
        BrainReply reply = hear("how are you today");
        assertEquals(NONE, reply.order());
        assertEquals(BrikOrders.CombatMode.UNCHANGED, reply.combatMode());
        assertEquals(CompanionBrain.Toggle.UNCHANGED, reply.oreSense());
        assertNull(reply.callMe());
    }
}
