// Stand-in for Fabric API: something data can be attached to (entities and levels).
package net.fabricmc.fabric.api.attachment.v1;

import java.util.Map;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

public interface AttachmentTarget {
    /** Host: the attached values by type. */
    Map<AttachmentType<?>, Object> attachmentMap();

    @SuppressWarnings("unchecked")
    default <A> @Nullable A getAttached(AttachmentType<A> type) { return (A) attachmentMap().get(type); }

    /** The value, made by the type's initializer on first read. */
    default <A> A getAttachedOrCreate(AttachmentType<A> type) {
        A value = getAttached(type);
        if (value == null) {
            Supplier<A> init = type.initializer();
            if (init == null) throw new IllegalArgumentException("No initializer for attachment " + type.identifier());
            value = init.get();
            setAttached(type, value);
        }
        return value;
    }

    default <A> A getAttachedOrElse(AttachmentType<A> type, @Nullable A defaultValue) {
        A value = getAttached(type);
        return value != null ? value : defaultValue;
    }

    /** Sets the value (null removes it) and returns the old one. */
    @SuppressWarnings("unchecked")
    default <A> @Nullable A setAttached(AttachmentType<A> type, @Nullable A value) {
        return (A) (value == null ? attachmentMap().remove(type) : attachmentMap().put(type, value));
    }
}
