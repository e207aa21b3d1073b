// Stand-in for Minecraft: a key press handed to a screen (GLFW key codes).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public static final int ENTER = 257, ESCAPE = 256, BACKSPACE = 259;

    public boolean isConfirmation() {
        return key == ENTER || key == 335;
    }

    public boolean isEscape() {
        return key == ESCAPE;
    }
}
