// Stand-in for Minecraft: a player - a name, an inventory, a game mode; messages go to the console.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import standin.Console;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();
    private GameType gameMode = GameType.SURVIVAL;
    private int sleepCounter;

    /** The player's UUID is the offline one for the name, so it is the same every run. */
    public Player(Level level, String name) {
        super(EntityTypes.PLAYER, level);
        this.name = name;
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public Component getName() { return Component.literal(name); }

    public String getScoreboardName() { return name; }
    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }
    public GameType getGameMode() { return gameMode; }

    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        return true;
    }

    @Override
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    @Override
    public float getEyeHeight() { return isShiftKeyDown() ? 1.27F : 1.62F; }

    /**
     * Minecraft sends this to the player's client; this stub only prints a console line.
     */
    public void sendSystemMessage(Component message) { Console.line("system", message.getString()); }

    public void displayClientMessage(Component message, boolean overlay) {
        Console.line(overlay ? "actionbar" : "system", message.getString());
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.getSelectedSlot(), stack);
        else super.setItemSlot(slot, stack);
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return super.isInvulnerableTo(level, source)
                || (isCreative() || isSpectator()) && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public void tick() {
        super.tick();
        if (isSleeping() && sleepCounter < 100) sleepCounter++;
        if (!isSleeping()) sleepCounter = 0;
        if (!(level() instanceof ServerLevel level) || !isAlive()) return;
        // Minecraft heals at this rate through FoodData, which also costs exhaustion, follows the
        // natural regeneration game rule and heals faster at full saturation. This stub heals by
        // food level alone.
        if (foodData.getFoodLevel() >= 18 && tickCount % 80 == 0) heal(1.0F);
        if (isSpectator()) return;
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
            item.playerTouch(this);
        }
    }

    public int getSleepTimer() { return sleepCounter; }

    /** Right-click on an entity with the hand's item. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        return isSpectator() ? InteractionResult.PASS : entity.interact(this, hand);
    }

    /** A melee blow with the item in hand (plain damage by item kind, plus strength). */
    public void attack(Entity target) {
        if (!(level() instanceof ServerLevel level) || isSpectator()) return;
        ItemStack held = getMainHandItem();
        // This stub has no attack-cooldown scaling, critical hits, sweeping or enchantment bonus,
        // all of which Minecraft applies.
        float damage = (held.isEmpty() ? 1.0F : held.getItem().attackDamage()) + 3 * (amplifier(MobEffects.STRENGTH) + 1);
        if (target.hurtServer(level, damageSources().playerAttack(this), damage) && target instanceof LivingEntity living) {
            living.knockback(0.4, getX() - target.getX(), getZ() - target.getZ());
        }
    }

    /** The inventory and worn items fall to the ground as item entities. */
    @Override
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Unlike Minecraft, this stub checks no keepInventory game rule and lets curse of
        // vanishing remove nothing, so every non-empty stack drops.
        List<ItemStack> drops = new ArrayList<>();
        for (int i = 0; i < inventory.getContainerSize(); i++) drops.add(inventory.getItem(i));
        for (EquipmentSlot slot : EquipmentSlot.values()) if (slot != EquipmentSlot.MAINHAND) drops.add(getItemBySlot(slot));
        inventory.clearContent();
        for (EquipmentSlot slot : EquipmentSlot.values()) if (slot != EquipmentSlot.MAINHAND) super.setItemSlot(slot, ItemStack.EMPTY);
        for (ItemStack stack : drops) {
            if (stack.isEmpty()) continue;
            ItemEntity item = new ItemEntity(level, getX(), getY() + 1.2, getZ(), stack);
            item.setPickUpDelay(40);
            level.addFreshEntity(item);
        }
    }
}
