/*
 * Checks GearScore against a player on a fresh MinecraftServer, which the finally block stops
 * before draining its packets. update reads the armour slots and the best hotbar tools into six
 * slot values and a score. When a slot's gear is swapped for worse, update keeps counting the
 * better item, with a description naming both, until game time passes the memory. An elytra keeps
 * counting the chestplate even after that.
 */
package com.elriro.brik.progression;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Wire;

class GearScoreTest {
    /**
     * Looks an item up by vanilla id in the item registry; ProgressionTest reuses it.
     */
    static ItemStack stack(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(id)));
    }

    @Test
    void slotsCountArmourAndTheBestHotbarToolsAndRememberBetterGear(@TempDir Path dir) {
        MinecraftServer server = new MinecraftServer(dir);
        ServerPlayer player = server.addPlayer("Player");
        try {
            player.setItemSlot(EquipmentSlot.HEAD, stack("iron_helmet"));
            player.setItemSlot(EquipmentSlot.CHEST, stack("diamond_chestplate"));
            player.setItemSlot(EquipmentSlot.OFFHAND, stack("golden_sword"));
            player.getInventory().setItem(0, stack("stone_pickaxe"));
            player.getInventory().setItem(8, stack("diamond_sword"));
            // Inventory index 9 is the first slot after the hotbar's 0 to 8, so the netherite
            // pickaxe is ignored.
            player.getInventory().setItem(9, stack("netherite_pickaxe")); // off the hotbar: not counted
            GearScore gear = new GearScore();
            gear.update(player);
            // Index 0 is the helmet and 1 the chestplate, as the value(0) and value(1) checks
            // show. The six values sum to 12, and the expected score of 2 is their mean over six
            // slots.
            assertArrayEquals(new int[]{3, 4, 0, 0, 4, 1}, gear.values());
            assertEquals(2f, gear.score());

            // A worse helmet keeps the iron one counting until the memory runs out; an elytra keeps the chestplate.
            player.setItemSlot(EquipmentSlot.HEAD, stack("leather_helmet"));
            player.setItemSlot(EquipmentSlot.CHEST, stack("elytra"));
            gear.update(player);
            // Right after the downgrade the iron helmet's 3 still counts in slot 0.
            assertEquals(3, gear.value(0));
            assertEquals("Leather Helmet (still counting the Iron Helmet)", gear.description(0));
            // After 12,001 more ticks the helmet memory has run out, so slot 0 drops to the
            // leather helmet's 1. Slot 1 still counts the chestplate behind the elytra.
            player.level().setGameTime(player.level().getGameTime() + 12_001);
            gear.update(player);
            assertEquals(1, gear.value(0));
            assertEquals(4, gear.value(1));
            assertEquals("Elytra (still counting the Diamond Chestplate)", gear.description(1));
        } finally {
            server.stop();
            Wire.drainClientbound();
        }
    }
}
