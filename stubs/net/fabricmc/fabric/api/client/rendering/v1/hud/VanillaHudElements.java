// Stand-in for Fabric API: ids of the game's own HUD elements (the stand-in draws none of them).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    public static final Identifier CROSSHAIR = Identifier.parse("minecraft:crosshair");
    public static final Identifier HOTBAR = Identifier.parse("minecraft:hotbar");

    private VanillaHudElements() {
    }
}
