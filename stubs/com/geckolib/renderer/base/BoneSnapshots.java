// Stand-in for GeckoLib: the model's bones for one render pass; each can be hidden or moved.
package com.geckolib.renderer.base;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

public class BoneSnapshots {
    /** Host: bones by name, in model order. */
    public final Map<String, BoneSnapshot> bones = new LinkedHashMap<>();

    public Optional<BoneSnapshot> get(String name) {
        return Optional.ofNullable(bones.get(name));
    }

    public static final class BoneSnapshot {
        public final String name;
        public final @Nullable String parent;
        public boolean skipRender, skipChildrenRender;
        /**
         * A bone holds only skip flags and a Y translation, where GeckoLib bone snapshots carry
         * full rotation, position and scale.
         */
        private float translateY;

        public BoneSnapshot(String name, @Nullable String parent) {
            this.name = name;
            this.parent = parent;
        }

        public BoneSnapshot skipRender(boolean skip) {
            skipRender = skip;
            return this;
        }

        public BoneSnapshot skipChildrenRender(boolean skip) {
            skipChildrenRender = skip;
            return this;
        }

        public float getTranslateY() {
            return translateY;
        }

        public BoneSnapshot setTranslateY(float y) {
            translateY = y;
            return this;
        }
    }
}
