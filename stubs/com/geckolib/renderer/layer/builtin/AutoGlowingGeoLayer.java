// Stand-in for GeckoLib: draws the texture's "_glowmask" twin at full brightness.
package com.geckolib.renderer.layer.builtin;

import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.layer.GeoRenderLayer;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public class AutoGlowingGeoLayer extends GeoRenderLayer {
    /**
     * Ignores the renderer and draws nothing; describe only names the glowmask texture.
     */
    public AutoGlowingGeoLayer(GeoEntityRenderer<?, ?> renderer) {
    }

    @Override
    public String describe(Identifier texture) {
        Identifier mask = Identifier.fromNamespaceAndPath(texture.getNamespace(),
                texture.getPath().replaceFirst("\\.png$", "_glowmask.png"));
        return "glow layer " + mask + (Minecraft.asset(mask, "", "") == null ? " (missing: nothing glows)" : "");
    }
}
