/*
 * Checks that when a player who has met Brik dies and then leaves during the gather window, the
 * drops Brik gathered are put back into the world. A stack of five diamonds is placed 3 blocks
 * away and Fallen.onPlayerDeath starts the sweep. The player is removed after one server tick, and
 * the ticks that follow let the window end.
 */
package com.elriro.brik.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elriro.brik.progression.BrikForm;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FallenTest {
    @Test
    void aKeeperWhoseFallenPlayerLeavesInTheGatherWindowPutsTheDropsBack(@TempDir Path dir) throws Exception {
        try (Host host = new Host(dir)) {
            host.brik(BrikForm.ASCENDANT);
            host.data(data -> data.withMet(true));
            host.level.addFreshEntity(new ItemEntity(host.level, host.player.getX() + 3, host.player.getY(),
                    host.player.getZ(), new ItemStack(Items.DIAMOND, 5)));
            Fallen.onPlayerDeath(host.player);
            host.server.tick(); // the first sweep gathers the diamonds
            // The player is removed from both the player list and the level, as a disconnect would
            // do.
            host.server.getPlayerList().getPlayers().remove(host.player); // he leaves
            host.player.discard();
            for (int i = 0; i < 15; i++) host.server.tick();
            List<ItemEntity> left = host.level.getEntitiesOfClass(ItemEntity.class,
                    new AABB(host.player.blockPosition()).inflate(8), ItemEntity::isAlive);
            assertEquals(List.of("5 minecraft:diamond"), left.stream().map(e -> e.getItem().toString()).toList());
        }
    }
}
