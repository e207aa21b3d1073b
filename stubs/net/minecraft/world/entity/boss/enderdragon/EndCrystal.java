// Stand-in for Minecraft: an end crystal. Any damage but an explosion's breaks it, and it explodes.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EndCrystal extends Entity {
    private boolean showBottom = true;

    public EndCrystal(EntityType<? extends EndCrystal> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public boolean showsBottom() { return showBottom; }
    public void setShowBottom(boolean showBottom) { this.showBottom = showBottom; }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Unlike the real crystal, dragon damage still counts and no dragon fight hears of the
        // loss.
        if (isInvulnerableTo(level, source) || isRemoved()) return false;
        discard();
        if (!source.is(DamageTypeTags.IS_EXPLOSION)) level.explode(this, source.getEntity(), getX(), getY(), getZ(), 6.0F);
        return true;
    }
}
