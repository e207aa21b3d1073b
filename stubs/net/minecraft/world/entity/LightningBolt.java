// Stand-in for Minecraft: a lightning bolt. On its first tick it thunders and, unless visual only, hits what is
// within 3 blocks for 5 damage (a creeper it hits becomes powered); it is gone two ticks later.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class LightningBolt extends Entity {
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;
        if (tickCount == 1) {
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 10000.0F, 0.8F);
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.WEATHER, 2.0F, 0.5F);
            if (!visualOnly) {
                AABB area = new AABB(getX() - 3, getY() - 3, getZ() - 3, getX() + 3, getY() + 6, getZ() + 3);
                for (Entity e : level.getEntitiesOfClass(Entity.class, area, e -> e != this && e.isAlive())) {
                    e.hurtServer(level, damageSources().lightningBolt(), 5.0F);
                    if (e instanceof Creeper creeper) creeper.setPowered(true);
                }
            }
        }
        if (tickCount >= 3) discard();
    }
}
