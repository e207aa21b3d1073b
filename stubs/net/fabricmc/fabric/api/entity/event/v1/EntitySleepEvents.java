// Stand-in for Fabric API: sleeping.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;

public final class EntitySleepEvents {
    private EntitySleepEvents() {
    }

    /** Told when an entity wakes up. */
    public static final Event<StopSleeping> STOP_SLEEPING = new Event<>();

    @FunctionalInterface
    public interface StopSleeping {
        void onStopSleeping(LivingEntity entity, BlockPos sleepingPos);
    }
}
