// Stand-in for Minecraft: a creeper. Near its target (3 blocks, in sight) a resting fuse starts; 30 ticks of
// swelling and it explodes (twice as big when powered). Farther than 7 blocks or out of sight, the fuse runs back;
// a fuse set to run back runs back to rest before it can start again.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private static final int MAX_SWELL = 30;
    private int swell, oldSwell;
    private int swellDir = -1;
    private boolean ignited, powered;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public int getSwellDir() { return swellDir; }
    public void setSwellDir(int dir) { this.swellDir = dir; }
    public float getSwelling(float partialTick) { return Mth.lerp(partialTick, (float) oldSwell, (float) swell) / (MAX_SWELL - 2); }
    public boolean isIgnited() { return ignited; }
    public void ignite() { ignited = true; }
    public boolean isPowered() { return powered; }
    public void setPowered(boolean powered) { this.powered = powered; }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        LivingEntity target = getTarget();
        boolean seen = target != null && hasLineOfSight(target);
        if (ignited || seen && swell == 0 && distanceToSqr(target) < 9) swellDir = 1;
        else if (!seen || distanceToSqr(target) > 49) swellDir = -1;
        oldSwell = swell;
        if (swellDir > 0 && swell == 0) {
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.CREEPER_PRIMED, SoundSource.HOSTILE, 1.0F, 0.5F);
        }
        swell = Math.max(0, swell + swellDir);
        if (swell >= MAX_SWELL) {
            discard();
            ((ServerLevel) level()).explode(this, this, getX(), getY(), getZ(), powered ? 6.0F : 3.0F);
        }
    }

    @Override
    protected void fightTarget(ServerLevel level, LivingEntity target) {
        if (swell > 0) getNavigation().stop();
        else getNavigation().moveTo(target, 1.0);
    }
}
