// Stand-in for GeckoLib: an entity animated by GeckoLib controllers.
package com.geckolib.animatable;

import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;

import org.jspecify.annotations.Nullable;

public interface GeoEntity {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** On the server this is sent to the client's copy of the entity; on the client it starts at once. */
    default void triggerAnim(@Nullable String controllerName, String animName) {
        getAnimatableInstanceCache().triggerAnim(controllerName, animName);
    }
}
