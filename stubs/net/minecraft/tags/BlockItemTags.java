// Stand-in for Minecraft: tags that exist for both blocks and their items.
package net.minecraft.tags;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public record BlockItemTags(TagKey<Block> block, TagKey<Item> item) {
    public static final BlockItemTags DIAMOND_ORES = new BlockItemTags(
            TagKey.of("diamond_ores", "diamond_ore", "deepslate_diamond_ore"),
            TagKey.of("diamond_ores", "diamond_ore", "deepslate_diamond_ore"));
}
