// Stand-in for Minecraft: how a model is drawn: a named render type over a texture.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
    @Override
    public String toString() {
        return name + "(" + texture + ")";
    }
}
