// Stand-in for Minecraft: what a living entity's renderer draws from, copied from the entity each frame.
package net.minecraft.client.renderer.entity.state;

import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class LivingEntityRenderState implements GeoRenderState {
    public double x, y, z;
    public float yRot;
    /** The text drawn over the entity's head, if any. */
    public @Nullable Component nameTag;
}
