package com.elriro.brik.companion;

import com.elriro.brik.BrikAttachments;
import com.elriro.brik.ai.BrikBrain;
import com.elriro.brik.entity.BrikEntity;
import com.elriro.brik.progression.BrikForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.Vec3;

/**
 * Brik's Champion abilities.
 *
 * <p><b>Undying Oath</b> (Legend) — when a blow would kill the player and the
 * oath has recharged, Brik takes the blow instead and the player is left at
 * three hearts. A fractured bond cannot use it.</p>
 *
 * <p><b>War Cry</b> — with at least two threats close and Brik in a fight, a
 * roar gives the player Strength.</p>
 *
 * <p><b>Rally</b> — when the player is nearly down and Brik is near, he heals
 * them.</p>
 *
 * <p><b>Thunderfall</b> (Legend) — Brik leaps into the middle of a crowd,
 * damaging and knocking back the mobs there.</p>
 *
 * <p>Cooldowns scale with bond strength, and Aggressive mode needs a smaller
 * crowd for Thunderfall.</p>
 */
public final class Champion {
    private Champion() {
    }

    /**
     * Every cooldown below is divided by the bond factor. At the 0.6 floor, the 1200-tick War Cry
     * cooldown becomes round(1200 / 0.6) = 2000 ticks; at bond 1 it stays 1200.
     */
    private static final int WAR_CRY_COOLDOWN_TICKS = 20 * 60;
    private static final int WAR_CRY_STRENGTH_TICKS = 20 * 10;
    private static final double WAR_CRY_RANGE = 10;

    private static final float RALLY_THRESHOLD = 6f; // 3 hearts
    private static final float RALLY_HEAL = 6f;
    private static final int RALLY_COOLDOWN_TICKS = 20 * 120;

    private static final int THUNDERFALL_COOLDOWN_TICKS = 20 * 30;
    private static final double THUNDERFALL_TRIGGER_RANGE = 8;
    private static final double THUNDERFALL_RADIUS = 5;
    private static final float THUNDERFALL_DAMAGE = 8f;

    /** Ticks before the Undying Oath can save the player again. */
    public static final long OATH_RECHARGE_TICKS = 24000L;

    /**
     * The player is left at 6 health after the oath, which is the three hearts in the class
     * description.
     */
    private static final float OATH_HEALTH = 6f;

    /**
     * Per-player cooldowns, held only in memory and keyed by player UUID. The fields start at
     * zero, so every ability is ready on the first tick.
     */
    private static final Map<UUID, Cooldowns> COOLDOWNS = new HashMap<>();

    private static final class Cooldowns {
        long nextWarCry;
        long nextRally;
        long nextThunderfall;
        /**
         * -1 marks that no Thunderfall has happened yet, and lastThunderfall reports it as is.
         */
        long lastThunderfall = -1;
    }

    private static Cooldowns cooldowns(ServerPlayer player) {
        return COOLDOWNS.computeIfAbsent(player.getUUID(), id -> new Cooldowns());
    }

    /** Ability tick — only runs for a mortal Brik in a Champion form. */
    public static void tick(ServerPlayer player, BrikEntity brik) {
        if (!brik.mortal() || !brik.getForm().champion()) {
            return;
        }
        BrikAttachments.BrikData data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
        long now = player.level().getGameTime();
        Cooldowns cd = cooldowns(player);
        // Bond strength scales the cooldowns; floored so they never stretch too far.
        float bond = Math.max(0.6f, data.strength());

        // Rally runs before the Passive check, so a Passive Brik still heals the player; only War
        // Cry and Thunderfall are skipped.
        rally(player, brik, now, cd, bond);
        if (data.combatMode() == BrikOrders.CombatMode.PASSIVE) {
            return;
        }
        // Threats are found once, nearest first, and shared by War Cry and Thunderfall.
        List<Mob> threats = DangerSense.findThreats(player);
        warCry(player, brik, threats, now, cd, bond);
        if (brik.getForm().legend()) {
            thunderfall(player, brik, threats, data, now, cd, bond);
        }
    }

