// Stand-in for GeckoLib: an extra pass drawn over a GeckoLib model.
package com.geckolib.renderer.layer;

import net.minecraft.resources.Identifier;

public abstract class GeoRenderLayer {
    /** Host: what this layer draws over the given texture. */
    public abstract String describe(Identifier texture);
}
