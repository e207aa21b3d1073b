// Stand-in for GeckoLib: a render state that GeckoLib models read from.
package com.geckolib.renderer.base;

public interface GeoRenderState {
}
