// Stand-in for Minecraft: a block in the world.
package net.minecraft.world.level.block.state;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    private final Block block;
    private final boolean solid;

    public BlockState(Block block, boolean solid) {
        this.block = block;
        this.solid = solid;
    }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean is(TagKey<Block> tag) { return tag.contains(BuiltInRegistries.BLOCK.getKey(block)); }
    public boolean isAir() { return block == Blocks.AIR; }
    /**
     * This is only the solid flag, so glass occludes here, while Minecraft's glass does not.
     */
    public boolean canOcclude() { return solid; }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.BLOCK.getKey(block)); }
}
