/*
 * Runs one line through each Kin value. BROTHER returns it unchanged. SISTER and SHIELDMATE
 * replace every standalone "brother" in its own case, but leave "battle brother's" and
 * "brotherhood" alone.
 */
package com.elriro.brik.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Kin.address: "brother" in Brik's lines becomes the chosen word. */
class KinTest {
    @Test
    void addressKeepsCaseWholeWordsAndBattleBrothers() {
        String line = "Brother! MOVE, BROTHER! Easy, little brother. My battle brother's brotherhood.";
        assertEquals(line, Kin.BROTHER.address(line));
        assertEquals("Sister! MOVE, SISTER! Easy, little sister. My battle brother's brotherhood.", Kin.SISTER.address(line));
        assertEquals("Shieldmate! MOVE, SHIELDMATE! Easy, little shieldmate. My battle brother's brotherhood.",
                Kin.SHIELDMATE.address(line));
        // A possessive not after "battle" is still replaced.
        assertEquals("The brother's axe.", Kin.BROTHER.address("The brother's axe."));
        assertEquals("The sister's axe.", Kin.SISTER.address("The brother's axe."));
    }
}
