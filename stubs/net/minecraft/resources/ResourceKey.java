// Stand-in for Minecraft: the key of an entry in a registry. Keys are interned, so == compares them.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;

/**
 * As a record this stub has a public constructor, so keys made with new skip interning and ==
 * misses them.
 */
public record ResourceKey<T>(Identifier registry, Identifier identifier) {
    private static final Map<String, ResourceKey<?>> KEYS = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(Identifier registry, Identifier id) {
        return (ResourceKey<T>) KEYS.computeIfAbsent(registry + " " + id, k -> new ResourceKey<>(registry, id));
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return intern(registry.identifier(), id);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return intern(Identifier.withDefaultNamespace("root"), id);
    }

    @Override
    public String toString() { return "ResourceKey[" + registry + " / " + identifier + "]"; }
}
