/*
 * Scores six equipment slots by material on a 0–5 scale: the four worn armor pieces, the best
 * weapon and the best pickaxe. update must run before values, descriptions or score are read,
 * since they report only the results of the last update. A slot's remembered item rises at once to
 * anything equal or better and falls only after its memory window lapses. Each slot then counts
 * the larger of its current and remembered values. An instance holds one player's memory across
 * updates, which is why Progression keeps one per tracker.
 */
package com.elriro.brik.progression;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Gear awareness: what the player wears and holds, scored by material.
 * Slots are counted live; if a slot's item gets worse (it broke, got dropped) the slot
 * keeps counting the better item for a while.
 *
 * Slot order matters: helmet, chestplate, leggings, boots, weapon, pickaxe (synced in
 * {@code BrikNetwork.StatusPayload}).
 */
public final class GearScore {

    /**
     * Must match SLOT_NAMES and the per-slot arrays. Indices 0–3 line up with ARMOR_SLOTS.
     */
    public static final int SLOT_COUNT = 6;
    public static final String[] SLOT_NAMES = {"Helmet", "Chestplate", "Leggings", "Boots", "Weapon", "Pickaxe"};

    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    /** Wearing an elytra in this slot keeps the remembered chestplate counting. */
    private static final int CHEST = 1;
    /**
     * Any index past the armor slots is filled from a hotbar search; WEAPON picks the weapon test
     * and anything else the pickaxe tag.
     */
    private static final int WEAPON = 4;
    private static final int PICKAXE = 5;

    /** How long a slot keeps counting its better item after it is gone. */
    private static final long MEMORY_TICKS = 12_000; // 10 minutes

    /**
     * Parallel per-slot memory: best value, its item name and the game tick at which it expires.
     */
    private final int[] remembered = new int[SLOT_COUNT];
    private final String[] rememberedNames = new String[SLOT_COUNT];
    private final long[] rememberedUntil = new long[SLOT_COUNT];

    private final int[] values = new int[SLOT_COUNT];
    private final String[] descriptions = new String[SLOT_COUNT];

    public GearScore() {
        // An empty remembered name keeps the "still counting" note off until a real item has been
        // recorded.
        Arrays.fill(rememberedNames, "");
        Arrays.fill(descriptions, "nothing");
    }

    public void update(ServerPlayer player) {
        long now = player.level().getGameTime();
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            ItemStack stack = currentStack(player, slot);
            int current = materialValue(stack);
            String name = itemName(stack);

            // The elytra itself scores 0 because its registry path has no material prefix, so only
            // the refreshed memory keeps the chestplate counting.
            boolean venturing = slot == CHEST && player.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA);
            if (venturing) {
                // Elytra worn: keep the remembered chestplate alive.
                rememberedUntil[slot] = now + MEMORY_TICKS;
            } else if (current >= remembered[slot] || now > rememberedUntil[slot]) {
                remembered[slot] = current;
                rememberedNames[slot] = name;
                rememberedUntil[slot] = now + MEMORY_TICKS;
            }
            values[slot] = Math.max(current, remembered[slot]);

            String shown = venturing ? "Elytra" : name.isEmpty() ? "nothing" : name;
            // Only true while a stale, better item still outranks what is actually held.
            boolean remembering = remembered[slot] > current && !rememberedNames[slot].isEmpty();
            descriptions[slot] = remembering
                    ? shown + " (still counting the " + rememberedNames[slot] + ")" : shown;
        }
    }

    public int value(int slot) {
        return values[slot];
    }

    public int[] values() {
        // A copy, so callers cannot alter the scores between updates.
        return values.clone();
    }

    public String description(int slot) {
        return descriptions[slot];
    }

    public List<String> descriptions() {
        return List.of(descriptions);
    }

    public float score() {
        int sum = 0;
        for (int v : values) sum += v;
        // Example: full iron armor (4×3) plus a diamond sword (4) and an iron pickaxe (3) gives
        // 19/6 ≈ 3.17. That reaches the Wraith-Warrior's 2.8 but not the Ascendant's 3.8.
        return sum / (float) SLOT_COUNT;
    }

    private static ItemStack currentStack(ServerPlayer player, int slot) {
        if (slot < ARMOR_SLOTS.length) {
            return player.getItemBySlot(ARMOR_SLOTS[slot]);
        }
        Inventory inventory = player.getInventory();
        ItemStack best = ItemStack.EMPTY;
        // Only hotbar slots are searched. The strict > keeps the first of equally valued items.
        for (int i = 0; i < Inventory.getSelectionSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            boolean counts = slot == WEAPON ? isWeapon(stack) : stack.is(ItemTags.PICKAXES);
            if (counts && (best.isEmpty() || materialValue(stack) > materialValue(best))) {
                best = stack;
            }
        }
        if (slot == WEAPON) {
            ItemStack offhand = player.getItemBySlot(EquipmentSlot.OFFHAND);
            // The offhand weapon replaces the hotbar pick only when strictly better.
            if (isWeapon(offhand) && (best.isEmpty() || materialValue(offhand) > materialValue(best))) {
                best = offhand;
            }
        }
        return best;
    }

    private static String itemName(ItemStack stack) {
        if (stack.isEmpty()) return "";
        String type = stack.getItemName().getString();
        String shown = stack.getHoverName().getString();
        // A renamed item shows its custom name followed by its type in parentheses.
        return shown.equals(type) ? type : shown + " (" + type + ")";
    }

    private static boolean isWeapon(ItemStack stack) {
        return stack.is(ItemTags.SWORDS)
                || stack.is(ItemTags.AXES)
                || stack.is(ItemTags.SPEARS)
                || stack.is(Items.MACE)
                || stack.is(Items.TRIDENT);
    }

    /** Leather/wood/stone 1 · copper/gold/chainmail 2 · iron/turtle 3 · diamond/mace/trident 4 · netherite 5. */
    static int materialValue(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        // Checked first because the turtle helmet's registry path has no material prefix.
        if (stack.is(Items.TURTLE_HELMET)) return 3; // iron-grade shell
        if (stack.is(Items.MACE) || stack.is(Items.TRIDENT)) return 4;
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        // Prefix match on the registry path, so anything without one of these prefixes, such as an
        // elytra or a pumpkin, scores 0.
        if (path.startsWith("netherite_")) return 5;
        if (path.startsWith("diamond_")) return 4;
        if (path.startsWith("iron_")) return 3;
        if (path.startsWith("copper_") || path.startsWith("golden_") || path.startsWith("chainmail_")) return 2;
        if (path.startsWith("leather_") || path.startsWith("wooden_") || path.startsWith("stone_")) return 1;
        return 0;
    }
}
