// Stand-in for Minecraft: how angry a Warden is at each entity (0 to 150; 80 and up is angry). Anger fades 1 a tick.
package net.minecraft.world.entity.monster.warden;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

public class AngerManagement {
    public static final int ANGRY = 80;
    public static final int MAX_ANGER = 150;
    private final Map<Entity, Integer> anger = new LinkedHashMap<>();

    public int getActiveAnger(@Nullable Entity entity) { return entity == null ? 0 : anger.getOrDefault(entity, 0); }

    public int increaseAnger(Entity entity, int amount) {
        int value = Math.min(MAX_ANGER, getActiveAnger(entity) + amount);
        anger.put(entity, value);
        return value;
    }

    public void clearAnger(Entity entity) { anger.remove(entity); }

    /** The living entity it is angriest at, if any. */
    public Optional<LivingEntity> getActiveEntity() {
        LivingEntity best = null;
        for (Map.Entry<Entity, Integer> e : anger.entrySet()) {
            if (e.getKey() instanceof LivingEntity l && (best == null || e.getValue() > anger.get(best))) best = l;
        }
        return Optional.ofNullable(best);
    }

    public void tick() {
        anger.replaceAll((e, v) -> v - 1);
        anger.entrySet().removeIf(e -> e.getValue() <= 0 || !e.getKey().isAlive());
    }
}