    private static void warCry(ServerPlayer player, BrikEntity brik, List<Mob> threats, long now,
                               Cooldowns cd, float bond) {
        long near = threats.stream().filter(mob -> mob.distanceTo(player) <= WAR_CRY_RANGE).count();
        // War Cry needs at least two threats within 10 blocks of the player, and Brik must already
        // hold a combat target.
        if (now < cd.nextWarCry || near < 2 || brik.combatTarget() == null) {
            return;
        }
        cd.nextWarCry = now + Math.round(WAR_CRY_COOLDOWN_TICKS / bond);
        player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, WAR_CRY_STRENGTH_TICKS, 0), brik);
        ServerLevel level = player.level();
        level.playSound(null, brik.getX(), brik.getY(), brik.getZ(), SoundEvents.RAVAGER_ROAR,
            SoundSource.NEUTRAL, 1.2f, 0.9f);
        ring(level, brik.position().add(0, brik.getBbHeight() * 0.6, 0), 2.5,
            new DustParticleOptions(0xFFD24A1E, 1.4f));
        CompanionManager.say(player, brik, BrikLines.warCry(player.getRandom()), true);
        BrikBrain.recordEvent(player, "Brik's War Cry gave the player Strength for the fight");
    }

    private static void rally(ServerPlayer player, BrikEntity brik, long now, Cooldowns cd, float bond) {
        // Rally fires only when the player is alive, at 6 health or less, and Brik is within 16
        // blocks.
        if (now < cd.nextRally || !player.isAlive() || player.getHealth() > RALLY_THRESHOLD
                || brik.distanceTo(player) > 16) {
            return;
        }
        // At the bond floor this cooldown is round(2400 / 0.6) = 4000 ticks.
        cd.nextRally = now + Math.round(RALLY_COOLDOWN_TICKS / bond);
        player.heal(RALLY_HEAL);
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0), brik);
        ServerLevel level = player.level();
        level.sendParticles(ParticleTypes.HEART, player.getX(), player.getY() + 1.6, player.getZ(),
            6, 0.5, 0.4, 0.5, 0.0);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.BEACON_POWER_SELECT, SoundSource.NEUTRAL, 0.8f, 1.5f);
        CompanionManager.say(player, brik, BrikLines.rally(player.getRandom()), true);
        BrikBrain.recordEvent(player, "The player was nearly down and Brik rallied them with a heal");
    }

    private static void thunderfall(ServerPlayer player, BrikEntity brik, List<Mob> threats,
                                    BrikAttachments.BrikData data, long now, Cooldowns cd, float bond) {
        List<Mob> crowd = threats.stream()
            .filter(mob -> mob.distanceTo(player) <= THUNDERFALL_TRIGGER_RANGE)
            .toList();
        // Aggressive mode lowers the crowd needed within 8 blocks of the player from three mobs to
        // two.
        int required = data.combatMode() == BrikOrders.CombatMode.AGGRESSIVE ? 2 : 3;
        if (now < cd.nextThunderfall || crowd.size() < required) {
            return;
        }
        cd.nextThunderfall = now + Math.round(THUNDERFALL_COOLDOWN_TICKS / bond);
        // This records when Thunderfall was used, kept apart from when it is next ready.
        cd.lastThunderfall = now;

        // Centre on the heart of the crowd, and fall on it.
        Vec3 centre = Vec3.ZERO;
        for (Mob mob : crowd) {
            centre = centre.add(mob.position());
        }
        // The centre is the mean of the crowd's positions, so mobs at x = 0 and x = 4 give x = 2.
        // The crowd is never empty here, because at least two mobs are required.
        centre = centre.scale(1.0 / crowd.size());
        // Brik is placed straight at the centre with his motion cleared, rather than being moved
        // there by physics.
        brik.snapTo(centre.x, centre.y, centre.z, brik.getYRot(), brik.getXRot());
        brik.setDeltaMovement(Vec3.ZERO);
        brik.triggerAnim("action", "thunderfall");

        ServerLevel level = player.level();
        DamageSource source = brik.damageSources().mobAttack(brik);
        // The hit reaches every live Enemy in Brik's bounding box grown by 5 blocks on each side.
        // This is a box, not a sphere, and it can include mobs outside the crowd that triggered
        // it.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, brik.getBoundingBox().inflate(THUNDERFALL_RADIUS),
                living -> living.isAlive() && living instanceof Enemy)) {
            // Damage scales with bond too: 8 × 0.6 = 4.8 at the floor.
            if (mob.hurtServer(level, source, THUNDERFALL_DAMAGE * bond)) {
                // Only when the hit lands is the player credited as the attacker for 100 ticks, so
                // a kill in that window counts as theirs.
                mob.setLastHurtByPlayer(player, 100);
            }
            Vec3 away = mob.position().subtract(centre);
            // The offset is negated because knockback pushes against the vector it is given, so
            // each mob is thrown outward from the centre.
            mob.knockback(1.5, -away.x, -away.z, source, THUNDERFALL_THROWBACK);
        }
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, centre.x, centre.y + 0.2, centre.z,
            1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, centre.x, centre.y + 0.5, centre.z,
            80, 2.5, 0.4, 2.5, 0.4);
        ring(level, centre.add(0, 0.3, 0), THUNDERFALL_RADIUS, new DustParticleOptions(0xFFF2C14E, 1.6f));
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.LIGHTNING_BOLT_THUNDER,
            SoundSource.NEUTRAL, 0.8f, 1.3f);
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.GENERIC_EXPLODE.value(),
            SoundSource.NEUTRAL, 0.7f, 1.1f);
        CompanionManager.say(player, brik, BrikLines.thunderfall(player.getRandom()), true);
        BrikBrain.recordEvent(player, "Brik leapt into a crowd of " + crowd.size() + " mobs with Thunderfall");
    }

    /** Throw-back used by Thunderfall. */
    private static final float THUNDERFALL_THROWBACK = 8f;

    /** The Undying Oath: returns false when Brik takes a lethal blow for the player. */
    public static boolean allowDeath(LivingEntity entity, DamageSource source, float amount) {
        // Damage that bypasses invulnerability is never intercepted. Returning true lets the death
        // go ahead.
        if (!(entity instanceof ServerPlayer player)
                || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return true;
        }
        BrikAttachments.BrikData data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
        BrikEntity brik = CompanionManager.get(player);
        long now = player.level().getGameTime();
        // Only a Legend's own nearby Brik can answer the oath, and only when recharged;
        // a fractured bond cannot shield anyone.
        boolean nearBrik = brik != null && brik.distanceTo(player) <= 32;
        // Past this check brik is non-null, because nearBrik requires it.
        if (data.form() != BrikForm.LEGEND || data.fractured() || !oathReady(data, now)
                || !nearBrik) {
            return true;
        }

        // The use time stored here is what oathReady reads, so the oath cannot fire again until
        // 24000 ticks have passed.
        player.setAttached(BrikAttachments.BRIK_DATA, data.withOathUsedAt(now));
        player.setHealth(OATH_HEALTH);
        ServerLevel level = player.level();
        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 1, player.getZ(),
            60, 0.6, 0.8, 0.6, 0.5);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1f, 0.8f);
        // The blow lands on Brik instead.
        brik.hurtServer(level, source, amount);
        CompanionManager.say(player, brik, BrikLines.undyingOath(player.getRandom()), true);
        BrikBrain.bigMoment(player, "A blow would have killed the player, but Brik's Undying Oath took it for them");
        // Returning false cancels the player's death.
        return false;
    }

    /** Whether the oath has never been used or has recharged by {@code nowTick}. */
    public static boolean oathReady(BrikAttachments.BrikData data, long nowTick) {
        // A negative oathUsedAt means the oath was never used. If it was used at tick 1000, it is
        // ready again from tick 25000.
        return data.oathUsedAt() < 0 || nowTick - data.oathUsedAt() >= OATH_RECHARGE_TICKS;
    }

    /** Game tick of the last Thunderfall, or -1 if there was none. */
    public static long lastThunderfall(ServerPlayer player) {
        return cooldowns(player).lastThunderfall;
    }

    /**
     * Draws 32 dust particles evenly around a horizontal circle, 11.25 degrees apart.
     */
    private static void ring(ServerLevel level, Vec3 centre, double radius, DustParticleOptions dust) {
        for (int i = 0; i < 32; i++) {
            double angle = i * Math.PI * 2 / 32;
            level.sendParticles(dust,
                centre.x + Math.cos(angle) * radius, centre.y,
                centre.z + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Drops the player's cooldowns. If the player is ticked again, a fresh entry is created with
     * every ability ready.
     */
    public static void forget(ServerPlayer player) {
        COOLDOWNS.remove(player.getUUID());
    }
}
