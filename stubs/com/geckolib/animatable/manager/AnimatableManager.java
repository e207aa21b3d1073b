// Stand-in for GeckoLib: an animatable's controllers, by name, in registration order.
package com.geckolib.animatable.manager;

import com.geckolib.animation.AnimationController;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnimatableManager {
    public final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    public static final class ControllerRegistrar {
        private final AnimatableManager manager;

        public ControllerRegistrar(AnimatableManager manager) {
            this.manager = manager;
        }

        public ControllerRegistrar add(AnimationController<?> controller) {
            manager.controllers.put(controller.getName(), controller);
            return this;
        }
    }
}
