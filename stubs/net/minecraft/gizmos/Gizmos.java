// Stand-in for Minecraft: debug shapes added during a frame; the host collects them for printing.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public final class Gizmos {
    /** Host: the shapes added this frame. */
    public static final List<Gizmo> FRAME = new ArrayList<>();

    private Gizmos() {
    }

    public static Gizmo cuboid(BlockPos pos, float inflate, GizmoStyle style) {
        Gizmo g = new Gizmo("cuboid at block " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()
                + " inflated " + inflate + " " + style);
        FRAME.add(g);
        return g;
    }

    public static final class Gizmo {
        private final String shape;
        private boolean alwaysOnTop;

        Gizmo(String shape) {
            this.shape = shape;
        }

        public Gizmo setAlwaysOnTop() {
            alwaysOnTop = true;
            return this;
        }

        @Override
        public String toString() {
            return shape + (alwaysOnTop ? ", always on top" : "");
        }
    }
}
