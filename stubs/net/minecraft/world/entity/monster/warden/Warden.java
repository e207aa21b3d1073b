// Stand-in for Minecraft: the Warden. Players within 16 blocks anger it (35 a second); being hit angers it at the
// attacker (100). Its attack target (a brain memory) is the angriest entity at 80 or more. It strikes in reach
// and sends a sonic boom (10 damage) at a target out of reach but within 15 blocks.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    private final AngerManagement angerManagement = new AngerManagement();
    private int boomCooldown;

    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
    }

    public AngerManagement getAngerManagement() { return angerManagement; }

    public void increaseAngerAt(Entity entity, int amount, boolean playListeningSound) {
        angerManagement.increaseAnger(entity, amount);
    }

    /** Forgets the entity; if it was the target, the target is dropped. */
    public void clearAnger(Entity entity) {
        angerManagement.clearAnger(entity);
        if (getTarget() == entity) setTarget(null);
    }

    @Override
    public LivingEntity getTarget() { return getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null); }

    @Override
    public void setTarget(LivingEntity target) { getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, target); }

    @Override
    protected void updateTarget() {
        if (tickCount % 20 == 0) {
            for (ServerPlayer p : ((ServerLevel) level()).players()) {
                if (canTarget(p) && distanceTo(p) <= 16) increaseAngerAt(p, 35, true);
            }
        }
        angerManagement.tick();
        LivingEntity target = getTarget();
        if (target != null && (!canTarget(target) || angerManagement.getActiveAnger(target) < AngerManagement.ANGRY)) {
            setTarget(null);
        }
        if (getTarget() == null) {
            angerManagement.getActiveEntity().filter(e -> angerManagement.getActiveAnger(e) >= AngerManagement.ANGRY
                    && canTarget(e)).ifPresent(this::setTarget);
        }
    }

    @Override
    protected void fightTarget(ServerLevel level, LivingEntity target) {
        if (boomCooldown > 0) boomCooldown--;
        double distance = distanceTo(target);
        if (distance > reach(target) && distance <= 15 && boomCooldown == 0) {
            boomCooldown = 60;
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 3.0F, 1.0F);
            target.hurtServer(level, damageSources().sonicBoom(this), 10);
        }
        super.fightTarget(level, target);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && source.getEntity() instanceof LivingEntity attacker) increaseAngerAt(attacker, 100, false);
        return hurt;
    }
}
