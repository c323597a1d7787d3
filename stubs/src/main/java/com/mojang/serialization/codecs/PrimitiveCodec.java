// Stand-in for DataFixerUpper's PrimitiveCodec: a codec of one plain value.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public interface PrimitiveCodec<A> extends Codec<A> {
    <T> DataResult<A> read(DynamicOps<T> ops, T input);

    <T> T write(DynamicOps<T> ops, A value);

    @Override
    default <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        return read(ops, input).map(a -> Pair.of(a, ops.empty()));
    }

    @Override
    default <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
        // The prefix is ignored and only the written value is returned. DataFixerUpper merges into
        // the prefix and fails when it is not empty.
        return DataResult.success(write(ops, input));
    }

    /** How one format reads a value of this kind. */
    interface Reader<A> {
        <T> DataResult<A> read(DynamicOps<T> ops, T input);
    }

    /** How one format writes a value of this kind. */
    interface Writer<A> {
        <T> T write(DynamicOps<T> ops, A value);
    }

    /** Any number, written in the format's matching numeric form. */
    PrimitiveCodec<Number> NUMBER = of("Number", DynamicOps::getNumberValue, DynamicOps::createNumeric);

    static <A> PrimitiveCodec<A> of(String name, Reader<A> reader, Writer<A> writer) {
        return new PrimitiveCodec<>() {
            @Override
            public <T> DataResult<A> read(DynamicOps<T> ops, T input) {
                return reader.read(ops, input);
            }

            @Override
            public <T> T write(DynamicOps<T> ops, A value) {
                return writer.write(ops, value);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }
}
