// Stand-in for Fabric API: the HUD's elements in drawing order; the game's own are placeholders.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class HudElementRegistry {
    /** Host: elements in drawing order; a null element is one of the game's own. */
    public static final List<Entry> ELEMENTS = new ArrayList<>(List.of(
            new Entry(VanillaHudElements.CROSSHAIR, null), new Entry(VanillaHudElements.HOTBAR, null)));

    private HudElementRegistry() {
    }

    public static void attachElementAfter(Identifier after, Identifier id, HudElement element) {
        int at = ELEMENTS.size();
        for (int i = 0; i < ELEMENTS.size(); i++) {
            if (ELEMENTS.get(i).id().equals(after)) at = i + 1;
        }
        ELEMENTS.add(at, new Entry(id, element));
    }

    public record Entry(Identifier id, @Nullable HudElement element) {
    }
}
