// Stand-in for Minecraft: damage type tags.
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    private DamageTypeTags() {
    }

    /**
     * Each tag here is a fixed list of damage type ids, unlike Minecraft, where data packs fill
     * these tags.
     */
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = TagKey.of("bypasses_invulnerability", "out_of_world", "generic_kill");
    public static final TagKey<DamageType> BYPASSES_ARMOR = TagKey.of("bypasses_armor", "out_of_world", "generic_kill",
            "sonic_boom", "wither", "magic", "starve", "fall", "drown", "freeze", "dragon_breath", "lightning_bolt");
    public static final TagKey<DamageType> IS_FALL = TagKey.of("is_fall", "fall", "stalagmite");
    public static final TagKey<DamageType> IS_DROWNING = TagKey.of("is_drowning", "drown");
    public static final TagKey<DamageType> IS_FREEZING = TagKey.of("is_freezing", "freeze");
    public static final TagKey<DamageType> IS_EXPLOSION = TagKey.of("is_explosion", "explosion", "player_explosion", "fireworks");
    public static final TagKey<DamageType> IS_PROJECTILE = TagKey.of("is_projectile", "arrow", "trident", "mob_projectile",
            "fireball", "wither_skull", "thrown");
}
