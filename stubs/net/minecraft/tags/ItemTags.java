// Stand-in for Minecraft: item tags.
package net.minecraft.tags;

import net.minecraft.world.item.Item;

public final class ItemTags {
    private ItemTags() {
    }

    /**
     * Membership here follows the id's suffix, not data-pack lists as in Minecraft.
     */
    public static final TagKey<Item> PICKAXES = TagKey.of("pickaxes", p -> p.endsWith("_pickaxe"));
    public static final TagKey<Item> SWORDS = TagKey.of("swords", p -> p.endsWith("_sword"));
    public static final TagKey<Item> AXES = TagKey.of("axes", p -> p.endsWith("_axe") && !p.endsWith("pickaxe"));
    public static final TagKey<Item> SPEARS = TagKey.of("spears", p -> p.endsWith("_spear"));
}
