// Stand-in for Fabric API: level rendering events.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    public static final Event<BeforeGizmos> BEFORE_GIZMOS = new Event<>();

    private LevelRenderEvents() {
    }

    public interface BeforeGizmos {
        void beforeGizmos(Context context);
    }

    /** What the frame is drawing; the stand-in passes nothing in it. */
    public static final class Context {
    }
}
