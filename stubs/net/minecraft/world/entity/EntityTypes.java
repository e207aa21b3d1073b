// Stand-in for Minecraft: the vanilla entity types (summon takes these ids). Zombies, skeletons, spiders and
// the like are all the plain hostile Monster; the skeleton family shoots.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;

public final class EntityTypes {
    private EntityTypes() {
    }

    public static final EntityType<Player> PLAYER = register("player", (t, l) -> null, MobCategory.MISC, 0.6F, 1.8F,
            LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1).add(Attributes.MOVEMENT_SPEED, 0.1));
    public static final EntityType<Monster> ZOMBIE = monster("zombie", 0.6F, 1.95F, 20, 3, 0.23);
    public static final EntityType<Monster> SKELETON = monster("skeleton", 0.6F, 1.99F, 20, 3, 0.25);
    public static final EntityType<Monster> STRAY = monster("stray", 0.6F, 1.99F, 20, 3, 0.25);
    public static final EntityType<Monster> BOGGED = monster("bogged", 0.6F, 1.99F, 16, 3, 0.25);
    public static final EntityType<Monster> SPIDER = monster("spider", 1.4F, 0.9F, 16, 2, 0.3);
    public static final EntityType<Monster> CAVE_SPIDER = monster("cave_spider", 0.7F, 0.5F, 12, 2, 0.3);
    public static final EntityType<Monster> PHANTOM = monster("phantom", 0.9F, 0.5F, 20, 2, 0.5);
    public static final EntityType<Monster> GHAST = monster("ghast", 4.0F, 4.0F, 10, 6, 0.3);
    public static final EntityType<Monster> BLAZE = monster("blaze", 0.6F, 1.8F, 20, 6, 0.23);
    /**
     * Gives the vex 9 attack damage here, while Minecraft's vex has 4.
     */
    public static final EntityType<Monster> VEX = monster("vex", 0.4F, 0.8F, 14, 9, 0.6);
    public static final EntityType<Creeper> CREEPER = register("creeper", Creeper::new, MobCategory.MONSTER, 0.6F, 1.7F,
            Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25));
    public static final EntityType<Warden> WARDEN = register("warden", Warden::new, MobCategory.MONSTER, 0.9F, 2.9F,
            Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 500).add(Attributes.ATTACK_DAMAGE, 30)
                    .add(Attributes.MOVEMENT_SPEED, 0.3).add(Attributes.KNOCKBACK_RESISTANCE, 1));
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", EnderDragon::new, MobCategory.MONSTER,
            16.0F, 8.0F, Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 200).add(Attributes.ATTACK_DAMAGE, 10)
                    .add(Attributes.MOVEMENT_SPEED, 1.5).add(Attributes.FOLLOW_RANGE, 150));
    public static final EntityType<WitherBoss> WITHER = register("wither", WitherBoss::new, MobCategory.MONSTER, 0.9F, 3.5F,
            Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 300).add(Attributes.ARMOR, 4)
                    .add(Attributes.ATTACK_DAMAGE, 8).add(Attributes.MOVEMENT_SPEED, 0.6).add(Attributes.FOLLOW_RANGE, 40));
    public static final EntityType<EndCrystal> END_CRYSTAL = register("end_crystal", EndCrystal::new, MobCategory.MISC, 2.0F, 2.0F, null);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0, 0, null);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F, null);

    private static EntityType<Monster> monster(String id, float w, float h, double health, double damage, double speed) {
        return register(id, Monster::new, MobCategory.MONSTER, w, h, Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, health).add(Attributes.ATTACK_DAMAGE, damage).add(Attributes.MOVEMENT_SPEED, speed));
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityType.EntityFactory<T> factory, MobCategory category,
                                                             float w, float h, AttributeSupplier.Builder attributes) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(id));
        // Never marks a type fire-immune here, unlike Minecraft, where the ghast, blaze, wither
        // and ender dragon types are.
        EntityType<T> type = EntityType.Builder.of(factory, category).sized(w, h).build(key);
        if (attributes != null) type.setDefaultAttributes(attributes.build());
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, type);
    }
}
