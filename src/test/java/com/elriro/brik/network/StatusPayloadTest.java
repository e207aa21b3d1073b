/*
 * Checks StatusPayload.attunementTarget against the next form tier and the regaining flag, with
 * every other field fixed at zero, false or empty.
 */
package com.elriro.brik.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class StatusPayloadTest {
    private static int target(int nextTier, boolean regaining) {
        BrikNetwork.Vitals vitals = new BrikNetwork.Vitals(0, 0, 0, false, false, 0, 0, 0, 0, false);
        return new BrikNetwork.StatusPayload(1, 1, 0, List.of(), List.of(), nextTier, 0, false, "", false,
                vitals, regaining, "standard", "brother").attunementTarget();
    }

    @Test
    void targetIsTheNextFormsNeedHalvedWhileRegainingAndZeroWithNoNextForm() {
        // Tier 2 needs 60, or 30 while regaining. Tier 4 gives 75 regaining, half of 150. Tiers 6
        // and 0 give 0.
        assertEquals(60, target(2, false));
        assertEquals(30, target(2, true));
        assertEquals(75, target(4, true));
        assertEquals(0, target(6, true));
        assertEquals(0, target(0, false));
    }
}
