// Stand-in for Minecraft: the Wither. It flies above its target and every 2 seconds, in sight and within 20
// blocks, hits it with a skull (8 damage and the wither effect).
package net.minecraft.world.entity.boss.wither;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster {
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override
    protected void fightTarget(ServerLevel level, LivingEntity target) {
        moveControl.setWantedPosition(target.getX(), target.getY() + 5, target.getZ(), 1.0);
        if (attackCooldown == 0 && distanceTo(target) <= 20 && hasLineOfSight(target)) {
            attackCooldown = 40;
            if (target.hurtServer(level, damageSources().witherSkull(this, this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE))) {
                target.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 1), this);
            }
        }
    }
}
