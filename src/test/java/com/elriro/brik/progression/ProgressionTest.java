/*
 * Checks that offering a waxed copper block to a Wisp Brik does nothing until
 * Progression.fillAttunement has filled his attunement. After that, the same offer raises both the
 * player's stored form and the summoned entity to Spark and uses up the block.
 */
package com.elriro.brik.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elriro.brik.BrikAttachments;
import com.elriro.brik.companion.CompanionManager;
import com.elriro.brik.entity.BrikEntity;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;
import standin.Wire;

class ProgressionTest {
    @Test
    void theWaxedCopperBlockRaisesAWispOnlyOnceAttunementIsFull(@TempDir Path dir) throws Exception {
        // Playing once with no lines, in its own directory, runs the start so the mod's
        // entrypoints are loaded before this server is built.
        Game.play(dir.resolve("boot")); // the start loads the mod's entrypoints once
        MinecraftServer server = new MinecraftServer(dir.resolve("world"));
        ServerPlayer player = server.addPlayer("Player");
        try {
            Progression.setForm(player, BrikForm.WISP);
            BrikEntity brik = CompanionManager.summon(player);
            ItemStack waxed = GearScoreTest.stack("waxed_copper_block");
            // Before attunement is full the offer changes nothing: the form stays Wisp and the
            // stack keeps its one block.
            Progression.tryOffer(player, brik, waxed);
            assertEquals(BrikForm.WISP, player.getAttachedOrCreate(BrikAttachments.BRIK_DATA).form());
            assertEquals(1, waxed.getCount());

            Progression.fillAttunement(player);
            Progression.tryOffer(player, brik, waxed);
            assertEquals(BrikForm.SPARK, player.getAttachedOrCreate(BrikAttachments.BRIK_DATA).form());
            assertEquals(BrikForm.SPARK, brik.getForm());
            assertEquals(0, waxed.getCount());
        } finally {
            server.stop();
            Wire.drainClientbound();
        }
    }
}
