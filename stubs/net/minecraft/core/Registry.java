// Stand-in for Minecraft: a registry, ids to values and back.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new LinkedHashMap<>();
    private final Identifier fallback;

    /** fallback: the id whose value an unknown id gets (minecraft:air), or null. */
    public Registry(Identifier fallback) {
        this.fallback = fallback;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.identifier(), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    public Identifier getKey(T value) { return ids.get(value); }

    /** The value, or the registry's fallback (air for items and blocks, else null) for an unknown id. */
    public T getValue(Identifier id) { return byId.containsKey(id) ? byId.get(id) : fallback == null ? null : byId.get(fallback); }

    public boolean containsKey(Identifier id) { return byId.containsKey(id); }

    public Set<Identifier> keySet() { return byId.keySet(); }
}
