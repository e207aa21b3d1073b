/*
 * Registers Brik's entity type as brik:brik when the class is first loaded, building it as a
 * small, fire-immune entity in the MISC category. register() then gives that type its default
 * attributes. Because it reads BRIK, the call from the mod initializer is also what loads the
 * class and runs the registration.
 */
package com.elriro.brik;

import com.elriro.brik.entity.BrikEntity;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class BrikEntities {
    private static final ResourceKey<EntityType<?>> BRIK_KEY = ResourceKey.create(
            Registries.ENTITY_TYPE, Brik.id("brik"));

    /**
     * Brik's hitbox is 0.5 by 0.5, and clients track him within a range of 10.
     */
    public static final EntityType<BrikEntity> BRIK = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            BRIK_KEY,
            EntityType.Builder.of(BrikEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build(BRIK_KEY));

    private BrikEntities() {
    }

    public static void register() {
        FabricDefaultAttributeRegistry.register(BRIK, BrikEntity.createAttributes());
    }
}
