/*
 * Follows a Legend Brik from Vitality.onBodyBroken to reforming. While fractured, tryUse reports
 * the wrong item as handled but only makes him say what he needs, sent as a SpeechPayload.
 * Netherite scrap is used up, clears the fractured flag in the player's BRIK_DATA and leaves him a
 * Legend.
 */
package com.elriro.brik.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elriro.brik.BrikAttachments;
import com.elriro.brik.entity.BrikEntity;
import com.elriro.brik.network.BrikNetwork;
import com.elriro.brik.progression.BrikForm;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Wire;

class VitalityTest {
    @Test
    void aFracturedLegendAsksForNetheriteScrapAndReformsWithIt(@TempDir Path dir) throws Exception {
        try (Host host = new Host(dir)) {
            BrikEntity brik = host.brik(BrikForm.LEGEND);
            // With tickCount at 100 he counts as arrived, so his speech goes out at once and can
            // be read back from Wire.
            brik.tickCount = 100; // arrived, so his lines are sent rather than held
            Vitality.onBodyBroken(host.player, brik);
            // Drains what onBodyBroken sent, so the next drain holds only the reply to the iron
            // ingot.
            Wire.drainClientbound();
            assertTrue(Vitality.tryUse(host.player, brik, new ItemStack(Items.IRON_INGOT)));
            List<String> said = Wire.drainClientbound().stream()
                    .filter(p -> p instanceof BrikNetwork.SpeechPayload).map(p -> ((BrikNetwork.SpeechPayload) p).text()).toList();
            assertEquals(List.of("I'm in pieces, brother. Give me netherite scrap, or let me rest."), said);

            ItemStack scrap = new ItemStack(Items.NETHERITE_SCRAP);
            assertTrue(Vitality.tryUse(host.player, brik, scrap));
            // The one-item stack is empty afterwards, so the scrap was consumed.
            assertTrue(scrap.isEmpty());
            assertFalse(host.player.getAttachedOrCreate(BrikAttachments.BRIK_DATA).fractured());
            assertEquals(BrikForm.LEGEND, brik.getForm());
        }
    }
}
