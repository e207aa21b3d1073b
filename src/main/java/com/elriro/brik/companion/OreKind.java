package com.elriro.brik.companion;

import net.minecraft.tags.BlockItemTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The kinds of ore Brik notices, each with the name he speaks it by.
 */
public enum OreKind {
    IRON("Iron ore"),
    DIAMOND("Diamonds"),
    ANCIENT_DEBRIS("Ancient debris");

    private final String spokenName;

    OreKind(String spokenName) {
        this.spokenName = spokenName;
    }

    public String spokenName() {
        return spokenName;
    }

    /** The ore kind a block state is, or null if it isn't one of them. */
    public static @Nullable OreKind of(BlockState block) {
        // Checked in this order, so a block matching several kinds gets the first one.
        if (block.is(Blocks.ANCIENT_DEBRIS)) {
            return ANCIENT_DEBRIS;
        }
        if (block.is(BlockItemTags.DIAMOND_ORES.block())) {
            return DIAMOND;
        }
        if (block.is(BlockTags.IRON_ORES)) {
            return IRON;
        }
        return null;
    }

    public static OreKind byIndex(int index) {
        OreKind[] kinds = values();
        // An out-of-range index falls back to IRON rather than throwing.
        return index >= 0 && index < kinds.length ? kinds[index] : IRON;
    }
}
