// Stand-in for Minecraft: named GUI/world draw pipelines (only their names matter to the stand-in).
package net.minecraft.client.renderer;

public final class RenderPipelines {
    public static final String GUI_TEXTURED = "gui_textured";

    private RenderPipelines() {
    }
}
