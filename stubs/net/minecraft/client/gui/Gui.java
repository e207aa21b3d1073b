// Stand-in for Minecraft: the in-game GUI: the open screen and the HUD with its chat.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

public class Gui {
    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private @Nullable Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public @Nullable Screen screen() {
        return screen;
    }

    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        // Opens the screen at a fixed GUI size, where Minecraft passes the window's current scaled
        // size.
        if (screen != null) screen.init(minecraft, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
    }

    public static class Hud {
        private final ChatComponent chat = new ChatComponent();

        public ChatComponent getChat() {
            return chat;
        }
    }
}
