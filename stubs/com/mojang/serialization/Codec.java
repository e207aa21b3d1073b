// Stand-in for DataFixerUpper: a Codec turns a value into Gson JSON and back, for real.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Host API: {@code JsonElement encode(A value)} and {@code A decode(JsonElement json)}; a value that
 * does not fit throws IllegalArgumentException. Make one with {@link #of}, {@link #xmap} or
 * RecordCodecBuilder. An optional field that is missing, null or bad decodes to its default (or empty);
 * an empty Optional is left out.
 */
public interface Codec<A> {
    /**
     * Encodes straight to Gson and throws on failure, unlike DataFixerUpper, whose encode and
     * decode take DynamicOps and return a DataResult.
     */
    JsonElement encode(A value);

    A decode(JsonElement json);

    static <A> Codec<A> of(Function<? super A, ? extends JsonElement> encoder,
                           Function<? super JsonElement, ? extends A> decoder) {
        return new Codec<>() {
            @Override
            public JsonElement encode(A value) { return encoder.apply(value); }

            @Override
            public A decode(JsonElement json) { return decoder.apply(json); }
        };
    }

    private static JsonPrimitive primitive(JsonElement json, boolean number) {
        if (json instanceof JsonPrimitive p && (number ? p.isNumber() : p.isString())) return p;
        throw new IllegalArgumentException("Not a " + (number ? "number" : "string") + ": " + json);
    }

    Codec<Boolean> BOOL = of(JsonPrimitive::new, json -> {
        if (json instanceof JsonPrimitive p && p.isBoolean()) return p.getAsBoolean();
        throw new IllegalArgumentException("Not a boolean: " + json);
    });
    Codec<Integer> INT = of(JsonPrimitive::new, json -> primitive(json, true).getAsInt());
    Codec<Long> LONG = of(JsonPrimitive::new, json -> primitive(json, true).getAsLong());
    Codec<Float> FLOAT = of(JsonPrimitive::new, json -> primitive(json, true).getAsFloat());
    Codec<Double> DOUBLE = of(JsonPrimitive::new, json -> primitive(json, true).getAsDouble());
    Codec<String> STRING = of(JsonPrimitive::new, json -> primitive(json, false).getAsString());

    default Codec<List<A>> listOf() {
        return of(list -> {
            JsonArray array = new JsonArray();
            for (A value : list) array.add(encode(value));
            return array;
        }, json -> {
            if (!(json instanceof JsonArray array)) throw new IllegalArgumentException("Not a list: " + json);
            List<A> list = new ArrayList<>();
            for (JsonElement element : array) list.add(decode(element));
            return Collections.unmodifiableList(list);
        });
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(value -> encode(from.apply(value)), json -> to.apply(decode(json)));
    }

    /** A required field: missing or bad fails the record. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public void encode(A value, JsonObject out) { out.add(name, codec.encode(value)); }

            @Override
            public A decode(JsonObject in) {
                JsonElement json = in.get(name);
                if (json == null) throw new IllegalArgumentException("No key " + name);
                try {
                    return codec.decode(json);
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException(name + ": " + e.getMessage(), e);
                }
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public void encode(Optional<A> value, JsonObject out) {
                value.ifPresent(v -> out.add(name, codec.encode(v)));
            }

            @Override
            public Optional<A> decode(JsonObject in) {
                JsonElement json = in.get(name);
                if (json == null || json.isJsonNull()) return Optional.empty();
                try {
                    return Optional.ofNullable(codec.decode(json));
                } catch (RuntimeException e) {
                    // A bad value becomes empty here, as with DataFixerUpper's
                    // lenientOptionalFieldOf; its optionalFieldOf fails the whole record instead.
                    return Optional.empty();
                }
            }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<Optional<A>> optional = optionalFieldOf(name);
        return new MapCodec<>() {
            @Override
            public void encode(A value, JsonObject out) { optional.encode(Optional.ofNullable(value), out); }

            @Override
            public A decode(JsonObject in) { return optional.decode(in).orElse(defaultValue); }
        };
    }
}
