// Stand-in for Minecraft: a hostile mob. Plain rules: it targets the nearest player within its follow range
// (16 blocks), walks (or flies) at its target and strikes within reach; the skeleton family shoots instead.
package net.minecraft.world.entity.monster;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Monster extends PathfinderMob implements Enemy {
    protected int attackCooldown = 20;

    public Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        if (Set.of(EntityTypes.PHANTOM, EntityTypes.GHAST, EntityTypes.BLAZE, EntityTypes.VEX).contains(type)) setNoGravity(true);
    }

    public static AttributeSupplier.Builder createMonsterAttributes() {
        return Mob.createMobAttributes().add(Attributes.ATTACK_DAMAGE);
    }

    protected boolean shoots() {
        return getType() == EntityTypes.SKELETON || getType() == EntityTypes.STRAY || getType() == EntityTypes.BOGGED;
    }

    @Override
    protected void customServerAiStep() {
        // Minecraft mobs choose targets through goals; this stub instead re-checks the target by
        // one fixed rule on every AI step.
        updateTarget();
        LivingEntity target = getTarget();
        if (attackCooldown > 0) attackCooldown--;
        if (target == null) return;
        getLookControl().setLookAt(target, 30, 30);
        fightTarget((ServerLevel) level(), target);
    }

    /** Whether this mob may keep (or take) the entity as its target. */
    protected boolean canTarget(LivingEntity t) {
        return t.isAlive() && t.level() == level() && t.isAttackable() && distanceTo(t) <= 2 * getAttributeValue(Attributes.FOLLOW_RANGE)
                && !(t instanceof Player p && (p.isCreative() || p.isSpectator()));
    }

    /** Drops a target that is gone; with none, takes the nearest player within the follow range. */
    protected void updateTarget() {
        if (getTarget() != null && !canTarget(getTarget())) setTarget(null);
        if (getTarget() != null) return;
        double range = getAttributeValue(Attributes.FOLLOW_RANGE);
        ServerPlayer nearest = null;
        for (ServerPlayer p : ((ServerLevel) level()).players()) {
            if (canTarget(p) && distanceTo(p) <= range && (nearest == null || distanceTo(p) < distanceTo(nearest))) nearest = p;
        }
        if (nearest != null) setTarget(nearest);
    }

    protected double reach(LivingEntity target) { return getBbWidth() + 1.2 + target.getBbWidth() / 2; }

    protected void fightTarget(ServerLevel level, LivingEntity target) {
        double distance = distanceTo(target);
        if (shoots()) {
            if (distance > 12) getNavigation().moveTo(target, 1.0);
            else getNavigation().stop();
            if (attackCooldown == 0 && distance <= 15 && hasLineOfSight(target)) {
                attackCooldown = 40;
                // In Minecraft a skeleton fires an arrow entity that flies and can miss; in this
                // stub the hit lands at once with the arrow damage source.
                target.hurtServer(level, damageSources().arrow(this, this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
            }
            return;
        }
        if (distance > reach(target) * 0.8) getNavigation().moveTo(target, 1.0);
        if (attackCooldown == 0 && distance <= reach(target)) {
            attackCooldown = 20;
            doHurtTarget(level, target);
        }
    }
}
