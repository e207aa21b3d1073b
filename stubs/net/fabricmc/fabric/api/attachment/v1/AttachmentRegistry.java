// Stand-in for Fabric API: creates attachment types and knows them by id.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public final class AttachmentRegistry {
    private static final Map<Identifier, AttachmentType<?>> TYPES = new ConcurrentHashMap<>();

    private AttachmentRegistry() {
    }

    public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> configurer) {
        Builder<A> builder = new Builder<>();
        configurer.accept(builder);
        AttachmentType<A> type = new AttachmentType<>(id, builder.initializer, builder.codec, builder.copyOnDeath);
        if (TYPES.putIfAbsent(id, type) != null) throw new IllegalArgumentException("Attachment " + id + " is already registered");
        return type;
    }

    /** Host: the type registered under this id, or null. */
    public static AttachmentType<?> get(Identifier id) { return TYPES.get(id); }

    public static final class Builder<A> {
        private Supplier<A> initializer;
        private Codec<A> codec;
        private boolean copyOnDeath;

        public Builder<A> persistent(Codec<A> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<A> initializer(Supplier<A> initializer) {
            this.initializer = initializer;
            return this;
        }

        public Builder<A> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }
    }
}
