// Stand-in for Minecraft: makes the common damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource source(ResourceKey<DamageType> type, Entity direct, Entity causing) {
        return new DamageSource(type, direct, causing);
    }

    public DamageSource generic() { return source(DamageTypes.GENERIC, null, null); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL, null, null); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob, mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player, player); }
    public DamageSource thrown(Entity projectile, Entity thrower) { return source(DamageTypes.THROWN, projectile, thrower); }
    public DamageSource arrow(Entity arrow, Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
    /**
     * Always uses the explosion type here; Minecraft switches to the player_explosion type when
     * both entities are given.
     */
    public DamageSource explosion(Entity direct, Entity causing) { return source(DamageTypes.EXPLOSION, direct, causing); }
    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT, null, null); }
    public DamageSource sonicBoom(Entity warden) { return source(DamageTypes.SONIC_BOOM, warden, warden); }
    public DamageSource wither() { return source(DamageTypes.WITHER, null, null); }
    public DamageSource witherSkull(Entity skull, Entity wither) { return source(DamageTypes.WITHER_SKULL, skull, wither); }
}
