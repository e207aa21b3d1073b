/*
 * Checks that BrikData.CODEC reads JSON saves with missing, unknown or inconsistent fields instead
 * of failing. A missing field takes its value from BrikData.NEW, an unknown combat mode falls back
 * to DEFENSIVE while the other fields are still read, and a peak tier lower than the tier is
 * raised to match the tier.
 */
package com.elriro.brik;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elriro.brik.BrikAttachments.BrikData;
import com.elriro.brik.companion.BrikOrders.CombatMode;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.jupiter.api.Test;

/** BrikData.CODEC reading saves with missing or bad fields. */
class BrikAttachmentsTest {
    /**
     * Gson parses the text into a tree and the codec decodes that tree directly, so every test
     * reads the JSON exactly as written.
     */
    private static BrikData read(String json) {
        return BrikData.CODEC.decode(JsonParser.parseString(json));
    }

    @Test
    void missingFieldsReadAsANewPlayer() {
        assertEquals(BrikData.NEW, read("{}"));
        // The expected value is built from NEW with each fact set by hand. Any field the codec
        // fails to default or carry over then shows up as a mismatch.
        BrikData old = read("{\"met\": true, \"tier\": 3, \"memories\": [\"We held the pass\"]}");
        assertEquals(BrikData.NEW.withMet(true).withForm(com.elriro.brik.progression.BrikForm.WRAITH_WARRIOR)
                .withPeakTier(1).withMemories(List.of("We held the pass")), old);
    }

    @Test
    void aBadCombatModeReadsAsDefensiveAndKeepsTheRest() {
        // UNCHANGED is itself a CombatMode constant, yet it reads as DEFENSIVE just like an
        // unknown name. The lowercase "aggressive" also falls back, which shows the name match is
        // case-sensitive.
        for (String mode : new String[]{"UNCHANGED", "BERSERK", "aggressive"}) {
            BrikData data = read("{\"tier\": 2, \"ore_sense\": false, \"combat_mode\": \"" + mode + "\"}");
            assertEquals(CombatMode.DEFENSIVE, data.combatMode(), mode);
            assertEquals(2, data.tier(), mode);
            assertEquals(false, data.oreSense(), mode);
        }
        // A valid name still decodes to its own constant, so the fallback only applies to bad
        // values.
        assertEquals(CombatMode.PASSIVE, read("{\"combat_mode\": \"PASSIVE\"}").combatMode());
    }

    @Test
    void aPeakBelowTheTierReadsAsTheTier() {
        assertEquals(5, read("{\"tier\": 5, \"peak_tier\": 2}").peakTier());
    }
}
