// Stand-in for Minecraft: draws one kind of entity; the stand-in describes the drawing in lines.
package net.minecraft.client.renderer.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;

public abstract class EntityRenderer<T extends Entity, S> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    protected int getBlockLightLevel(T entity, BlockPos pos) {
        return entity.level().getBrightness(LightLayer.BLOCK, pos);
    }

    protected int getSkyLightLevel(T entity, BlockPos pos) {
        return entity.level().getBrightness(LightLayer.SKY, pos);
    }

    public void extractRenderState(T entity, S state, float partialTick) {
    }

    /** Host: what would be drawn for this entity, one line each. */
    public abstract List<String> describe(T entity);
}
