// Stand-in for Minecraft: an entity - a position, velocity, box and flags in a level.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements AttachmentTarget {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    public double xo, yo, zo;
    private double x, y, z;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private Pose pose = Pose.STANDING;
    public boolean noPhysics;
    private boolean onGround, noGravity, shiftKeyDown, invulnerable, removed;
    public int tickCount;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        this.dimensions = getDimensions(pose);
        setPos(0, 0, 0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    @Override
    public Map<AttachmentType<?>, Object> attachmentMap() { return attachments; }

    // --- identity -----------------------------------------------------------

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    /** Host: moves the entity object to another level's bookkeeping. */
    public void setLevel(Level level) { this.level = level; }
    public SynchedEntityData getEntityData() { return entityData; }
    public RandomSource getRandom() { return random; }
    /**
     * Always the type's name here; Minecraft returns the custom name instead when the entity has
     * one.
     */
    public Component getName() { return type.getDescription(); }
    public DamageSources damageSources() { return level.damageSources(); }

    // --- position and size ----------------------------------------------------

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { this.deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { setDeltaMovement(new Vec3(dx, dy, dz)); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    /**
     * Ignores partialTick here; Minecraft interpolates between yRotO and yRot unless partialTick
     * is 1.
     */
    public float getViewYRot(float partialTick) { return yRot; }
    public boolean onGround() { return onGround; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    /** Places the entity here at once, with no movement in between. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        this.yRot = yRotO = yRot;
        this.xRot = xRotO = xRot;
    }

    public void snapTo(double x, double y, double z) { snapTo(x, y, z, yRot, xRot); }

    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }

    public void setPose(Pose pose) {
        this.pose = pose;
        refreshDimensions();
    }

    public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose); }

    protected EntityDimensions getDefaultDimensions(Pose pose) { return type.getDimensions(); }

    public void refreshDimensions() {
        dimensions = getDimensions(pose);
        setPos(x, y, z);
    }

    public float getEyeHeight() { return dimensions.height() * 0.85F; }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }

    /** The unit vector the entity faces. */
    public Vec3 getLookAngle() {
        float pitch = xRot * Mth.DEG_TO_RAD, yaw = -yRot * Mth.DEG_TO_RAD;
        double cos = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cos, -Math.sin(pitch), Math.cos(yaw) * cos);
    }

    public double getRandomX(double scale) { return x + getBbWidth() * (2.0 * random.nextDouble() - 1.0) * scale; }
    public double getRandomY() { return y + getBbHeight() * random.nextDouble(); }
    public double getRandomZ(double scale) { return z + getBbWidth() * (2.0 * random.nextDouble() - 1.0) * scale; }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    // --- flags ------------------------------------------------------------------

    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public void setPermanentlyInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isSpectator() { return false; }
    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }

    /** Removes the entity; the level drops it at the end of the tick. */
    public void discard() { removed = true; }

    public boolean shouldBeSaved() { return true; }
    public boolean isPushable() { return false; }
    /**
     * Always true here; Minecraft requires the entity to be alive and pickable, and plain entities
     * are not pickable.
     */
    public boolean canBeHitByProjectile() { return true; }
    public boolean isAttackable() { return true; }

    // --- ticking, damage, use -------------------------------------------------------

    public void tick() {
        // Only records last tick's position and angles and counts ticks here; Minecraft's entity
        // tick also handles fire, fluids and portals.
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
    }

    /** Moves by the velocity, lands on the ground (a solid block below, or the level floor) and slows down. */
    protected void physicsStep(double friction) {
        Vec3 d = deltaMovement;
        double nx = x + d.x, ny = y + d.y, nz = z + d.z;
        onGround = false;
        if (!noGravity) {
            double ground = level.groundBelow(nx, Math.max(y, ny), nz);
            if (ny <= ground) {
                ny = ground;
                onGround = true;
                d = new Vec3(d.x, 0, d.z);
            }
        }
        setPos(nx, ny, nz);
        double f = onGround ? friction * 0.6 : friction;
        deltaMovement = new Vec3(d.x * f, noGravity ? d.y * 0.98 : (d.y - 0.08) * 0.98, d.z * f);
    }

    /**
     * Checks only removal and the invulnerable flag here; Minecraft also lets creative players
     * through and makes fire-immune types immune to fire damage.
     */
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return removed || invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    /** Damage on the server; plain entities take none. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    public void kill(ServerLevel level) { discard(); }

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + String.format(java.util.Locale.ROOT,
                ", x=%.2f, y=%.2f, z=%.2f]", x, y, z);
    }
}
