// Stand-in for Fabric API: a kind of attached data, with its initializer, save codec and death rule.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Fabric API declares AttachmentType as an interface; this stub is a final class with a
 * package-private constructor.
 */
public final class AttachmentType<A> {
    private final Identifier identifier;
    private final @Nullable Supplier<A> initializer;
    private final @Nullable Codec<A> codec;
    private final boolean copyOnDeath;

    AttachmentType(Identifier identifier, @Nullable Supplier<A> initializer, @Nullable Codec<A> codec, boolean copyOnDeath) {
        this.identifier = identifier;
        this.initializer = initializer;
        this.codec = codec;
        this.copyOnDeath = copyOnDeath;
    }

    public Identifier identifier() { return identifier; }
    public @Nullable Supplier<A> initializer() { return initializer; }
    public @Nullable Codec<A> persistenceCodec() { return codec; }
    public boolean copyOnDeath() { return copyOnDeath; }

    @Override
    public String toString() { return "AttachmentType[" + identifier + "]"; }
}
