package com.elriro.brik.companion;

import com.elriro.brik.BrikAttachments;
import com.elriro.brik.ai.BrikBrain;
import com.elriro.brik.entity.BrikEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Shield Wall: a mortal Brik whose form has the shield wall, close to the player and not in passive combat mode,
 * blocks a mob's melee hit or projectile aimed at the player. The player's damage is cancelled and Brik takes
 * {@link #ABSORBED} of it himself. Called from the ALLOW_DAMAGE hook; returning false cancels the damage.
 */
public final class ShieldWall {
    /** How close Brik has to be to the player to block. */
    private static final double RANGE = 6.0;
    /** Base ticks between blocks, shortened by Brik's strength. */
    private static final int COOLDOWN_TICKS = 120;
    /** The share of a blocked hit that Brik takes himself. */
    private static final float ABSORBED = 0.25F;
    /** Ticks between spoken shield-wall lines. */
    private static final int LINE_COOLDOWN_TICKS = 300;

    /**
     * Per-player game-time deadlines. A missing entry reads as 0, meaning ready now. Cleared by
     * forget.
     */
    private static final Map<UUID, Long> NEXT_BLOCK = new HashMap<>();
    private static final Map<UUID, Long> NEXT_LINE = new HashMap<>();

    private ShieldWall() {}

    /** Returns whether the hurt lands — false means Brik blocked it. */
    public static boolean allowDamage(LivingEntity entity, DamageSource source, float amount) {
        // Non-players and zero or negative damage always pass through.
        if (!(entity instanceof ServerPlayer player) || amount <= 0) {
            return true;
        }
        // Only melee attacks and projectiles, and only when a mob is behind them.
        boolean blockable = source.is(DamageTypes.MOB_ATTACK) || source.is(DamageTypeTags.IS_PROJECTILE);
        // getEntity is the causing entity, so a projectile counts when a mob fired it.
        if (!blockable || !(source.getEntity() instanceof Mob attacker)) {
            return true;
        }
        BrikEntity brik = CompanionManager.get(player);
        BrikAttachments.BrikData data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
        if (brik == null || !brik.mortal() || !brik.getForm().shieldWall()
                || data.combatMode() == BrikOrders.CombatMode.PASSIVE
                || brik.distanceTo(player) > RANGE) {
            return true;
        }
        ServerLevel level = player.level();
        long now = level.getGameTime();
        if (now < NEXT_BLOCK.getOrDefault(player.getUUID(), 0L)) {
            return true; // Still on cooldown: the hit lands.
        }
        // The cooldown is divided by strength, floored at 0.6: strength 2 gives 60 ticks, strength
        // 0.5 or lower gives 200. It starts once a block goes ahead.
        NEXT_BLOCK.put(player.getUUID(), now + Math.round(COOLDOWN_TICKS / Math.max(0.6F, data.strength())));
        // Brik takes a share of the blow in the player's place.
        brik.hurtServer(level, source, amount * ABSORBED);
        // Midpoint between player and attacker, raised one block.
        Vec3 between = player.position().add(attacker.position()).scale(0.5).add(0, 1.0, 0);
        level.sendParticles(ParticleTypes.CRIT, between.x, between.y, between.z,
                15, 0.3, 0.3, 0.3, 0.2);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SHIELD_BLOCK.value(), SoundSource.NEUTRAL, 1.0F, 0.9F);
        // The spoken line has its own 300-tick cooldown, separate from blocking.
        if (now >= NEXT_LINE.getOrDefault(player.getUUID(), 0L)) {
            NEXT_LINE.put(player.getUUID(), now + LINE_COOLDOWN_TICKS);
            CompanionManager.say(player, brik, BrikLines.shieldWall(player.getRandom()), false);
        }
        BrikBrain.recordEvent(player, "Brik's Shield Wall blocked a "
                + attacker.getType().getDescription().getString() + "'s attack on the player");
        // False cancels the player's damage.
        return false;
    }

    public static void forget(ServerPlayer player) {
        NEXT_BLOCK.remove(player.getUUID());
        NEXT_LINE.remove(player.getUUID());
    }
}
