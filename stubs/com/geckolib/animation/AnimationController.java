// Stand-in for GeckoLib: a named animation channel: a handler picks the playing animation each frame;
// triggerable animations can be started by name.
package com.geckolib.animation;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animation.object.PlayState;

import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public class AnimationController<T extends GeoEntity> {
    private final String name;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerable = new HashMap<>();
    private @Nullable String triggered;
    private int triggeredAt;

    public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.name = name;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerable.put(name, animation);
        return this;
    }

    /** Host: starts a triggerable animation; false if this controller has none by that name. */
    public boolean trigger(String animation, int tick) {
        if (!triggerable.containsKey(animation)) return false;
        triggered = animation;
        triggeredAt = tick;
        return true;
    }

    /** Host: what this controller shows now for the animatable. */
    public String describe(T animatable, int tick) {
        AnimationTest<T> test = new AnimationTest<>(animatable);
        PlayState state = handler.handle(test);
        String s = state == PlayState.CONTINUE && test.animation != null ? test.animation.toString() : "-";
        if (triggered != null) {
            s += ", last triggered " + triggered + " (" + triggerable.get(triggered) + ") " + (tick - triggeredAt) + " ticks ago";
        }
        return name + ": " + s;
    }

    public interface AnimationStateHandler<A extends GeoEntity> {
        PlayState handle(AnimationTest<A> test);
    }

    public static final class AnimationTest<A extends GeoEntity> {
        private final A animatable;
        private @Nullable RawAnimation animation;

        AnimationTest(A animatable) {
            this.animatable = animatable;
        }

        public A animatable() {
            return animatable;
        }

        public PlayState setAndContinue(RawAnimation animation) {
            this.animation = animation;
            return PlayState.CONTINUE;
        }
    }
}
