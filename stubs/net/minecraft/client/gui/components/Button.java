// Stand-in for Minecraft: a clickable button; the host presses it by its label.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class Button extends AbstractWidget {
    private final OnPress onPress;
    private final @Nullable Tooltip tooltip;

    protected Button(Builder b) {
        super(b.x, b.y, b.width, b.height, b.message);
        this.onPress = b.onPress;
        this.tooltip = b.tooltip;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** Host: a click. */
    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The tooltip is recorded on every draw, while Minecraft shows it only while the button is
        // hovered or focused.
        graphics.widget(this, "button \"" + message.getString() + "\""
                + (active ? "" : " (inactive)")
                + (tooltip == null ? "" : " tooltip \"" + tooltip.message().getString() + "\""));
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;
        private @Nullable Tooltip tooltip;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder tooltip(@Nullable Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Button build() {
            return new Button(this);
        }
    }
}
