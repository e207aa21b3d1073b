// Stand-in for Minecraft: a kind of item.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;

public class Item {
    private final int maxStackSize;
    private final EquipmentSlot slot;
    private final float attackDamage;
    private final int armor;
    private final float toughness;

    /** slot: where it is worn, or null; attackDamage: a player's blow with it in hand; armor points when worn. */
    public Item(int maxStackSize, EquipmentSlot slot, float attackDamage, int armor, float toughness) {
        this.maxStackSize = maxStackSize;
        this.slot = slot;
        this.attackDamage = attackDamage;
        this.armor = armor;
        this.toughness = toughness;
    }

    public int getDefaultMaxStackSize() { return maxStackSize; }
    public EquipmentSlot equipmentSlot() { return slot; }
    public float attackDamage() { return attackDamage; }
    public int armor() { return armor; }
    public float toughness() { return toughness; }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        // Minecraft gives block. ids to block items; this stub gives one to any item whose id is
        // also a block id.
        String kind = BuiltInRegistries.BLOCK.containsKey(id) ? "block." : "item.";
        return kind + id.getNamespace() + "." + id.getPath();
    }

    public Component getName() { return Component.translatable(getDescriptionId()); }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }
}
