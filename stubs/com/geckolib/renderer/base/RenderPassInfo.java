// Stand-in for GeckoLib: one render pass of a model: its render state and the scale applied.
package com.geckolib.renderer.base;

public class RenderPassInfo<R extends GeoRenderState> {
    private final R renderState;
    /** Host: the scale the renderer applied. */
    public float widthScale = 1, heightScale = 1;

    public RenderPassInfo(R renderState) {
        this.renderState = renderState;
    }

    public R renderState() {
        return renderState;
    }
}
