// Stand-in for Minecraft: a living entity - health, attributes, effects, equipment, damage and death.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Brain<?> brain = new Brain<>();
    public int deathTime;
    public int hurtTime;
    public int invulnerableTime;
    protected boolean dead;
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerMemoryTime;
    private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = type.getDefaultAttributes() != null ? type.getDefaultAttributes()
                : createLivingAttributes().build();
        supplier.values().forEach((a, v) -> attributes.put(a, new AttributeInstance(a, v)));
        setHealth(getMaxHealth());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_HEALTH, 1.0F);
    }

    // --- health and attributes --------------------------------------------------

    public float getHealth() { return entityData.get(DATA_HEALTH); }
    public void setHealth(float health) { entityData.set(DATA_HEALTH, Mth.clamp(health, 0.0F, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public void heal(float amount) {
        if (getHealth() > 0) setHealth(getHealth() + amount);
    }

    public boolean isDeadOrDying() { return getHealth() <= 0; }

    @Override
    public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance a = attributes.get(attribute);
        // A missing instance falls back to the attribute's default here; the real entity throws
        // for an attribute its type lacks.
        return a != null ? a.getValue() : attribute.value().defaultValue();
    }

    /** The armor attribute plus the armor worn. */
    public int getArmorValue() {
        int armor = (int) getAttributeValue(Attributes.ARMOR);
        for (ItemStack s : equipment.values()) armor += s.getItem().armor();
        return armor;
    }

    private float getToughness() {
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        for (ItemStack s : equipment.values()) toughness += s.getItem().toughness();
        return toughness;
    }

    /** Walking speed in blocks per tick, after slowness. */
    public float getSpeed() {
        return (float) (getAttributeValue(Attributes.MOVEMENT_SPEED) * 0.45 * Math.max(0, 1 - 0.15 * (amplifier(MobEffects.SLOWNESS) + 1)));
    }

    public Brain<?> getBrain() { return brain; }

    // --- effects -------------------------------------------------------------------

    public boolean canBeAffected(MobEffectInstance effect) { return true; }

    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        if (!canBeAffected(effect)) return false;
        // Replaces any instance of the same effect outright; the real method merges with it,
        // keeping the longer or stronger one.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }

    /** The effect's amplifier, or -1 without it. */
    protected int amplifier(Holder<MobEffect> effect) {
        MobEffectInstance e = effects.get(effect);
        return e == null ? -1 : e.getAmplifier();
    }

    private void tickEffects(ServerLevel level) {
        for (MobEffectInstance e : new ArrayList<>(effects.values())) {
            if (e.is(MobEffects.REGENERATION) && tickCount % Math.max(1, 50 >> e.getAmplifier()) == 0) heal(1);
            if (e.is(MobEffects.WITHER) && tickCount % Math.max(1, 40 >> e.getAmplifier()) == 0) {
                hurtServer(level, damageSources().wither(), 1);
            }
            if (!e.tick()) effects.remove(e.getEffect());
        }
    }

    // --- equipment -----------------------------------------------------------------

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    // --- ticking -----------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        if (lastHurtByPlayerMemoryTime > 0 && --lastHurtByPlayerMemoryTime == 0) lastHurtByPlayer = null;
        if (isDeadOrDying()) {
            tickDeath();
            return;
        }
        tickEffects(level);
        if (isAlive()) aiStep();
    }

    /** Dead bodies linger 20 ticks, then go. */
    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) discard();
    }

    protected void aiStep() { travel(); }

    protected void travel() { physicsStep(0.91); }

    // --- damage and death ------------------------------------------------------------

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }

    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    public void setLastHurtByPlayer(Player player, int ticks) {
        lastHurtByPlayer = player;
        lastHurtByPlayerMemoryTime = ticks;
    }

    /**
     * Invulnerability, then ALLOW_DAMAGE (false cancels), the hurt cooldown and armour; health falls. At zero,
     * ALLOW_DEATH (false cancels, leaving at least 1 health) and then die.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying()) return false;
        for (ServerLivingEntityEvents.AllowDamage l : ServerLivingEntityEvents.ALLOW_DAMAGE.listeners()) {
            if (!l.allowDamage(this, source, amount)) return false;
        }
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (amount <= lastHurt) return false;
            float full = amount;
            amount -= lastHurt;
            lastHurt = full;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = 10;
        }
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            float armor = getArmorValue(), toughness = getToughness();
            float cut = Mth.clamp(armor - amount / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F);
            amount *= 1.0F - cut / 25.0F;
        }
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            if (attacker instanceof Player p) setLastHurtByPlayer(p, 100);
        }
        setHealth(getHealth() - amount);
        Entity pusher = source.getDirectEntity();
        if (pusher != null && !source.is(DamageTypeTags.IS_EXPLOSION)) {
            knockback(0.4, pusher.getX() - getX(), pusher.getZ() - getZ());
        }
        if (isDeadOrDying()) {
            for (ServerLivingEntityEvents.AllowDeath l : ServerLivingEntityEvents.ALLOW_DEATH.listeners()) {
                if (!l.allowDeath(this, source, amount)) {
                    if (getHealth() <= 0) setHealth(1.0F);
                    return true;
                }
            }
            die(source);
        }
        return true;
    }

    /** Fires AFTER_DEATH and drops what the entity carried. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        if (level() instanceof ServerLevel level) {
            for (ServerLivingEntityEvents.AfterDeath l : ServerLivingEntityEvents.AFTER_DEATH.listeners()) l.afterDeath(this, source);
            dropAllDeathLoot(level, source);
        }
    }

    /**
     * Empty here, so nothing drops; the real method drops loot-table items, equipment and
     * experience.
     */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
    }

    @Override
    public void kill(ServerLevel level) { hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE); }

    /** Pushes away from the point (x, z) given relative to this entity. */
    public void knockback(double strength, double dx, double dz) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0 || dx * dx + dz * dz < 1.0E-5) return;
        Vec3 d = getDeltaMovement();
        Vec3 k = new Vec3(dx, 0, dz).normalize().scale(strength);
        setDeltaMovement(d.x / 2 - k.x, onGround() ? Math.min(0.4, d.y / 2 + strength) : d.y, d.z / 2 - k.z);
    }

    public void knockback(double strength, double dx, double dz, DamageSource source, float damage) {
        knockback(strength, dx, dz);
    }

    /**
     * The real check also excludes spectators and entities on a climbable block.
     */
    @Override
    public boolean isPushable() { return isAlive(); }

    /**
     * Empty here; the real method pushes the other entity away.
     */
    protected void doPush(Entity entity) {
    }

    /** Whether nothing solid stands between the eyes of the two. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 a = getEyePosition(), b = other.getEyePosition();
        double length = a.distanceTo(b);
        if (length > 128) return false;
        // Samples a point every half block and tests whether that block occludes; the real method
        // instead clips a ray against block collision shapes.
        for (double t = 0.5; t < length; t += 0.5) {
            Vec3 p = a.add(b.subtract(a).scale(t / length));
            if (level().getBlockState(BlockPos.containing(p.x, p.y, p.z)).canOcclude()) return false;
        }
        return true;
    }

    // --- sleeping ---------------------------------------------------------------------------

    public boolean isSleeping() { return sleepingPos != null; }

    /**
     * Only records the spot and pose; the real method also moves the entity onto the bed, marks
     * the bed occupied, stops its motion, and Fabric fires START_SLEEPING.
     */
    public void startSleeping(BlockPos pos) {
        sleepingPos = pos;
        setPose(Pose.SLEEPING);
    }

    /** Wakes up and fires STOP_SLEEPING. */
    public void stopSleeping() {
        // The real method also frees the bed and places the entity beside it.
        BlockPos pos = sleepingPos;
        if (pos == null) return;
        sleepingPos = null;
        setPose(Pose.STANDING);
        for (EntitySleepEvents.StopSleeping l : EntitySleepEvents.STOP_SLEEPING.listeners()) l.onStopSleeping(this, pos);
    }
}
