// Stand-in for Minecraft: a reference to a registered value.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/**
 * In Minecraft Holder is an interface; here one class serves both direct and keyed holders.
 */
public final class Holder<T> {
    private final T value;
    private final ResourceKey<T> key;

    public Holder(T value, ResourceKey<T> key) {
        this.value = value;
        this.key = key;
    }

    public static <T> Holder<T> direct(T value) { return new Holder<>(value, null); }

    public T value() { return value; }

    public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }

    @Override
    public String toString() { return key != null ? key.identifier().toString() : String.valueOf(value); }
}
