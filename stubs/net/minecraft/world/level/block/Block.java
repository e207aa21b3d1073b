// Stand-in for Minecraft: a kind of block, with its one block state.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState state;

    /** solid: whether it fills its space (stands things on it, hides the sky). */
    public Block(boolean solid) {
        this.state = new BlockState(this, solid);
    }

    public BlockState defaultBlockState() { return state; }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
