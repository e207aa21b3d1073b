// Stand-in for Minecraft: block tags.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {
    }

    /**
     * Members are fixed here, unlike Minecraft, where data packs fill tags.
     */
    public static final TagKey<Block> IRON_ORES = TagKey.of("iron_ores", "iron_ore", "deepslate_iron_ore");
}
