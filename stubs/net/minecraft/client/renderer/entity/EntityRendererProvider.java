// Stand-in for Minecraft: makes an entity type's renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What a renderer is made with; the stand-in has no shared render resources. */
    final class Context {
    }
}
