package com.elriro.brik.entity;

import com.elriro.brik.BrikAttachments;
import com.elriro.brik.ai.BrikBrain;
import com.elriro.brik.companion.BrikLines;
import com.elriro.brik.companion.BrikOrders;
import com.elriro.brik.companion.CompanionManager;
import com.elriro.brik.companion.HurledAxe;
import com.elriro.brik.companion.Vitality;
import com.elriro.brik.companion.WardenTactics;
import com.elriro.brik.companion.WraithTactics;
import com.elriro.brik.progression.BrikForm;
import com.elriro.brik.progression.Progression;
import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Brik: a spirit companion that follows its owner, fights at the player's side
 * and takes orders.
 *
 * <p>A {@link PathfinderMob} with no gravity. During {@code super.tick()} it
 * runs with {@link #noPhysics} set, so it drifts through blocks, and it moves
 * with its own {@link SpiritMoveControl}.
 */
public class BrikEntity extends PathfinderMob implements GeoEntity {

    /** Animation controller and trigger names. */
    public static final String BASE_CONTROLLER = "base";
    public static final String ACTION_CONTROLLER = "action";
    public static final String CHANGE_CONTROLLER = "change";
    public static final String SWING = "swing";
    public static final String TAUNT = "taunt";
    public static final String STATIC_SHOCK = "static_shock";
    public static final String THUNDERFALL = "thunderfall";
    public static final String TRANSFORM = "transform";
    public static final String REFORM = "reform";
    public static final String FRACTURE = "fracture";
    public static final String GATHER = "gather";

    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation MOVE_ANIM = RawAnimation.begin().thenLoop("move");
    private static final RawAnimation WISP_IDLE_ANIM = RawAnimation.begin().thenLoop("wisp.idle");
    private static final RawAnimation WISP_MOVE_ANIM = RawAnimation.begin().thenLoop("wisp.move");
    /** Length of the fracture the client plays when a body falls back to wisp. */
    private static final int FRACTURE_TICKS = 20;

    /** Horizontal speed, in blocks/tick, above which the move animation plays. */
    private static final double MOVING_SPEED = 0.03;
    /** Farther than this from his hover point and Brik blinks instead of flying. */
    private static final double TELEPORT_DISTANCE = 24.0;

    /** {@link BrikForm#tier()} of the current form, kept in sync so the client can render it. */
    private static final EntityDataAccessor<Integer> DATA_FORM =
            SynchedEntityData.defineId(BrikEntity.class, EntityDataSerializers.INT);

    /** How far ahead along the player's gaze a scout flies. */
    private static final double SCOUT_DISTANCE = 16.0;
    /** Give up a scout after this long even if it never got there. */
    private static final int SCOUT_TIMEOUT_TICKS = 120;
    /** Radius searched for hostiles at the end of a scout. */
    private static final double SCOUT_LOOK_RADIUS = 14.0;

    /** Hover offset while the player is crouching. */
    private static final Vec3 CROUCH_OFFSET = new Vec3(0.5, 1.3, 1.8);

    /** Ticks between his blows. */
    private static final int MELEE_COOLDOWN_TICKS = 24;
    /** Reach for his blade against a living target, plus the target's own girth. */
    private static final double MELEE_REACH = 2.2;
    /** How far out he picks hostiles off before they reach the player. */
    private static final double ENGAGE_RANGE = 12.0;
    /** A non-boss target farther than this from the player is dropped. */
    private static final double LEASH_RANGE = 18.0;
    /** Base ticks between taunts, shortened by strength. */
    private static final int TAUNT_COOLDOWN_TICKS = 300;
    /** Ticks after a hit before he starts mending. */
    private static final int REGEN_DELAY_TICKS = 100;
    /** One point of health regained this often while mending. */
    private static final int REGEN_INTERVAL_TICKS = 40;
    /** How close a second mob has to stand to Brik's target to share the blow. */
    private static final double CLEAVE_RADIUS = 2.5;
    /** How much of the swing lands on whatever else is crowding the target. */
    private static final float CLEAVE_SHARE = 0.6f;
    /** Radius around the player watched for creepers. */
    private static final double CREEPER_WATCH_RANGE = 10.0;
    /** Keep this far from a fuse; a charged creeper gets double the room. */
    private static final double CREEPER_CLEARANCE = 7.5;
    /** A creeper closer than this to the player counts as a danger even when not primed. */
    private static final double CREEPER_CLOSE_RANGE = 3.0;

    /** Ticks after spawning before he speaks held lines or plays change animations. */
    private static final int ARRIVAL_TICKS = 5;
    /** Minimum length of the fade when he goes to rest. */
    private static final int REST_FADE_TICKS = 40;
    /** Assumed delay before a spoken line starts. */
    private static final int SPEECH_DELAY_TICKS = 20;
    /** Assumed pace of a spoken line, in ticks per character, for when to let Brik finish. */
    private static final float SPEECH_TICKS_PER_CHAR = 1.45f;

    /** Minimum gap between battle cries. */
    private static final int BATTLE_CRY_COOLDOWN_TICKS = 200;
    /** Minimum gap between axe lines. */
    private static final int AXE_LINE_COOLDOWN_TICKS = 600;
    /** Chance an axe throw gets a line at all. */
    private static final float AXE_LINE_CHANCE = 0.5f;

    /** Who Brik answers to. */
    private @Nullable UUID ownerUuid;

    /** What Brik was told to do. */
    private BrikOrders.Order order = BrikOrders.Order.FOLLOW;
    /** Where a staying Brik holds position, fixed when the order was given. */
    private @Nullable Vec3 stayAnchor;
    /** The far point a scouting Brik is flying to. */
    private @Nullable Vec3 scoutTarget;
    /** Ticks spent scouting, for the give-up timeout. */
    private int scoutTicks;

    private Vec3 hoverOffset = new Vec3(1.1, 1.8, 1.7);
    private int nextWanderTick;

    /** The mob Brik is currently fighting, if any. */
    private @Nullable Mob combatTarget;
    /** Ticks until he may swing again. */
    private int attackCooldown;
    /** Tick of his next target scan. */
    private int nextTargetScan;
    /** Tick from which he may taunt again. */
    private int nextTauntTick;

    /** Tick from which he may shout another battle cry. */
    private int nextBattleCry;
    /** Tick from which another axe line may fire. */
    private int nextAxeLine;

    /** Tick from which he may again announce drawing a Warden off the player. */
    private int nextCoverTick;
    /** Whether he has broken off from a Warden to heal until he is back above 70% health. */
    private boolean breather;
    /** Tick count of the last blow he took, which is what his mending keys off. */
    private int lastDamagedTick = -1000;
    /** Ticks until his next axe. */
    private int axeCooldown;

    /** Lines he was asked to say before arrival, delivered once {@link #ARRIVAL_TICKS} have passed. */
    private final java.util.List<HeldLine> heldLines = new java.util.ArrayList<>();

    /** Ticks of fading left before he is removed. */
    private int restTicks;
    /** When Brik last spoke, and how long it ran - so {@link #beginRest()} lets him finish. */
    private int lastSpokeTick = -1000;
    private int lastSpokeLength;
    /** Axes thrown so far. */
    private int axesThrown;

    /** The End Crystal Brik is breaking for the player, if any. */
    private @Nullable EndCrystal crystalTarget;
    /** Tick of his next crystal scan. */
    private int nextCrystalScan;

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    /** The form we last rendered, so a change can be noticed and animated. Client-side render state. */
    private BrikForm lastSeenForm = BrikForm.WISP;

    /** The body mid-fracture, kept until its shatter plays out - display state, not game state. */
    private @Nullable BrikForm shatteringForm;
    private int shatterEndTick;

    public BrikEntity(EntityType<? extends BrikEntity> type, Level level) {
        super(type, level);
        this.moveControl = new SpiritMoveControl(this);
        this.setNoGravity(true);
        this.setPermanentlyInvulnerable(true);
    }

    // --- form ---------------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FORM, BrikForm.WISP.tier());
    }

    public BrikForm getForm() {
        return BrikForm.byTier(entityData.get(DATA_FORM));
    }

    /**
     * Change Brik's form and, on the server, apply that form's stats. The form
     * reaches the client through synced data.
     */
    public void setForm(BrikForm form) {
        if (getForm() != form) {
            entityData.set(DATA_FORM, form.tier());
        }
        // Attributes are server state. The client only needs the form tier, which arrives through
        // synced data.
        if (level().isClientSide()) {
            return;
        }
        AttributeInstance maxHealth = getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null && maxHealth.getBaseValue() != form.maxHealth()) {
            maxHealth.setBaseValue(form.maxHealth());
            // Shrinking the maximum clamps current health. Going from 40 to 20 with 35 health
            // leaves 20.
            setHealth(Math.min(getHealth(), getMaxHealth()));
        }
        AttributeInstance armor = getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.setBaseValue(form.armor());
        }
        AttributeInstance toughness = getAttribute(Attributes.ARMOR_TOUGHNESS);
        if (toughness != null) {
            toughness.setBaseValue(form.armorToughness());
        }
    }

    /** Whether this body can be struck and broken right now. */
    public boolean mortal() {
        return getForm().mortal();
    }

    // --- client-side sync watching ------------------------------------------

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (DATA_FORM.equals(key)) {
            // Runs on both sides, so the server's hitbox and the client's match the new form.
            refreshDimensions(); // hitbox follows the body
            if (level().isClientSide()) {
                animateFormChange(lastSeenForm, getForm());
                lastSeenForm = getForm();
            }
        }
    }

    /** Play the change animation that matches a form transition. */
    private void animateFormChange(BrikForm from, BrikForm to) {
        // The first form sync arrives while tickCount is below ARRIVAL_TICKS, so a fresh spawn
        // plays nothing.
        if (from == to || tickCount < ARRIVAL_TICKS) { // no animation for the form he arrived in
            return;
        }
        if (to == BrikForm.WISP) {
            // Falling back to wisp shatters the body; hold the fracture until
            // it has played out.
            shatteringForm = from;
            // tick() clears shatteringForm at this tick and plays the gather.
            shatterEndTick = tickCount + FRACTURE_TICKS;
            triggerAnim(CHANGE_CONTROLLER, FRACTURE);
        } else if (from == BrikForm.WISP && to.mortal()) {
            triggerAnim(CHANGE_CONTROLLER, REFORM);
        } else if (to.tier() > from.tier()) {
            triggerAnim(CHANGE_CONTROLLER, TRANSFORM);
        }
    }

    /** The form to render right now: mid-fracture that is the breaking body, not the wisp. */
    public BrikForm displayForm() {
        return shatteringForm != null ? shatteringForm : getForm();
    }

    // --- animation ----------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Idle or move, wisp or body, chosen from the movement he is actually making.
        controllers.add(new AnimationController<>(BASE_CONTROLLER, 5, test -> {
            // displayForm keeps the body's loop running while it fractures instead of cutting to
            // the wisp.
            boolean wisp = ((BrikEntity) test.animatable()).displayForm() == BrikForm.WISP;
            boolean moving = ((BrikEntity) test.animatable()).horizontalSpeed() > MOVING_SPEED;
            return test.setAndContinue(wisp
                    ? (moving ? WISP_MOVE_ANIM : WISP_IDLE_ANIM)
                    : (moving ? MOVE_ANIM : IDLE_ANIM));
        }));

        // Triggered on demand instead of looping.
        controllers.add(new AnimationController<>(ACTION_CONTROLLER, 2, test -> PlayState.STOP)
                .triggerableAnim(SWING, RawAnimation.begin().thenPlay(SWING))
                .triggerableAnim(TAUNT, RawAnimation.begin().thenPlay(TAUNT))
                .triggerableAnim(STATIC_SHOCK, RawAnimation.begin().thenPlay(STATIC_SHOCK))
                .triggerableAnim(THUNDERFALL, RawAnimation.begin().thenPlay(THUNDERFALL)));

        // Form changes, triggered from animateFormChange() and tick().
        controllers.add(new AnimationController<>(CHANGE_CONTROLLER, 0, test -> PlayState.STOP)
                .triggerableAnim(TRANSFORM, RawAnimation.begin().thenPlay(TRANSFORM))
                .triggerableAnim(REFORM, RawAnimation.begin().thenPlay(REFORM))
                .triggerableAnim(FRACTURE, RawAnimation.begin().thenPlayAndHold(FRACTURE))
                .triggerableAnim(GATHER, RawAnimation.begin().thenPlay("wisp.gather")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }

    /** Horizontal speed in blocks/tick, for choosing move versus idle. */
    private double horizontalSpeed() {
        double dx = getX() - xo;
        double dz = getZ() - zo;
        // Only horizontal travel since last tick counts, so rising or sinking in place still reads
        // as idle.
        return Math.sqrt(dx * dx + dz * dz);
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        BrikForm form = getForm();
        // Every mortal form shares one body size. Non-mortal forms at SPARK and above get a
        // smaller box, and the rest keep the entity type's default.
        if (form.mortal()) {
            return EntityDimensions.scalable(0.8f, 2.0f);
        }
        return form.atLeast(BrikForm.SPARK)
                ? EntityDimensions.scalable(0.7f, 1.3f)
                : super.getDefaultDimensions(pose);
    }

    // --- attributes ---------------------------------------------------------

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                // The form sets the real maximum health as he grows (see BrikForm.maxHealth).
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.FLYING_SPEED, 0.6D)
                .add(Attributes.MOVEMENT_SPEED, 0.6D);
    }

    // --- ownership ----------------------------------------------------------

    public void setOwner(ServerPlayer player) {
        this.ownerUuid = player.getUUID();
    }

    public @Nullable ServerPlayer getOwner() {
        // Always null on the client, and null while the owner is offline.
        if (ownerUuid == null || !(level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        return serverLevel.getServer().getPlayerList().getPlayer(ownerUuid);
    }

    // --- behaviour ----------------------------------------------------------

    @Override
    public void tick() {
        // Pass through blocks while the base tick moves him; collision resumes
        // right after super.tick() returns.
        this.noPhysics = true;
        // noPhysics is set only for the span of super.tick(), so movement ignores blocks. Code
        // later in this tick sees collisions enabled again.
        super.tick();
        this.noPhysics = false;

        // Reapplied every tick so he stays afloat whatever else changes the gravity flag.
        this.setNoGravity(true); // keep him afloat
        if (level().isClientSide()) {
            if (shatteringForm != null && tickCount >= shatterEndTick) {
                // The fracture has played out - time to gather.
                shatteringForm = null;
                triggerAnim(CHANGE_CONTROLLER, GATHER);
            }
            if (random.nextInt(3) == 0) {
                level().addParticle(ParticleTypes.WAX_OFF,
                        getRandomX(0.6), getRandomY(), getRandomZ(0.6),
                        0.0, 0.01, 0.0);
            }
            if (getForm().legend() && random.nextInt(2) == 0) {
                // Legend gets golden dust.
                level().addParticle(new DustParticleOptions(0xFFF2C14E, 0.8f),
                        getRandomX(1.4), getY() + random.nextDouble() * getBbHeight() * 1.15,
                        getRandomZ(1.4),
                        0.0, 0.02, 0.0);
            }
            // Sparks show from SPARK upward but stop at champion.
            if (getForm().atLeast(BrikForm.SPARK) && !getForm().champion() && random.nextInt(8) == 0) {
                level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                        getRandomX(1.0), getY() + getBbHeight() * 0.45, getRandomZ(1.0),
                        0.0, 0.0, 0.0);
            }
            return;
        }

        ServerPlayer owner = getOwner();
        // Ownerless copies, copies left behind when the owner logs off, and copies
        // CompanionManager does not recognise are removed on their first server tick.
        if (owner == null || !CompanionManager.isCurrent(owner, this)) {
            discard(); // no owner, or not the companion the manager knows
            return;
        }

        // Lines asked for before arrival are delivered once he has landed.
        if (tickCount >= ARRIVAL_TICKS && !heldLines.isEmpty()) {
            // Iterates a copy so the loop is unaffected if the list changes while lines are
            // delivered. Anything held before the clear below is dropped.
            for (HeldLine held : List.copyOf(heldLines)) {
                CompanionManager.say(owner, this, held.text(), held.urgent());
            }
            heldLines.clear();
        }

        // Resting short-circuits everything below. That includes the invulnerability reset on the
        // next line, which would otherwise undo the setPermanentlyInvulnerable(true) in
        // fadeToRest.
        if (restTicks > 0) {
            fadeToRest();
            return;
        }

        // Recomputed every tick so a form change flips vulnerability without waiting for anything
        // else.
        setPermanentlyInvulnerable(!mortal()); // the wisp persists; the body can fall
        regenerate();

        // Keeping clear of creepers outranks fighting, which outranks following.
        if (owner.level() == level() && (keepClearOfCreepers(owner) || fight(owner))) {
            return;
        }
        followOwner();
    }

    /**
     * Move clear of a creeper that is about to go off near the player.
     *
     * <p>A creeper counts when it is primed or standing close to the player.
     * Brik moves to a spot past the player, on the far side from the creeper,
     * out of its blast. A charged creeper gets double the room.
     *
     * @return {@code true} while there is such a creeper to keep clear of
     */
    private boolean keepClearOfCreepers(ServerPlayer owner) {
        if (!mortal()) {
            return false; // the wisp cannot be hurt
        }

        Creeper threat = null;
        double nearest = Double.MAX_VALUE;
        for (Creeper creeper : level().getEntitiesOfClass(
                Creeper.class, owner.getBoundingBox().inflate(CREEPER_WATCH_RANGE), LivingEntity::isAlive)) {
            // A creeper counts as swelling if its fuse direction is forward, its swell is above
            // zero, or it was ignited, such as by flint and steel.
            boolean swelling = creeper.getSwellDir() > 0
                    || creeper.getSwelling(1.0f) > 0.0f
                    || creeper.isIgnited();
            // A quiet creeper matters only within 3 blocks of the player. The nearest qualifying
            // creeper to Brik, not to the player, becomes the threat.
            if (!swelling && creeper.distanceTo(owner) > CREEPER_CLOSE_RANGE) {
                continue;
            }
            double distance = creeper.distanceTo(this);
            if (distance < nearest) {
                nearest = distance;
                threat = creeper;
            }
        }
        if (threat == null) {
            return false;
        }

        // Flat direction from the creeper toward the player.
        Vec3 away = owner.position().subtract(threat.position());
        away = new Vec3(away.x, 0.0, away.z);
        if (away.lengthSqr() < 0.0001) {
            // The creeper is on top of the player; use the direction toward Brik instead.
            away = position().subtract(threat.position());
            away = new Vec3(away.x, 0.0, away.z);
        }
        // If the creeper sits on both the player and Brik, he falls back to +Z so normalize()
        // never sees a zero vector.
        away = away.lengthSqr() < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : away.normalize();

        // At least clear of the blast, and always a few blocks past the player.
        double blast = CREEPER_CLEARANCE * (threat.isPowered() ? 2.0 : 1.0);
        // The distance is measured from the creeper along the flat direction. A normal creeper 2
        // blocks from the player gives max(7.5, 5) = 7.5. A charged one gives 15. One 6 blocks off
        // gives max(7.5, 9) = 9, about 3 past the player.
        double clearance = Math.max(blast, threat.distanceTo(owner) + 3.0);
        // One block up, so he hovers rather than sits at the creeper's foot level.
        Vec3 target = threat.position().add(away.scale(clearance)).add(0.0, 1.0, 0.0);
        moveControl.setWantedPosition(target.x, target.y, target.z, 2.5);
        getLookControl().setLookAt(threat, 60.0F, 60.0F);
        return true;
    }

    /**
     * Mend a point at a time while hurt, once he has not been hit for a while
     * (a champion mends all the time).
     */
    private void regenerate() {
        // lastDamagedTick starts at −1000, so a fresh body counts as rested from the start.
        boolean resting = getForm().champion() || tickCount - lastDamagedTick > REGEN_DELAY_TICKS;
        if (mortal() && getHealth() < getMaxHealth() && resting
                && tickCount % REGEN_INTERVAL_TICKS == 0) {
            heal(1.0f);
        }
    }

    /**
     * Fight {@link #combatTarget} if there is one.
     *
     * @return {@code true} when Brik is in combat and must not be called away
     */
    private boolean fight(ServerPlayer owner) {
        if (!mortal() || order == BrikOrders.Order.SCOUT) {
            // The wisp has no body to fight with, and a scouting Brik does not pick fights.
            combatTarget = null;
            return false;
        }
        // Passive mode keeps him out of fights.
        BrikAttachments.BrikData data = owner.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
        if (data.combatMode() == BrikOrders.CombatMode.PASSIVE) {
            combatTarget = null;
            return false;
        }

        // Cooldowns only run down on ticks that get past the wisp, scout and passive checks above.
        // In those states they hold their value.
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        if (axeCooldown > 0) {
            axeCooldown--;
        }

        boolean champion = getForm().champion();
        // In the End a champion's crystal work takes the whole tick. Target leashing, scanning,
        // taunts and Warden handling wait until no crystal is left.
        if (champion && breakCrystals(owner, data)) {
            return true; // crystals come first in the End
        }

        if (combatTarget != null && (!combatTarget.isAlive()
                || combatTarget.distanceTo(owner) > (HurledAxe.isBoss(combatTarget) ? 48 : LEASH_RANGE))) {
            combatTarget = null; // a boss gets a longer leash
        }
        if (tickCount >= nextTargetScan) {
            // Targets are looked for every 10 ticks, and taunts are tried on the same beat. An
            // existing target is not replaced by the scan.
            nextTargetScan = tickCount + 10;
            if (combatTarget == null) {
                combatTarget = WraithTactics.pickTarget(owner, data.combatMode(), ENGAGE_RANGE);
            }
            if (combatTarget == null && champion) {
                // With nothing else to fight, a champion takes on a boss.
                combatTarget = HurledAxe.findBoss(owner);
            }
            taunt(owner, data);
        }

        // Runs every tick once a champion. It can swap the target to a Warden hunting the player
        // even when another target is held.
        if (champion && wardenTactics(owner)) {
            // Pulled back from a Warden to heal.
            return true;
        }

        Mob target = combatTarget;
        if (target == null) {
            return false;
        }

        // A Warden that is not after the player is fought from a perch.
        boolean wardenKeepingBack = champion && target instanceof net.minecraft.world.entity.monster.warden.Warden warden
                && warden.getTarget() != owner;
        if (wardenKeepingBack) {
            Vec3 perch = WardenTactics.perch((net.minecraft.world.entity.monster.warden.Warden) target, owner);
            moveControl.setWantedPosition(perch.x, perch.y, perch.z, 2.0);
        } else if (HurledAxe.isBoss(target) && target.distanceTo(owner) > 12.0) {
            // A far boss: stay above the player and let the axe do the work.
            moveControl.setWantedPosition(owner.getX(), owner.getY() + 2.5, owner.getZ(), 2.0);
        } else {
            Vec3 toOwner = owner.position().subtract(target.position());
            // Stands 1.2 blocks out from the target toward the player. If the player is directly
            // above or below the target there is no side, and he goes for the target's own spot.
            Vec3 side = toOwner.horizontalDistanceSqr() < 0.0001
                    ? Vec3.ZERO
                    : new Vec3(toOwner.x, 0.0, toOwner.z).normalize().scale(1.2);
            // Come in on the player's side of the target, at its height.
            Vec3 target2 = target.position().add(side)
                    .add(0.0, Math.max(0.0, target.getBbHeight() * 0.5 - getBbHeight() * 0.5), 0.0);
            moveControl.setWantedPosition(target2.x, target2.y, target2.z, 2.0);
        }
        getLookControl().setLookAt(target, 60.0F, 60.0F);

        // Reach is measured to the centre; the target answers for its girth.
        double distance = distanceTo(target);
        // With a width of 0.6 the reach is 2.2 + 0.3 = 2.5 blocks.
        double reach = MELEE_REACH + target.getBbWidth() / 2.0;
        // A blow takes precedence over a throw. Throws need a 1.5-block gap beyond reach and at
        // most 32 blocks plus half the target's width.
        if (attackCooldown == 0 && distance <= reach) {
            attackCooldown = MELEE_COOLDOWN_TICKS;
            swing(owner, target, data.strength());
        } else if (champion && axeCooldown == 0
                && distance > reach + 1.5
                && distance <= 32.0 + target.getBbWidth() / 2.0
                // A Warden is thrown at even without line of sight.
                && (hasLineOfSight(target) || target instanceof net.minecraft.world.entity.monster.warden.Warden)) {
            hurlAxe(owner, target, data.strength());
            if (target instanceof net.minecraft.world.entity.monster.warden.Warden) {
                // Throws come faster against a Warden.
                axeCooldown = Math.round(30.0f
                        / Math.max(0.25f, data.strength()));
            }
        }
        // Holding a target claims the tick even between blows, so followOwner does not pull him
        // back.
        return true;
    }

    /**
     * Warden handling: take on a Warden hunting the player, pull back to heal
     * when badly hurt, and return once mended.
     *
     * @return {@code true} when this pass has spoken for the tick and the normal
     *     swing-and-advance must not follow
     */
    private boolean wardenTactics(ServerPlayer owner) {
        // A Warden hunting the player takes priority over any other target.
        if (!(combatTarget instanceof net.minecraft.world.entity.monster.warden.Warden) && tickCount % 5 == 0) {
            net.minecraft.world.entity.monster.warden.Warden hunter = WardenTactics.huntingOwner(owner);
            if (hunter != null) {
                combatTarget = hunter;
                breather = false;
            }
        }
        // The breather flag only lives while a living Warden is the target. Losing it resets the
        // flag so the next Warden starts fresh.
        if (!(combatTarget instanceof net.minecraft.world.entity.monster.warden.Warden warden) || !warden.isAlive()) {
            breather = false;
            return false;
        }

        // Pull back below 30% health, come back at 70%.
        float health = getHealth() / getMaxHealth();
        // Hysteresis: he leaves below 30% and only returns at 70%, so he does not flicker in and
        // out around one threshold.
        if (!breather && health < 0.3f) {
            breather = true;
            CompanionManager.say(owner, this, BrikLines.wardenBreather(random), false);
            BrikBrain.recordEvent(owner, "Brik was badly hurt by a Warden and pulled back out of "
                    + "its reach to heal");
        } else if (breather && health >= 0.7f) {
            breather = false;
            CompanionManager.say(owner, this, BrikLines.wardenBack(random), false);
        }

        if (!breather) {
            // hold() is evaluated before the cover cooldown, so it is called on every even tick
            // whether or not an announcement is due.
            if (tickCount % 2 == 0 && WardenTactics.hold(warden, owner, this)
                    && tickCount >= nextCoverTick) {
                // Announce drawing the Warden off, at most every twenty seconds.
                nextCoverTick = tickCount + 400;
                triggerAnim(ACTION_CONTROLLER, TAUNT);
                level().playSound(null, getX(), getY(), getZ(), SoundEvents.RAVAGER_ROAR,
                        net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 1.0f);
                CompanionManager.say(owner, this, BrikLines.wardenCover(random), true);
                BrikBrain.recordEvent(owner, "Brik drew a Warden off the player so they could get away");
            }
            return false; // fighting: swing/advance as usual
        }

        Vec3 path = WardenTactics.breather(warden);
        moveControl.setWantedPosition(path.x, path.y, path.z, 2.5);
        // This healing is on top of regenerate(). A champion always counts as resting, so during a
        // breather he gains a point every 10 ticks plus one every 40.
        if (tickCount % 10 == 0) {
            heal(1.0f);
        }
        return true;
    }

    /** A line Brik was asked to say before he had arrived. */
    private record HeldLine(String text, boolean urgent) { }

    /** Queue a line for delivery after arrival. Returns false when Brik has already arrived and may speak. */
    public boolean holdLine(String text, boolean urgent) {
        // Once arrived, nothing is queued. The caller is expected to speak directly.
        if (tickCount >= ARRIVAL_TICKS) {
            return false;
        }
        heldLines.add(new HeldLine(text, urgent));
        return true;
    }

    /**
     * Begin fading out to rest, long enough to let Brik finish his last line.
     * Does nothing if a rest is already under way.
     */
    public void beginRest() {
        // A rest already under way keeps its remaining time; repeat calls never lengthen or
        // restart it.
        if (restTicks == 0) {
            // Long enough to finish his last line, with a short beat after it.
            int speaking = (lastSpokeTick + SPEECH_DELAY_TICKS
                    + Math.round(lastSpokeLength * SPEECH_TICKS_PER_CHAR)) - tickCount;
            // Speech is assumed to start 20 ticks after noteSpoke and run 1.45 ticks a character,
            // with 10 more ticks as a beat. A 40-character line spoken at tick 100, with rest
            // asked at tick 110, gives 100 + 20 + 58 − 110 = 68, then 78 ticks. A line long
            // finished gives a negative figure, so the 40-tick floor applies.
            restTicks = Math.max(REST_FADE_TICKS, speaking + 10);
        }
    }

    /** Record when Brik spoke and how long the line was. */
    public void noteSpoke(String text) {
        lastSpokeTick = tickCount;
        lastSpokeLength = text.length();
    }

    /** Drift upward shedding motes, then vanish when the rest timer runs out. */
    private void fadeToRest() {
        ServerLevel serverLevel = (ServerLevel) level();
        combatTarget = null;
        setPermanentlyInvulnerable(true);
        setDeltaMovement(new Vec3(0.0, 0.02, 0.0));

        if (restTicks % 4 == 0) {
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    getX(), getY() + getBbHeight() * 0.6, getZ(),
                    2, 0.3, 0.4, 0.3, 0.01);
        }

        // The count drops after the mote check, so motes show on multiples of 4 down to 4. The
        // final burst, sound and removal happen on the tick it reaches zero.
        restTicks--;
        if (restTicks == 0) {
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    getX(), getY() + getBbHeight() * 0.5, getZ(),
                    30, 0.4, 0.6, 0.4, 0.06);
            serverLevel.playSound(null, getX(), getY(), getZ(),
                    SoundEvents.AMETHYST_BLOCK_RESONATE, net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 1.2f);
            discard();
        }
    }

    /** How many axes Brik has thrown. */
    public int axesThrown() {
        return axesThrown;
    }

    /** Hurl an axe at a distant target. */
    private void hurlAxe(ServerPlayer owner, Entity target, float strength) {
        // Cooldown is 50 / strength. Strength 1 gives 50 ticks and 2 gives 25. Anything under 0.25
        // is floored, so at most 200.
        axeCooldown = Math.round(50.0f / Math.max(0.25f, strength));
        axesThrown++;
        triggerAnim(ACTION_CONTROLLER, SWING);

        // 0.8x a swing.
        HurledAxe.throwAt(this, owner, target, getForm().meleeDamage() * 0.8f * strength);

        // Only some throws get a line, and never one at a crystal.
        if (tickCount >= nextBattleCry && tickCount >= nextAxeLine
                && !(target instanceof EndCrystal)
                && random.nextFloat() < AXE_LINE_CHANCE) {
            nextBattleCry = tickCount + BATTLE_CRY_COOLDOWN_TICKS;
            nextAxeLine = tickCount + AXE_LINE_COOLDOWN_TICKS;
            CompanionManager.say(owner, this, BrikLines.hurledAxe(random, target), false);
        }
    }

    /**
     * Break the End Crystals on the pillars with thrown axes.
     *
     * @return {@code true} when a crystal is his target this tick - nothing else runs
     */
    private boolean breakCrystals(ServerPlayer owner, BrikAttachments.BrikData data) {
        if (level().dimension() != Level.END) {
            crystalTarget = null;
            return false;
        }

        // Rescans when the crystal is missing or dead, and every 40 ticks regardless. He takes the
        // first crystal in the list.
        if (crystalTarget == null || !crystalTarget.isAlive() || tickCount >= nextCrystalScan) {
            nextCrystalScan = tickCount + 40;
            List<EndCrystal> crystals = HurledAxe.crystals(owner);
            crystalTarget = crystals.isEmpty() ? null : crystals.getFirst();
        }
        EndCrystal crystal = crystalTarget;
        if (crystal == null) {
            return false;
        }

        // Stand off from the crystal on the player's side, a little above it.
        Vec3 toOwner = owner.position().subtract(crystal.position());
        Vec3 out = toOwner.horizontalDistanceSqr() < 0.0001
                ? new Vec3(1.0, 0.0, 0.0)
                : new Vec3(toOwner.x, 0.0, toOwner.z).normalize();
        // 16 blocks out and 2 up, inside the 22-block throwing range checked below.
        Vec3 perch = crystal.position().add(out.scale(16.0)).add(0.0, 2.0, 0.0);
        moveControl.setWantedPosition(perch.x, perch.y, perch.z, 2.5);
        getLookControl().setLookAt(crystal, 60.0F, 60.0F);

        if (axeCooldown == 0 && distanceTo(crystal) <= 22.0) {
            hurlAxe(owner, crystal, data.strength());
            // Counts as smashed only if the crystal is already gone when the throw call returns.
            if (!crystal.isAlive()) {
                crystalTarget = null;
                nextCrystalScan = 0; // look for the next one now, not in two seconds
                int left = HurledAxe.crystals(owner).size();
                // The line is urgent only for the last crystal.
                CompanionManager.say(owner, this, BrikLines.crystalDown(random, left), left == 0);
                BrikBrain.recordEvent(owner, "Brik smashed an End Crystal; " + left + " left on the pillars");
            }
        }
        return true;
    }

    /**
     * Strike {@code target} in melee. Damage and knockback come from the
     * current form; a champion also cleaves nearby hostiles.
     */
    private void swing(ServerPlayer owner, Mob target, float strength) {
        ServerLevel serverLevel = (ServerLevel) level();
        net.minecraft.world.damagesource.DamageSource source = HurledAxe.source(this, owner, target);
        BrikForm form = getForm();
        float damage = form.meleeDamage() * strength;
        // A blow that does not land gives no kill credit, knockback, effects, cleave or battle
        // cry.
        if (!HurledAxe.strike(serverLevel, target, source, damage)) {
            return;
        }
        // Credit the player, so XP and drops work as if they had struck it.
        target.setLastHurtByPlayer(owner, 100);
        target.knockback(form.meleeKnockback(), getX() - target.getX(), getZ() - target.getZ(), source, damage);

        serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK,
                target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                1, 0.0, 0.0, 0.0, 0.0);
        triggerAnim(ACTION_CONTROLLER, SWING);

        if (form.champion()) {
            cleave(owner, target, source, damage);
        }

        // From Ascendant on, blows crit.
        if (form.atLeast(BrikForm.ASCENDANT)) {
            serverLevel.sendParticles(ParticleTypes.CRIT,
                    target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                    12, 0.3, 0.3, 0.3, 0.3);
            serverLevel.playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.PLAYER_ATTACK_KNOCKBACK, net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 0.8f);
        }
        serverLevel.playSound(null, getX(), getY(), getZ(),
                SoundEvents.PLAYER_ATTACK_STRONG, net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 0.8f);

        if (tickCount >= nextBattleCry) {
            nextBattleCry = tickCount + BATTLE_CRY_COOLDOWN_TICKS;
            CompanionManager.say(owner, this, BrikLines.attack(random), false);
        }
    }

    /** Share part of a blow with the other hostiles crowding around {@code target}. */
    private void cleave(ServerPlayer owner, Mob target, net.minecraft.world.damagesource.DamageSource source, float damage) {
        ServerLevel serverLevel = (ServerLevel) level();
        int hit = 0;
        for (Mob other : serverLevel.getEntitiesOfClass(Mob.class,
                target.getBoundingBox().inflate(CLEAVE_RADIUS),
                mob -> mob != target && mob.isAlive() && mob instanceof Enemy)) {
            // Bystanders take 60% of the blow from the same source: 10 damage becomes 6. Only
            // Enemy mobs are hit, and the main target is excluded.
            if (other.hurtServer(serverLevel, source, damage * CLEAVE_SHARE)) {
                other.setLastHurtByPlayer(owner, 100);
                // Bystanders get a fixed 0.5 knockback, not the form's.
                other.knockback(0.5, getX() - other.getX(), getZ() - other.getZ(), source, damage);
                serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, other.getX(),
                        other.getY() + other.getBbHeight() * 0.6, other.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
                hit++;
            }
        }
        if (hit > 0) {
            serverLevel.playSound(null, getX(), getY(), getZ(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 0.8f);
            if (tickCount >= nextBattleCry) {
                nextBattleCry = tickCount + BATTLE_CRY_COOLDOWN_TICKS;
                CompanionManager.say(owner, this, BrikLines.cleave(random), false);
            }
        }
    }

    /**
     * Draw a mob's attention away from the player onto Brik. The cooldown
     * shortens with strength.
     */
    private void taunt(ServerPlayer owner, BrikAttachments.BrikData data) {
        if (tickCount < nextTauntTick) {
            return;
        }
        Mob target = WraithTactics.pickTauntTarget(owner, this);
        if (target == null) {
            return;
        }
        target.setTarget(this);
        // Cooldown is 300 / strength. Strength 1 gives 300 ticks and 2 gives 150. Strength is
        // floored at 0.6, so at most 500.
        nextTauntTick = tickCount + Math.round(TAUNT_COOLDOWN_TICKS / Math.max(0.6f, data.strength()));
        // A taunted mob only becomes his target if he has none; it still gets Brik as its own
        // target either way.
        if (combatTarget == null) {
            combatTarget = target;
        }

        triggerAnim(ACTION_CONTROLLER, TAUNT);
        level().playSound(null, getX(), getY(), getZ(),
                SoundEvents.RAVAGER_ROAR, net.minecraft.sounds.SoundSource.NEUTRAL, 0.5f, 1.4f);
        CompanionManager.say(owner, this, BrikLines.taunt(random, target), false);
        BrikBrain.recordEvent(owner,
                "Brik taunted a " + target.getType().getDescription().getString() + " away from the player");
    }

    /** Stop fighting: drop the target and reset the swing cooldown. */
    public void breakOff() {
        combatTarget = null;
        attackCooldown = 0;
    }

    public @Nullable Mob combatTarget() {
        return combatTarget;
    }

    /** Accept an order. {@link BrikOrders.Order#REST} sends him to rest through {@code Resting}. */
    public void giveOrder(ServerPlayer owner, BrikOrders.Order newOrder) {
        switch (newOrder) {
            case FOLLOW -> this.order = BrikOrders.Order.FOLLOW;
            case STAY -> {
                this.order = BrikOrders.Order.STAY;
                // The anchor is where Brik is when the order arrives, not where the player stands.
                this.stayAnchor = position();
            }
            case COME -> {
                // COME is a one-off blink to the hover point, after which he is simply following.
                this.order = BrikOrders.Order.FOLLOW;
                Vec3 target = hoverTarget(owner);
                snapTo(target.x, target.y, target.z, getYRot(), getXRot());
                setDeltaMovement(Vec3.ZERO);
            }
            case SCOUT -> {
                this.order = BrikOrders.Order.SCOUT;
                // Out along the gaze, flattened: he scouts the ground, not the sky.
                Vec3 look = owner.getLookAngle();
                Vec3 flat = new Vec3(look.x, 0.0, look.z);
                // Looking straight up or down leaves no flat direction, so he scouts toward +Z.
                flat = flat.lengthSqr() < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : flat.normalize();
                // The scout point is fixed at the moment of the order: 16 blocks out and 3 up from
                // the player's feet.
                this.scoutTarget = owner.position().add(flat.scale(SCOUT_DISTANCE)).add(0.0, 3.0, 0.0);
                this.scoutTicks = 0;
            }
            case REST -> com.elriro.brik.companion.Resting.rest(owner, false);
        }
    }

    /** What he is currently doing, in words. */
    public String describeOrder() {
        return switch (order) {
            case STAY -> "holding a position the player asked him to guard";
            case SCOUT -> "scouting ahead";
            default -> "following the player";
        };
    }

    /** Carry out the standing order, or drift toward his hover point. Server-side, once per tick. */
    private void followOwner() {
        ServerPlayer owner = getOwner();
        if (owner == null || owner.level() != level()) {
            return; // owner in another dimension: Brik waits where he is
        }

        // Standing orders come first.
        if (order == BrikOrders.Order.STAY && stayAnchor != null) {
            moveControl.setWantedPosition(stayAnchor.x, stayAnchor.y, stayAnchor.z, 1.0);
            getLookControl().setLookAt(owner, 30.0F, 30.0F);
            return;
        }
        if (order == BrikOrders.Order.SCOUT && scoutTarget != null) {
            scout(owner, scoutTarget);
            return;
        }

        // Sneak and he tucks in close and lower.
        if (owner.isShiftKeyDown()) {
            // While crouching, his middle sits on the hover point without the 0.25 lift used by
            // hoverTarget.
            Vec3 crouched = hoverPoint(owner, CROUCH_OFFSET).subtract(0.0, getBbHeight() / 2.0, 0.0);
            moveControl.setWantedPosition(crouched.x, crouched.y, crouched.z, 1.5);
            getLookControl().setLookAt(owner, 30.0F, 30.0F);
            return;
        }

        // Every several seconds he takes a slightly different station.
        if (tickCount >= nextWanderTick) {
            // Station ranges: 1.1–1.3 to the right, 1.75–1.9 up, 1.6–1.9 ahead.
            hoverOffset = new Vec3(
                1.1 + random.nextDouble() * 0.2,
                1.75 + random.nextDouble() * 0.15,
                1.6 + random.nextDouble() * 0.3);
            // A new station every 140–239 ticks. nextWanderTick starts at 0, so the first follow
            // tick picks one.
            nextWanderTick = tickCount + 140 + random.nextInt(100);
        }

        Vec3 target = hoverTarget(owner);

        // Too far away: blink across rather than fly.
        if (position().distanceToSqr(target) > TELEPORT_DISTANCE * TELEPORT_DISTANCE) {
            snapTo(target.x, target.y, target.z, getYRot(), getXRot());
            setDeltaMovement(Vec3.ZERO);
            return;
        }

        // Catch up faster when the gap opens.
        double distance = position().distanceTo(target);
        // Past 6 blocks he moves at 2.5, capped at 0.875 blocks/tick, instead of 0.35.
        double speed = distance > 6.0 ? 2.5 : 1.0;
        moveControl.setWantedPosition(target.x, target.y, target.z, speed);
        getLookControl().setLookAt(owner, 30.0F, 30.0F);
    }

    /** Fly out to the scouting point, then report what he found there. */
    private void scout(ServerPlayer owner, Vec3 target) {
        scoutTicks++;
        moveControl.setWantedPosition(target.x, target.y, target.z, 2.5);
        // Arriving means within 1.5 blocks. After 120 ticks (six seconds) he reports from wherever
        // he got to.
        if (position().distanceToSqr(target) > 1.5 * 1.5 && scoutTicks < SCOUT_TIMEOUT_TICKS) {
            return; // still on the way
        }

        List<Mob> seen = level().getEntitiesOfClass(Mob.class,
                getBoundingBox().inflate(SCOUT_LOOK_RADIUS),
                mob -> mob instanceof Enemy && mob.isAlive()
                        // Neutral mobs count only when they are after the player.
                        && (!(mob instanceof NeutralMob) || mob.getTarget() == owner));
        String report = BrikLines.scoutReport(seen);
        CompanionManager.say(owner, this, report, false);
        BrikBrain.recordEvent(owner, "Brik scouted ahead and reported: " + report);
        // After one report he goes back to following, so each scout order gives exactly one
        // report.
        order = BrikOrders.Order.FOLLOW;
        scoutTarget = null;
    }

    /** A point {@code offset} from the player's feet, rotated to the way they are facing. */
    private static Vec3 hoverPoint(ServerPlayer owner, Vec3 offset) {
        float yaw = owner.getYRot() * Mth.DEG_TO_RAD;
        double mx = -Mth.sin(yaw);
        double mz = Mth.cos(yaw);
        // (px, pz) is the forward vector turned a quarter: the player's right-hand side. offset.x
        // goes that way, offset.z goes ahead, and offset.y goes straight up from the feet. Facing
        // +Z (yaw 0), offset (1.1, 1.8, 1.7) lands at (-1.1, +1.8, +1.7) from the player.
        double px = -mz;
        double pz = mx;
        return owner.position().add(
                px * offset.x + mx * offset.z,
                offset.y,
                pz * offset.x + mz * offset.z);
    }

    private Vec3 hoverTarget(ServerPlayer owner) {
        Vec3 offset = hoverOffset;
        if (getForm().atLeast(BrikForm.SPARK)) {
            // The larger forms hover farther out from the player.
            offset = new Vec3(offset.x * 1.8, offset.y, offset.z * 1.8);
        }
        // Centre the body on the hover point, a little above it.
        return hoverPoint(owner, offset).subtract(0.0, (getBbHeight() / 2.0 - 0.25), 0.0);
    }

    /** Where he should first appear next to the player. */
    public Vec3 spawnPointNear(ServerPlayer owner) {
        return hoverTarget(owner);
    }

    // --- interaction --------------------------------------------------------

    @Override
    protected net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player,
                                                                net.minecraft.world.InteractionHand hand) {
        // Only a sneaking right-click interacts; only the owner gets a response.
        if (!player.isShiftKeyDown()) {
            return net.minecraft.world.InteractionResult.PASS;
        }
        // A sneaking non-owner still gets SUCCESS below, so the click is consumed with no effect.
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.getUUID().equals(ownerUuid)) {
            net.minecraft.world.item.ItemStack held = serverPlayer.getItemInHand(hand);
            if (held.isEmpty()) {
                // Empty hand opens the menu.
                net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(serverPlayer,
                        new com.elriro.brik.network.BrikNetwork.OpenMenuPayload());
            } else if (Vitality.tryUse(serverPlayer, this, held)) {
                // Used to mend him.
            } else {
                // Otherwise offer the item for progression.
                Progression.tryOffer(serverPlayer, this, held);
            }
        }
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Damage tagged to bypass invulnerability lands even on the wisp.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        if (!mortal()) {
            return true;
        }
        // The body ignores players and environmental damage.
        if (source.getEntity() instanceof Player
                || source.is(DamageTypes.IN_WALL)
                || source.is(DamageTypes.CRAMMING)
                || source.is(DamageTypes.FLY_INTO_WALL)
                || source.is(DamageTypeTags.IS_FALL)
                || source.is(DamageTypeTags.IS_DROWNING)
                || source.is(DamageTypeTags.IS_FREEZING)) {
            return true;
        }
        return super.isInvulnerableTo(level, source);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        if (getForm().champion()) {
            // A champion halves explosions and dragon breath, and WardenTactics
            // scales the rest.
            if (source.is(DamageTypeTags.IS_EXPLOSION) || source.is(DamageTypes.DRAGON_BREATH)) {
                damage *= 0.5f;
            }
            // Explosions and dragon breath are halved before the Warden share is applied.
            damage *= WardenTactics.hideShare(source);
        }
        boolean hurt = super.hurtServer(level, source, damage);
        if (hurt) {
            // Only a hit that lands restarts the 100-tick wait before mending.
            lastDamagedTick = tickCount;
        }
        return hurt;
    }

    @Override
    public boolean canBeAffected(net.minecraft.world.effect.MobEffectInstance effect) {
        if (getForm().champion() && effect.is(net.minecraft.world.effect.MobEffects.WITHER)) {
            // A champion is immune to wither.
            return false;
        }
        return super.canBeAffected(effect);
    }

    @Override
    public void die(DamageSource source) {
        ServerPlayer owner = getOwner();
        // A body with an online owner never dies: it is left at 1 health and handed to Vitality.
        // The wisp, or a body with no owner online, dies normally.
        if (mortal() && owner != null && !isRemoved()) {
            // A broken body does not die; Vitality handles it instead.
            setHealth(1.0f);
            deathTime = 0;
            Vitality.onBodyBroken(owner, this);
            return;
        }
        super.die(source);
    }

    @Override
    public boolean shouldBeSaved() {
        // Never written to the chunk save, so he does not come back on his own when the world
        // loads.
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToPlayer) {
        // The companion is tied to its owner and must never despawn on distance.
        return false;
    }

    @Override
    public boolean isPushable() {
        // Nothing should shove him around.
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
        // Ignore ordinary entity collisions.
    }

    @Override
    public boolean canBeHitByProjectile() {
        // Only the body can be hit by projectiles; the wisp cannot.
        return mortal();
    }

    @Override
    public boolean isAttackable() {
        // Only the body can be attacked; the wisp cannot.
        return mortal();
    }

    /**
     * Spirit-like flight: accelerate toward the target, cap the speed, and
     * slow down once close. It never turns the body to face the direction of
     * travel.
     */
    private static class SpiritMoveControl extends MoveControl {

        private final BrikEntity brik;

        SpiritMoveControl(BrikEntity brik) {
            super(brik);
            this.brik = brik;
        }

        @Override
        public void tick() {
            // Does nothing unless a wanted position is pending. Every caller of setWantedPosition
            // re-arms the move each tick it wants him to keep going.
            if (this.operation != MoveControl.Operation.MOVE_TO) {
                return;
            }

            Vec3 delta = new Vec3(this.wantedX - brik.getX(), this.wantedY - brik.getY(), this.wantedZ - brik.getZ());
            double distance = delta.length();

            // Inside 0.3 blocks he counts as arrived. Velocity is halved once, and the switch to
            // WAIT makes later ticks return early until a new wanted position is set.
            if (distance < 0.3) {
                this.operation = MoveControl.Operation.WAIT;
                brik.setDeltaMovement(brik.getDeltaMovement().scale(0.5));
                return;
            }

            // Adds a pull of 0.05 × speedModifier blocks/tick toward the target each tick,
            // whatever the distance, because the offset is divided by its own length. At speed 2.5
            // that is 0.125 blocks/tick gained per tick.
            Vec3 velocity = brik.getDeltaMovement()
                    .add(delta.scale(this.speedModifier * 0.05 / distance));

            // Speed cap scales with the modifier: 0.35 blocks/tick at 1.0, 0.525 at 1.5, 0.875 at
            // 2.5.
            double maxSpeed = 0.35 * this.speedModifier;
            if (velocity.length() > maxSpeed) {
                velocity = velocity.normalize().scale(maxSpeed);
            }
            brik.setDeltaMovement(velocity);
        }
    }
}
