// Stand-in for Minecraft: a player's 36 inventory slots (the first 9 are the hotbar).
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    private static final int SELECTION_SIZE = 9;
    private final ItemStack[] items = new ItemStack[INVENTORY_SIZE];
    private final Player player;
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public static int getSelectionSize() { return SELECTION_SIZE; }
    public int getContainerSize() { return INVENTORY_SIZE; }
    public Player player() { return player; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    public int getSelectedSlot() { return selected; }
    public void setSelectedSlot(int slot) { selected = slot; }
    public ItemStack getSelectedItem() { return items[selected]; }

    public boolean isEmpty() {
        for (ItemStack s : items) if (!s.isEmpty()) return false;
        return true;
    }

    public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); }

    /** Adds what fits, first onto matching stacks, then into empty slots; the given stack shrinks by that much. */
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            ItemStack s = items[i];
            // This stub matches by item alone and scans from slot 0. Minecraft also compares item
            // components and tries the selected hotbar slot and the offhand before the other
            // slots.
            if (!s.isEmpty() && ItemStack.isSameItem(s, stack) && s.getCount() < s.getMaxStackSize()) {
                int move = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(move);
                stack.shrink(move);
            }
        }
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                int move = Math.min(stack.getCount(), stack.getMaxStackSize());
                items[i] = stack.copyWithCount(move);
                stack.shrink(move);
            }
        }
        return stack.getCount() < before;
    }
}
