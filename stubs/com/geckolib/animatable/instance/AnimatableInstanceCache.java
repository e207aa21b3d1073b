// Stand-in for GeckoLib: one animatable's controllers and the animations triggered on it.
package com.geckolib.animatable.instance;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public class AnimatableInstanceCache {
    private final GeoEntity owner;
    private @Nullable AnimatableManager manager;
    /** Host: animations triggered on the client since the last print, as controller/animation. */
    public final List<String> triggered = new ArrayList<>();

    public AnimatableInstanceCache(GeoEntity owner) {
        this.owner = owner;
    }

    /** The controllers, registered by the owner on first use. */
    public AnimatableManager getManager() {
        if (manager == null) {
            manager = new AnimatableManager();
            owner.registerControllers(new AnimatableManager.ControllerRegistrar(manager));
        }
        return manager;
    }

    public void triggerAnim(@Nullable String controllerName, String animName) {
        Entity entity = (Entity) owner;
        if (entity.level().isClientSide()) {
            start(controllerName, animName);
            return;
        }
        // Server side: the trigger travels to the client's copy, after the client has synced its entities.
        Minecraft client = Minecraft.getInstance();
        int id = entity.getId();
        if (client != null) client.afterSync(() -> {
            if (client.level != null && client.level.getEntity(id) instanceof GeoEntity copy) {
                copy.getAnimatableInstanceCache().start(controllerName, animName);
            }
        });
    }

    private void start(@Nullable String controllerName, String animName) {
        for (AnimationController<?> c : getManager().controllers.values()) {
            if ((controllerName == null || c.getName().equals(controllerName))
                    && c.trigger(animName, ((Entity) owner).tickCount)) {
                triggered.add(c.getName() + "/" + animName);
                return;
            }
        }
    }
}
