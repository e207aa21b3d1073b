// Stand-in for DataFixerUpper: a codec for one or more fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public interface MapCodec<A> {
    void encode(A value, JsonObject out);

    A decode(JsonObject in);

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    /** This as a Codec over a whole JSON object. */
    default Codec<A> codec() {
        return Codec.of(value -> {
            JsonObject out = new JsonObject();
            encode(value, out);
            return out;
        }, json -> {
            if (!(json instanceof JsonObject in)) throw new IllegalArgumentException("Not a JSON object: " + json);
            return decode(in);
        });
    }
}
