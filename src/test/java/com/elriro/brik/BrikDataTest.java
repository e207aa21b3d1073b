/*
 * Traces BrikData.sundered(): Brik drops one form, his attunement is cleared, the old tier is kept
 * as the peak, and the attunement needed to climb back to forms up to that peak is halved.
 */
package com.elriro.brik;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elriro.brik.BrikAttachments.BrikData;
import com.elriro.brik.progression.BrikForm;

import org.junit.jupiter.api.Test;

class BrikDataTest {
    @Test
    void sunderingDropsOneFormAndHalvesTheWayBackUpToThePeak() {
        BrikData ascendant = BrikData.NEW.withForm(BrikForm.ASCENDANT).withAttunement(40);
        BrikData sundered = ascendant.sundered();
        assertEquals(BrikForm.WRAITH_WARRIOR, sundered.form());
        assertEquals(0, sundered.attunement());
        assertEquals(4, sundered.peakTier());
        // With peak tier 4, climbing back to ASCENDANT costs the halved 75. Past the peak the full
        // cost returns, as the 200 for BARBARIAN below shows.
        assertEquals(75, sundered.attunementTarget(BrikForm.ASCENDANT));
        assertEquals(50, sundered.sundered().attunementTarget(BrikForm.WRAITH_WARRIOR));
        // Past the peak the full cost applies again, and a Wisp has nothing to lose.
        assertEquals(200, sundered.withForm(BrikForm.ASCENDANT).attunementTarget(BrikForm.BARBARIAN));
        assertEquals(BrikForm.WISP, BrikData.NEW.sundered().form());
    }
}
