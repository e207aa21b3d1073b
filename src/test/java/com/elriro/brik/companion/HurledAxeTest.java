/*
 * Checks how HurledAxe builds damage sources, strikes the dragon and finds bosses, each test
 * inside a Host on a temporary directory that try-with-resources closes. Against a zombie the
 * source must be a mob attack from Brik. Against the dragon or an end crystal it must be a thrown
 * hit credited to the player, with Brik as the direct entity. A head strike must pass the full
 * damage. findBoss must prefer the nearer living boss, skip a dying dragon and ignore one moved
 * far off, and crystals must find none outside the End.
 */
package com.elriro.brik.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elriro.brik.entity.BrikEntity;
import com.elriro.brik.progression.BrikForm;

import java.nio.file.Path;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HurledAxeTest {
    @Test
    void theDragonAndCrystalsTakeThePlayersThrowAndTheDragonItsHeadHit(@TempDir Path dir) throws Exception {
        try (Host host = new Host(dir)) {
            BrikEntity brik = host.brik(BrikForm.BARBARIAN);
            Mob zombie = host.spawn(EntityTypes.ZOMBIE, 4, 0);
            EnderDragon dragon = host.spawn(EntityTypes.ENDER_DRAGON, 20, 10);
            // Against an ordinary mob the source names Brik himself as the causing entity, with no
            // thrower.
            DamageSource melee = HurledAxe.source(brik, host.player, zombie);
            assertTrue(melee.is(DamageTypes.MOB_ATTACK));
            assertSame(brik, melee.getEntity());
            for (var target : new net.minecraft.world.entity.Entity[]{dragon, host.spawn(EntityTypes.END_CRYSTAL, 10, 5)}) {
                DamageSource thrown = HurledAxe.source(brik, host.player, target);
                assertTrue(thrown.is(DamageTypes.THROWN));
                assertSame(host.player, thrown.getEntity());
                assertSame(brik, thrown.getDirectEntity());
            }
            // Through the head the dragon takes the whole blow, not the body's quarter.
            float health = dragon.getHealth();
            // strike must return true, and the health compared before and after must fall by
            // exactly the 10 passed in, within 0.001.
            assertTrue(HurledAxe.strike(host.level, dragon, HurledAxe.source(brik, host.player, dragon), 10));
            assertEquals(health - 10, dragon.getHealth(), 0.001f);
        }
    }

    @Test
    void findBossTakesTheNearestLivingBossInRange(@TempDir Path dir) throws Exception {
        try (Host host = new Host(dir)) {
            host.spawn(EntityTypes.ZOMBIE, 2, 0);
            Mob wither = host.spawn(EntityTypes.WITHER, 30, 0);
            EnderDragon dragon = host.spawn(EntityTypes.ENDER_DRAGON, 20, 0);
            assertSame(dragon, HurledAxe.findBoss(host.player));
            // Setting dragonDeathTime to 1 marks the dragon as dying, so findBoss must pass over
            // it to the wither, though the wither was spawned farther out.
            dragon.dragonDeathTime = 1; // dying
            assertSame(wither, HurledAxe.findBoss(host.player));
            // Moving the wither 60 blocks along x from the player takes it out of findBoss's
            // range, so no boss is left.
            wither.snapTo(host.player.getX() + 60, host.player.getY(), host.player.getZ());
            assertNull(HurledAxe.findBoss(host.player));
            assertTrue(HurledAxe.crystals(host.player).isEmpty()); // none outside the End
        }
    }
}
