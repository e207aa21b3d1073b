package com.elriro.brik.companion;

import com.elriro.brik.entity.BrikEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Brik's Hurled Axe: finding boss targets and End Crystals near the owner, and throwing the axe at a target
 * with a particle trail and sounds.
 */
public final class HurledAxe {
    public static final double RANGE = 32.0;
    public static final int COOLDOWN_TICKS = 50;
    public static final float DAMAGE_SHARE = 0.8F;

    /** Search radius around the owner for a boss to throw at. */
    public static final double BOSS_RANGE = 48.0;

    /** Horizontal search radius around the owner for End Crystals. */
    private static final double CRYSTAL_SEARCH = 96.0;
    public static final double CRYSTAL_STANDOFF = 16.0;

    private HurledAxe() {}

    /** The bosses the axe can be thrown at: the Ender Dragon and the Wither. */
    public static boolean isBoss(Entity entity) {
        return entity instanceof EnderDragon || entity instanceof WitherBoss;
    }

    /** The nearest living boss around the owner, skipping a dragon that is already dying. */
    public static @Nullable Mob findBoss(ServerPlayer owner) {
        List<Mob> bosses = owner.level().getEntitiesOfClass(Mob.class,
                owner.getBoundingBox().inflate(BOSS_RANGE),
                boss -> isBoss(boss) && boss.isAlive()
                        && (!(boss instanceof EnderDragon dragon) || dragon.dragonDeathTime <= 0));
        // Nearest by squared distance; null when no boss is in range.
        return bosses.stream().min(Comparator.comparingDouble(boss -> boss.distanceToSqr(owner))).orElse(null);
    }

    /** End Crystals with a base near the owner, nearest first; empty outside the End. */
    public static List<EndCrystal> crystals(ServerPlayer owner) {
        if (owner.level().dimension() != Level.END) {
            return List.of();
        }
        // 96 blocks out horizontally but 256 up and down, so crystals high on pillars are still
        // found.
        AABB area = owner.getBoundingBox().inflate(CRYSTAL_SEARCH, 256, CRYSTAL_SEARCH);
        return owner.level().getEntitiesOfClass(EndCrystal.class, area,
                crystal -> crystal.isAlive() && crystal.showsBottom()).stream()
                .sorted(Comparator.comparingDouble(crystal -> crystal.distanceToSqr(owner))).toList();
    }

    /**
     * What Brik's hits against this target count as: the dragon and crystals take thrown damage with the owner
     * as the cause; anything else takes a mob attack from Brik.
     */
    public static DamageSource source(BrikEntity brik, ServerPlayer owner, Entity target) {
        if (target instanceof EnderDragon || target instanceof EndCrystal) {
            // The owner is passed as the cause, so the damage counts as the owner's.
            return brik.damageSources().thrown(brik, owner);
        }
        return brik.damageSources().mobAttack(brik);
    }

    /** Deals the damage: the dragon is hit through its head part, other entities directly. */
    public static boolean strike(ServerLevel level, Entity target, DamageSource source, float damage) {
        if (target instanceof EnderDragon dragon) {
            // Hitting through the head part avoids the reduced damage the dragon's other parts
            // take.
            return dragon.hurt(level, dragon.head, source, damage);
        }
        return target.hurtServer(level, source, damage);
    }

    /**
     * The throw itself: a soul-fire trail from Brik to the target's middle (the dragon's head), the throw
     * sound, then the hit. Returns whether it connected.
     */
    public static boolean throwAt(BrikEntity brik, ServerPlayer owner, Entity target, float damage) {
        ServerLevel level = (ServerLevel) brik.level();
        Entity aimTarget = target instanceof EnderDragon dragon ? dragon.head : target;
        // The trail starts at 70% of Brik's height and ends at the middle of the aim target.
        Vec3 from = brik.position().add(0, brik.getBbHeight() * 0.7, 0);
        Vec3 to = aimTarget.position().add(0, aimTarget.getBbHeight() * 0.5, 0);
        Vec3 path = to.subtract(from);
        // Two steps per block, at least one: a 10-block throw gives 20 steps and 21 particles,
        // since both ends are included.
        int steps = Math.max(1, (int) (path.length() * 2));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.add(path.scale((double) i / steps));
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, point.x, point.y, point.z,
                    1, 0.02, 0.02, 0.02, 0.0);
        }
        level.playSound(null, brik.getX(), brik.getY(), brik.getZ(),
                SoundEvents.TRIDENT_THROW.value(), SoundSource.NEUTRAL, 1.0F, 0.7F);
        boolean landed = strike(level, target, source(brik, owner, target), damage);
        if (landed) {
            level.sendParticles(ParticleTypes.CRIT, to.x, to.y, to.z, 14, 0.3, 0.3, 0.3, 0.3);
            level.playSound(null, to.x, to.y, to.z,
                    SoundEvents.TRIDENT_HIT, SoundSource.NEUTRAL, 1.0F, 0.8F);
            // Credit the hit to the owner, except on the dragon.
            if (target instanceof LivingEntity living && !(target instanceof EnderDragon)) {
                // For the next 100 ticks a death of this target counts as a player kill.
                living.setLastHurtByPlayer(owner, 100);
            }
        }
        return landed;
    }
}
