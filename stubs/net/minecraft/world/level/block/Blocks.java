// Stand-in for Minecraft: the vanilla blocks the host knows (setblock takes any of these ids).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Only these blocks exist here, each with one state; in Minecraft, torches, beds and liquids have
 * many states.
 */
public final class Blocks {
    private Blocks() {
    }

    public static final Block AIR = register("air", false);
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", true);

    static {
        for (String id : ("stone deepslate dirt grass_block bedrock cobblestone oak_planks oak_log glass sand gravel "
                + "iron_ore deepslate_iron_ore diamond_ore deepslate_diamond_ore gold_ore coal_ore copper_ore "
                + "netherrack end_stone obsidian copper_block waxed_copper_block iron_block diamond_block "
                + "gold_block netherite_block").split(" ")) {
            register(id, true);
        }
        for (String id : "torch water lava red_bed white_bed".split(" ")) register(id, false);
    }

    private static Block register(String id, boolean solid) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(id), new Block(solid));
    }
}
