// Stand-in for Minecraft: a stack of items - an item and a count.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /** Saved as "minecraft:iron_sword 1". */
    public static final Codec<ItemStack> CODEC = Codec.STRING.xmap(s -> {
        String[] p = s.split(" ");
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(p[0])), p.length > 1 ? Integer.parseInt(p[1]) : 1);
    }, stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()) + " " + stack.getCount());

    private final Item item;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    public int getMaxStackSize() { return isEmpty() ? 64 : item.getDefaultMaxStackSize(); }

    /** Uses up n, unless the user is a player in creative mode. */
    public void consume(int n, LivingEntity user) {
        if (!(user instanceof Player p && p.isCreative())) shrink(n);
    }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count); }

    public ItemStack copyWithCount(int n) { return isEmpty() ? EMPTY : new ItemStack(item, n); }

    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return !isEmpty() && tag.contains(BuiltInRegistries.ITEM.getKey(item)); }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public Component getItemName() { return getItem().getName(); }
    /**
     * Minecraft shows a custom name here when one is set; this stub always gives the plain item
     * name.
     */
    public Component getHoverName() { return getItemName(); }

    @Override
    public String toString() { return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem()); }
}
