// Stand-in for Minecraft: one part of the ender dragon's body (not in the level's entity list).
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Pose;

public class EnderDragonPart extends Entity {
    public final EnderDragon parentMob;
    public final String name;
    private final EntityDimensions size;

    public EnderDragonPart(EnderDragon parent, String name, float width, float height) {
        super(EntityTypes.ENDER_DRAGON, parent.level());
        this.parentMob = parent;
        this.name = name;
        this.size = EntityDimensions.scalable(width, height);
        refreshDimensions();
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) { return size != null ? size : super.getDefaultDimensions(pose); }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return !isInvulnerableTo(level, source) && parentMob.hurt(level, this, source, amount);
    }

    @Override
    public boolean isAlive() { return parentMob.isAlive(); }

    @Override
    public boolean shouldBeSaved() { return false; }
}
