// Stand-in for Minecraft: how a debug shape (gizmo) is drawn.
package net.minecraft.gizmos;

public record GizmoStyle(int strokeColor, float strokeWidth) {
    public static GizmoStyle stroke(int argb, float width) {
        return new GizmoStyle(argb, width);
    }

    @Override
    public String toString() {
        return String.format("stroke #%08X width %.1f", strokeColor, strokeWidth);
    }
}
