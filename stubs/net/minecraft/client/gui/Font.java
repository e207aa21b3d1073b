// Stand-in for Minecraft: the GUI font, with a plain width table (most glyphs 5 px plus 1 px spacing).
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        int w = 0;
        for (char c : text.toCharArray()) w += width(c);
        return w;
    }

    private static int width(char c) {
        if (c == ' ' || "It[]".indexOf(c) >= 0) return 4;
        if ("i.,:;!|'".indexOf(c) >= 0) return 2;
        if ("l`".indexOf(c) >= 0) return 3;
        return 6;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            w += width(text.charAt(i));
            if (w > maxWidth) return text.substring(0, i);
        }
        return text;
    }
}
