// Stand-in for Minecraft: an item lying in the world. Players pick it up on touch; it vanishes after 5 minutes.
package net.minecraft.world.entity.item;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityTypes.ITEM, level);
        snapTo(x, y, z, random.nextFloat() * 360.0F, 0);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
        this.item = stack;
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }
    public int getAge() { return age; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        // Minecraft leaves a pickup delay of 32767 in place forever; in this stub any positive
        // delay counts down by one each server tick.
        if (pickupDelay > 0) pickupDelay--;
        physicsStep(0.98);
        // Unlike Minecraft, this stub never merges nearby item stacks.
        if (++age >= 6000 || item.isEmpty()) discard();
    }

    /** The player walks over it: whatever fits goes into their inventory. */
    public void playerTouch(Player player) {
        if (pickupDelay > 0 || isRemoved()) return;
        int before = item.getCount();
        player.getInventory().add(item);
        if (item.getCount() != before) {
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.2F, 1.0F);
        }
        if (item.isEmpty()) discard();
    }
}
