// Stand-in for Minecraft: the GUI draw target; it records what is drawn, one line per call.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final int width, height;
    private final Pose pose = new Pose();
    /** Host: what was drawn, in order. */
    public final List<String> record = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public Pose pose() { return pose; }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        // The corners are not reordered, so x2 below x1 records a negative width here, while
        // Minecraft swaps them and fills the same area.
        add("fill", x1, y1, "" + (x2 - x1) + "x" + (y2 - y1) + " " + hex(color));
    }

    public void outline(int x, int y, int width, int height, int color) {
        add("outline", x, y, width + "x" + height + " " + hex(color));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        add("text \"" + text + "\"", x, y, hex(color) + (shadow ? " shadow" : ""));
    }

    public void blit(String pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight, int color) {
        add("icon " + texture + (Minecraft.asset(texture, "", "") != null ? "" : " (missing)"), x, y, "uv " + num(u) + "," + num(v)
                + " " + width + "x" + height + " of " + textureWidth + "x" + textureHeight + " tint " + hex(color));
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) add("item " + stack.getHoverName().getString(), x, y, "");
    }

    /** Host: a widget's line. */
    public void widget(AbstractWidget w, String what) {
        add(what, w.getX(), w.getY(), w.getWidth() + "x" + w.getHeight());
    }

    private void add(String what, float x, float y, String rest) {
        // Only the transformed top-left corner, the x-axis scale and the rotation are recorded, so
        // after scale(2, 3) the line says "scale 2" and the y scale of 3 is lost.
        float[] p = pose.apply(x, y);
        String s = what + " at " + num(p[0]) + "," + num(p[1]) + (rest.isEmpty() ? "" : " " + rest);
        float scale = (float) Math.hypot(pose.m[0], pose.m[1]);
        if (Math.abs(scale - 1) > 1e-3) s += " scale " + num(scale);
        float rot = (float) Math.toDegrees(Math.atan2(pose.m[1], pose.m[0]));
        if (Math.abs(rot) > 0.05) s += " rot " + num(rot);
        record.add(s);
    }

    static String hex(int color) { return String.format("#%08X", color); }

    static String num(float f) {
        return f == Math.round(f) ? String.valueOf(Math.round(f)) : String.format("%.1f", f);
    }

    /** A 2D affine transform stack: m = {a, b, c, d, tx, ty}; a point maps to (a*x + c*y + tx, b*x + d*y + ty). */
    public static final class Pose {
        float[] m = {1, 0, 0, 1, 0, 0};
        private final Deque<float[]> stack = new ArrayDeque<>();

        public Pose pushMatrix() { stack.push(m.clone()); return this; }
        public Pose popMatrix() { m = stack.pop(); return this; }

        public Pose translate(float x, float y) {
            m[4] += m[0] * x + m[2] * y;
            m[5] += m[1] * x + m[3] * y;
            return this;
        }

        public Pose scale(float x, float y) {
            m[0] *= x; m[1] *= x; m[2] *= y; m[3] *= y;
            return this;
        }

        public Pose rotate(float radians) {
            float c = (float) Math.cos(radians), s = (float) Math.sin(radians);
            float[] o = m.clone();
            m[0] = o[0] * c + o[2] * s; m[1] = o[1] * c + o[3] * s;
            m[2] = -o[0] * s + o[2] * c; m[3] = -o[1] * s + o[3] * c;
            return this;
        }

        float[] apply(float x, float y) {
            return new float[]{m[0] * x + m[2] * y + m[4], m[1] * x + m[3] * y + m[5]};
        }
    }
}
