/*
 * Checks ShieldWall.allowDamage, which returns false when Brik takes the player's hit on himself.
 * An Ascendant Brik blocks a zombie's attack and loses part of it himself. He cannot block again
 * until a cooldown, shortened by the player's strength, has run on level game time. A Wraith
 * Warrior Brik, a generic source with no mob behind it, or passive mode all let the damage
 * through.
 */
package com.elriro.brik.companion;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elriro.brik.entity.BrikEntity;
import com.elriro.brik.progression.BrikForm;

import java.nio.file.Path;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShieldWallTest {
    @Test
    void brikTakesAQuarterThenCoolsDownByStrength(@TempDir Path dir) throws Exception {
        try (Host host = new Host(dir)) {
            BrikEntity brik = host.brik(BrikForm.ASCENDANT);
            Mob zombie = host.spawn(EntityTypes.ZOMBIE, 3, 0);
            host.data(d -> d.withStrength(2f));
            DamageSource blow = zombie.damageSources().mobAttack(zombie);
            float full = brik.getHealth();
            // Of the 8 damage a quarter is 2, so after his armour Brik must lose more than 0 and
            // at most 2.
            assertFalse(ShieldWall.allowDamage(host.player, blow, 8));
            // A quarter of the 8 reaches Brik, less what his armour turns.
            float taken = full - brik.getHealth();
            assertTrue(taken > 0 && taken <= 2, "Brik took " + taken);
            // Strength 2 halves the 120-tick cooldown.
            long now = host.level.getGameTime();
            host.level.setGameTime(now + 59);
            // The arrow source has the zombie as its cause, so it counts as a mob's hit once the
            // wall is ready.
            assertTrue(ShieldWall.allowDamage(host.player, zombie.damageSources().arrow(zombie, zombie), 8));
            host.level.setGameTime(now + 60);
            assertFalse(ShieldWall.allowDamage(host.player, zombie.damageSources().arrow(zombie, zombie), 8));
        }
    }

    @Test
    void onlyAMobsHitIsBlockedAndNotByAPassiveOrLesserBrik(@TempDir Path dir) throws Exception {
        try (Host host = new Host(dir)) {
            Mob zombie = host.spawn(EntityTypes.ZOMBIE, 3, 0);
            DamageSource blow = zombie.damageSources().mobAttack(zombie);
            // A Wraith Warrior Brik does not hold the wall even against a mob attack.
            host.brik(BrikForm.WRAITH_WARRIOR);
            assertTrue(ShieldWall.allowDamage(host.player, blow, 8));
            host.brik(BrikForm.ASCENDANT);
            // A generic source has no attacking mob, so even an Ascendant lets it through.
            assertTrue(ShieldWall.allowDamage(host.player, host.level.damageSources().generic(), 8));
            host.data(d -> d.withCombatMode(BrikOrders.CombatMode.PASSIVE));
            assertTrue(ShieldWall.allowDamage(host.player, blow, 8));
        }
    }
}
