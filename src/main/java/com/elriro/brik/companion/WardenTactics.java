package com.elriro.brik.companion;

import com.elriro.brik.entity.BrikEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Tactics and thresholds for Brik's fight with a Warden, kept in one place so they can be
 * named, tuned, and read together.
 */
public final class WardenTactics {
    private WardenTactics() {}

    public static boolean isWarden(@Nullable Entity entity) {
        return entity instanceof Warden;
    }

    /** Height above the Warden at which Brik perches. */
    public static final double PERCH_HEIGHT = 5.5;

    /** Cooldown between axe swings. */
    public static final int AXE_COOLDOWN_TICKS = 30; // 1.5s

    /** The share of a Warden's sonic boom damage Brik takes. */
    public static final float SONIC_BOOM_SHARE = 0.5f;
    /** The share of a Warden's melee damage Brik takes. */
    public static final float MELEE_SHARE = 0.75f;
    /** Below this share of max health, Brik breaks off from the Warden. */
    public static final float BREAK_OFF_SHARE = 0.3f;
    /** Higher than {@link #BREAK_OFF_SHARE} on purpose: the health share at which Brik counts
     *  as recovered. */
    public static final float RECOVERED_SHARE = 0.7f;

    /** Ticks between heals during a breather. */
    public static final int BREATHER_HEAL_INTERVAL_TICKS = 10;

    /** Height above the Warden that Brik retreats to for a breather. */
    public static final double BREATHER_HEIGHT = 22.0;

    /** Cooldown between covering the owner. */
    public static final int COVER_COOLDOWN_TICKS = 400;

    /** Anger toward Brik that a held Warden is kept at. */
    private static final int HOLD_ANGER = 120;

    /** Radius around the owner searched for a Warden hunting them. */
    private static final double COVER_RANGE = 24.0;

    /** Where Brik perches: {@link #PERCH_HEIGHT} above the Warden, shifted toward the owner. */
    public static Vec3 perch(Warden warden, ServerPlayer owner) {
        Vec3 toOwner = owner.position().subtract(warden.position());
        // When the owner is almost straight above or below the Warden, no sideways shift is
        // applied, since there is no horizontal direction to use.
        Vec3 side = toOwner.horizontalDistanceSqr() < 1.0E-4
            ? Vec3.ZERO
            : new Vec3(toOwner.x, 0, toOwner.z).normalize().scale(1.5);
        return warden.position().add(side).add(0, PERCH_HEIGHT, 0);
    }

    /** Where Brik takes a breather: {@link #BREATHER_HEIGHT} above the Warden. */
    public static Vec3 breather(Warden warden) {
        return warden.position().add(0, BREATHER_HEIGHT, 0);
    }

    /**
     * The share of damage from this source that Brik takes: {@link #SONIC_BOOM_SHARE} for a
     * sonic boom, {@link #MELEE_SHARE} for other damage from a Warden, all of it otherwise.
     */
    public static float hideShare(DamageSource source) {
        // Sonic boom is tested first. A boom caused by a Warden would otherwise fall to
        // MELEE_SHARE.
        if (source.is(DamageTypes.SONIC_BOOM)) return SONIC_BOOM_SHARE;
        return source.getEntity() instanceof Warden ? MELEE_SHARE : 1.0f;
    }

    /** A living Warden near the owner that is targeting them, or {@code null}. */
    @Nullable
    public static Warden huntingOwner(ServerPlayer owner) {
        AABB area = owner.getBoundingBox().inflate(COVER_RANGE);
        // Only living Wardens in a 24-block box around the owner count. The first one targeting
        // the owner is returned.
        for (Warden warden : owner.level().getEntitiesOfClass(Warden.class, area, LivingEntity::isAlive)) {
            if (warden.getTarget() == owner) return warden;
        }
        return null;
    }

    /**
     * One tick of holding the Warden: strip its anger off the owner and steer it onto Brik,
     * topping up any that ran low. Returns whether the Warden was targeting the owner.
     */
    public static boolean hold(Warden warden, ServerPlayer owner, BrikEntity brik) {
        // Read before clearAnger, since clearing the owner's anger can change the Warden's target.
        boolean wasOnOwner = warden.getTarget() == owner;
        warden.clearAnger(owner);
        // Anger is topped up only when it falls below HOLD_ANGER, so higher existing anger is left
        // alone. false suppresses the listening sound.
        if (warden.getAngerManagement().getActiveAnger(brik) < HOLD_ANGER) {
            warden.increaseAngerAt(brik, HOLD_ANGER, false);
        }
        // Force the attack target onto Brik if anger alone didn't switch it.
        if (warden.getTarget() != brik) {
            // Sets the brain memory directly, because raised anger alone may not switch the target
            // on this tick.
            warden.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, brik);
        }
        return wasOnOwner;
    }
}
