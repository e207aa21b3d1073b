// Stand-in for Minecraft: a one-line text box; typed text is inserted at the end, Backspace deletes.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private @Nullable Component hint;
    private boolean bordered = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public void setHint(Component hint) { this.hint = hint; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public String getValue() { return value; }

    @Override
    public boolean charTyped(String text) {
        // Every typed character is appended and then cut to maxLength, unlike Minecraft's box,
        // which inserts at the cursor and drops characters it does not allow.
        value = (value + text).substring(0, Math.min(maxLength, value.length() + text.length()));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only Backspace is handled here, while Minecraft's box also acts on Delete, the arrow
        // keys, Home and End.
        if (event.key() != KeyEvent.BACKSPACE) return false;
        if (!value.isEmpty()) value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        String shown = value.isEmpty() && hint != null ? "hint \"" + hint.getString() + "\"" : "\"" + value + "\"";
        graphics.widget(this, "editbox " + shown + (bordered ? " bordered" : ""));
    }
}
