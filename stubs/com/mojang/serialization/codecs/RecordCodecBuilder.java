// Stand-in for DataFixerUpper: builds a Codec for a record from its fields (group, then apply).
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.Functions;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field (a MapCodec with its getter), or a whole record once applied. The record is a JSON object. */
@SuppressWarnings("unchecked")
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return record.codec.codec();
    }

    private static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> make) {
        return new RecordCodecBuilder<>(new MapCodec<O>() {
            @Override
            public void encode(O value, JsonObject out) {
                for (RecordCodecBuilder<O, ?> f : fields) ((RecordCodecBuilder<O, Object>) f).write(value, out);
            }

            @Override
            public O decode(JsonObject in) {
                Object[] v = new Object[fields.size()];
                // Each field codec reads the JSON object directly, so a failing field throws here,
                // unlike DFU, where decoding returns a DataResult that carries errors and partial
                // results.
                for (int i = 0; i < v.length; i++) v[i] = fields.get(i).codec.decode(in);
                return make.apply(v);
            }
        }, Function.identity());
    }

    private void write(O value, JsonObject out) {
        codec.encode(getter.apply(value), out);
    }

    /** group(...) takes 1 to 4 or 14 fields. */
    public static final class Instance<O> {
        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> f1) {
            return new P1<>(List.of(f1));
        }

        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            return new P2<>(List.of(f1, f2));
        }

        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3) {
            return new P3<>(List.of(f1, f2, f3));
        }

        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) {
            return new P4<>(List.of(f1, f2, f3, f4));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> P14<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8, RecordCodecBuilder<O, T9> f9, RecordCodecBuilder<O, T10> f10, RecordCodecBuilder<O, T11> f11, RecordCodecBuilder<O, T12> f12, RecordCodecBuilder<O, T13> f13, RecordCodecBuilder<O, T14> f14) {
            return new P14<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14));
        }
    }

    public record P1<O, T1>(List<RecordCodecBuilder<O, ?>> f) {
        /**
         * The Instance argument is ignored in this stub, and the record is made straight from the
         * decoded field values; DFU's RecordCodecBuilder uses the instance to combine the fields.
         */
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function<T1, O> fn) {
            return build(f, v -> fn.apply((T1) v[0]));
        }
    }

    public record P2<O, T1, T2>(List<RecordCodecBuilder<O, ?>> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, BiFunction<T1, T2, O> fn) {
            return build(f, v -> fn.apply((T1) v[0], (T2) v[1]));
        }
    }

    public record P3<O, T1, T2, T3>(List<RecordCodecBuilder<O, ?>> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Functions.F3<T1, T2, T3, O> fn) {
            return build(f, v -> fn.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
    }

    public record P4<O, T1, T2, T3, T4>(List<RecordCodecBuilder<O, ?>> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Functions.F4<T1, T2, T3, T4, O> fn) {
            return build(f, v -> fn.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
        }
    }

    public record P14<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14>(List<RecordCodecBuilder<O, ?>> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Functions.F14<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, O> fn) {
            return build(f, v -> fn.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11], (T13) v[12], (T14) v[13]));
        }
    }
}
