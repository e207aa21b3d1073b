// Stand-in for GeckoLib: a named sequence of animation stages.
package com.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    /**
     * Stages are kept as plain names with " (loop)" or " (hold)" added, where GeckoLib keeps stage
     * objects with a loop type.
     */
    private final List<String> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animation) {
        return then(animation);
    }

    public RawAnimation thenLoop(String animation) {
        return then(animation + " (loop)");
    }

    public RawAnimation thenPlayAndHold(String animation) {
        return then(animation + " (hold)");
    }

    private RawAnimation then(String stage) {
        stages.add(stage);
        return this;
    }

    @Override
    public String toString() {
        return String.join(" then ", stages);
    }
}
