// Stand-in for Fabric API: damage and death of living entities on the server.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    private ServerLivingEntityEvents() {
    }

    /** Asked before damage lands; false cancels it. */
    public static final Event<AllowDamage> ALLOW_DAMAGE = new Event<>();
    /** Asked when health reaches zero; false cancels the death. */
    public static final Event<AllowDeath> ALLOW_DEATH = new Event<>();
    /** Told after an entity died. */
    public static final Event<AfterDeath> AFTER_DEATH = new Event<>();

    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(LivingEntity entity, DamageSource source, float amount);
    }

    @FunctionalInterface
    public interface AllowDeath {
        boolean allowDeath(LivingEntity entity, DamageSource damageSource, float damageAmount);
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(LivingEntity entity, DamageSource damageSource);
    }
}
