// Stand-in for Minecraft: the built-in registries the game and the mod use.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private BuiltInRegistries() {
    }

    /**
     * Starts empty; Minecraft's registries already hold the vanilla entries.
     */
    public static final Registry<Item> ITEM = new Registry<>(Identifier.withDefaultNamespace("air"));
    public static final Registry<Block> BLOCK = new Registry<>(Identifier.withDefaultNamespace("air"));
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(null);
}
