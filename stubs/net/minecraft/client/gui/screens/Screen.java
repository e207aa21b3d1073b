// Stand-in for Minecraft: a GUI screen holding widgets; the focused widget gets typed text and keys.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private @Nullable AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() { return title; }

    /** Host: opens the screen at the given GUI size. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        focused = null;
        init();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        init(minecraft, width, height);
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void setInitialFocus(AbstractWidget widget) {
        focused = widget;
    }

    public boolean keyPressed(KeyEvent event) {
        if (event.isEscape() && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // Keys other than Escape go only to the focused widget, while Minecraft's screen also
        // moves focus with Tab and the arrow keys.
        return focused != null && focused.keyPressed(event);
    }

    public boolean shouldCloseOnEsc() { return true; }

    public boolean isPauseScreen() { return true; }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public void removed() {
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : widgets) {
            if (w.visible) w.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Host: text typed into the focused widget. */
    public boolean typeText(String text) {
        return focused != null && focused.charTyped(text);
    }

    /** Host: clicks the visible, active button with this label (case ignored). */
    public boolean clickButton(String label) {
        for (AbstractWidget w : List.copyOf(widgets)) {
            if (w instanceof Button b && b.visible && b.active && b.getMessage().getString().equalsIgnoreCase(label)) {
                b.onPress();
                return true;
            }
        }
        return false;
    }
}
