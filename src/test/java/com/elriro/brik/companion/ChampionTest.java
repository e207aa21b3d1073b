/*
 * Checks Champion.allowDeath with a LEGEND Brik. The first lethal blow is turned aside, leaving
 * the player at 6 health; Brik takes damage, and the time is recorded as oathUsedAt. The test then
 * shows the oath stays spent until OATH_RECHARGE_TICKS have passed, does not act while Brik is
 * fractured, and does not stop a genericKill source.
 */
package com.elriro.brik.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elriro.brik.BrikAttachments;
import com.elriro.brik.entity.BrikEntity;
import com.elriro.brik.progression.BrikForm;

import java.nio.file.Path;

import net.minecraft.world.damagesource.DamageSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChampionTest {
    @Test
    void theOathTurnsOneLethalBlowADayAsideAndNotWhileFractured(@TempDir Path dir) throws Exception {
        try (Host host = new Host(dir)) {
            BrikEntity brik = host.brik(BrikForm.LEGEND);
            DamageSource blow = host.level.damageSources().generic();
            long now = host.level.getGameTime();
            float brikHealth = brik.getHealth();
            // false means the death is prevented.
            assertFalse(Champion.allowDeath(host.player, blow, 30));
            assertEquals(6f, host.player.getHealth());
            assertTrue(brik.getHealth() < brikHealth); // Brik took the blow
            assertEquals(now, host.player.getAttachedOrCreate(BrikAttachments.BRIK_DATA).oathUsedAt());
            // One tick short of the recharge time the oath is still spent, so the death goes
            // through.
            host.level.setGameTime(now + Champion.OATH_RECHARGE_TICKS - 1);
            assertTrue(Champion.allowDeath(host.player, blow, 30));
            host.level.setGameTime(now + Champion.OATH_RECHARGE_TICKS);
            host.data(d -> d.withFracturedUntil(now + 100_000));
            assertTrue(Champion.allowDeath(host.player, blow, 30));
            host.data(d -> d.withFracturedUntil(0));
            assertTrue(Champion.allowDeath(host.player, host.level.damageSources().genericKill(), 30));
            // The genericKill call above did not spend the oath, so the plain blow is turned aside
            // again.
            assertFalse(Champion.allowDeath(host.player, blow, 30)); // recharged
        }
    }
}
