// Stand-in for Minecraft: the vanilla items the host knows (give takes any of these ids).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    private Items() {
    }

    /** One copper block and its waxed form, as COPPER_BLOCK.weathering().unaffected() and .waxed().unaffected(). */
    public record CopperFamily(Item unaffected) {
    }

    public record CopperBlocks(CopperFamily weathering, CopperFamily waxed) {
    }

    private static final String[] TIERS = {"wooden", "golden", "stone", "copper", "iron", "diamond", "netherite"};
    private static final int[] TIER_DAMAGE = {0, 0, 1, 1, 2, 3, 4};

    static {
        Object touch = Blocks.AIR;
        // In this stub every block id gets an item that stacks to 64 and deals 1 damage. In
        // Minecraft some blocks have no item, and some block items stack only to 1 or 16.
        for (Identifier id : BuiltInRegistries.BLOCK.keySet()) register(id.getPath(), 64, null, 1);
        String[] materials = "leather chainmail iron golden diamond netherite copper".split(" ");
        int[][] points = {{1, 3, 2, 1}, {2, 5, 4, 1}, {2, 6, 5, 2}, {2, 5, 3, 1}, {3, 8, 6, 3}, {3, 8, 6, 3}, {2, 4, 3, 1}};
        String[] pieces = {"_helmet", "_chestplate", "_leggings", "_boots"};
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int m = 0; m < materials.length; m++) {
            // Only toughness is set here; Minecraft netherite armor also gives knockback
            // resistance, which this stub leaves out.
            float toughness = materials[m].equals("diamond") ? 2 : materials[m].equals("netherite") ? 3 : 0;
            for (int i = 0; i < 4; i++) armor(materials[m] + pieces[i], slots[i], points[m][i], toughness);
        }
        for (int t = 0; t < TIERS.length; t++) {
            int d = TIER_DAMAGE[t];
            register(TIERS[t] + "_sword", 1, null, 4 + d);
            // Most axe values here are lower than Minecraft's: a wooden axe deals 7 there but 6
            // here, and an iron axe 9 there but 8 here.
            register(TIERS[t] + "_axe", 1, null, 6 + d);
            register(TIERS[t] + "_pickaxe", 1, null, 2 + d);
            // Shovels in Minecraft deal half a point more per tier, for example 2.5 for wood
            // against 2 here.
            register(TIERS[t] + "_shovel", 1, null, 2 + d);
            register(TIERS[t] + "_hoe", 1, null, 1);
            register(TIERS[t] + "_spear", 1, null, 3 + d);
        }
        for (String id : "bread cooked_beef apple arrow torch gold_ingot coal stick emerald".split(" ")) register(id, 64, null, 1);
        for (String id : "bow shield flint_and_steel".split(" ")) register(id, 1, null, 1);
    }

    public static final Item AIR = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("air"));
    public static final Item IRON_BLOCK = get("iron_block");
    public static final Item DIAMOND_BLOCK = get("diamond_block");
    public static final CopperBlocks COPPER_BLOCK = new CopperBlocks(new CopperFamily(get("copper_block")),
            new CopperFamily(get("waxed_copper_block")));
    public static final Item COPPER_INGOT = register("copper_ingot", 64, null, 1);
    public static final Item IRON_INGOT = register("iron_ingot", 64, null, 1);
    public static final Item IRON_NUGGET = register("iron_nugget", 64, null, 1);
    public static final Item DIAMOND = register("diamond", 64, null, 1);
    public static final Item NETHERITE_INGOT = register("netherite_ingot", 64, null, 1);
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", 64, null, 1);
    public static final Item NETHER_STAR = register("nether_star", 64, null, 1);
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", 1, null, 1);
    public static final Item ELYTRA = register("elytra", 1, EquipmentSlot.CHEST, 1);
    public static final Item MACE = register("mace", 1, null, 6);
    public static final Item TRIDENT = register("trident", 1, null, 9);
    public static final Item TURTLE_HELMET = armor("turtle_helmet", EquipmentSlot.HEAD, 2, 0);

    private static Item get(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(id));
    }

    private static Item register(String id, int stack, EquipmentSlot slot, float damage) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(id), new Item(stack, slot, damage, 0, 0));
    }

    private static Item armor(String id, EquipmentSlot slot, int points, float toughness) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(id), new Item(1, slot, 1, points, toughness));
    }
}
