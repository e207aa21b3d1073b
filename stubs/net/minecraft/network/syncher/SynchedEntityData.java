// Stand-in for Minecraft: an entity's synced fields. The client mirror copies them with assignValues.
package net.minecraft.network.syncher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Entity entity;
    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(Entity entity, Map<EntityDataAccessor<?>, Object> values) {
        this.entity = entity;
        this.values = values;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        // The owner class is ignored and ids come from one global counter, unlike Minecraft, which
        // numbers ids per entity class hierarchy and throws past 254.
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Unknown data id " + key.id());
        return (T) values.get(key);
    }

    /** Stores the value; a change is reported to the entity's onSyncedDataUpdated. */
    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Unknown data id " + key.id());
        // Nothing is marked dirty here, unlike Minecraft, where set also flags the item for the
        // next sync.
        if (!Objects.equals(values.put(key, value), value)) entity.onSyncedDataUpdated(key);
    }

    /** Host: copies every value that differs from {@code from}, reporting each change. */
    public void assignValues(SynchedEntityData from) {
        for (Map.Entry<EntityDataAccessor<?>, Object> e : from.values.entrySet()) {
            if (values.containsKey(e.getKey()) && !Objects.equals(values.put(e.getKey(), e.getValue()), e.getValue())) {
                entity.onSyncedDataUpdated(e.getKey());
            }
        }
    }

    public static class Builder {
        private final Entity entity;
        private final Map<EntityDataAccessor<?>, Object> values = new LinkedHashMap<>();

        public Builder(Entity entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            values.put(key, value);
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(entity, values); }
    }
}
