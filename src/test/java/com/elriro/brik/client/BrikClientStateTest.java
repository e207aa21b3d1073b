/*
 * Tests the static cache in BrikClientState. Threat and ore marks are stamped with the level's
 * game time when they are set, and read back empty once they are older than their limit; resting
 * hides both. Speech is kept per entity id with an end tick, which extendSpeech can only move
 * later.
 */
package com.elriro.brik.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elriro.brik.companion.OreKind;
import com.elriro.brik.network.BrikNetwork;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class BrikClientStateTest {
    /**
     * The client level wraps this server level, so setting the server's game time moves the clock
     * that the cache reads.
     */
    private final ServerLevel source = new ServerLevel(null, Level.OVERWORLD);
    private final ClientLevel level = new ClientLevel(source);
    private final List<BrikNetwork.Threat> threats = List.of(new BrikNetwork.Threat(1, 2, 3, true));
    private final List<BrikNetwork.OreMarker> ores = List.of(new BrikNetwork.OreMarker(1, 2, 3, OreKind.DIAMOND));

    private void at(long gameTime) {
        source.setGameTime(gameTime);
    }

    @Test
    void threatsGoStaleAfterThirtyTicksAndOresAfterEighty() {
        at(1000);
        BrikClientState.setThreats(threats, level);
        BrikClientState.setOres(ores, level);
        // Set at 1000, the threats are still there at 1030 and gone at 1031, so age 30 still
        // counts. Ores last through 1080.
        at(1030);
        assertEquals(threats, BrikClientState.threats(level));
        at(1031);
        assertTrue(BrikClientState.threats(level).isEmpty());
        at(1080);
        assertEquals(ores, BrikClientState.ores(level));
        at(1081);
        assertTrue(BrikClientState.ores(level).isEmpty());
    }

    @Test
    void marksReceivedWithoutALevelCountFromTickZeroAndRestingClearsThem() {
        // With a null level the stamp is tick zero, so the marks expire after tick 30.
        BrikClientState.setThreats(threats, null);
        at(30);
        assertEquals(threats, BrikClientState.threats(level));
        at(31);
        assertTrue(BrikClientState.threats(level).isEmpty());

        BrikClientState.setThreats(threats, level);
        BrikClientState.setOres(ores, level);
        // While resting, both reads return empty. Resting is switched off again because the state
        // is static and shared with the other tests.
        BrikClientState.setResting(true);
        assertTrue(BrikClientState.threats(level).isEmpty());
        assertTrue(BrikClientState.ores(level).isEmpty());
        BrikClientState.setResting(false);
    }

    @Test
    void speechLastsEightyTicksAndIsOnlyEverLengthened() {
        BrikClientState.setSpeech(7, "Hah!", 1000);
        // 1050 is earlier than the end already set (1000 + 80 = 1080), so it changes nothing and
        // the line is gone at 1081.
        BrikClientState.extendSpeech(7, 1050);
        assertEquals("Hah!", BrikClientState.speech(7, 1080));
        assertNull(BrikClientState.speech(7, 1081));
        BrikClientState.setSpeech(7, "Again.", 1000);
        // A later end replaces 1080, keeping the line through tick 1200.
        BrikClientState.extendSpeech(7, 1200);
        assertEquals("Again.", BrikClientState.speech(7, 1200));
        // Extending an id that has no speech creates none.
        BrikClientState.extendSpeech(8, 1200);
        assertNull(BrikClientState.speech(8, 1000));
    }
}
