// Stand-in for DataFixerUpper's DataResult: a value or an error message (with an optional partial value).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Results in this stub carry no Lifecycle, unlike DataFixerUpper, where every success and error
 * holds one that combining and mapping carry along.
 */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
    static <R> DataResult<R> success(R value) {
        return new Success<>(value);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message, Optional.empty());
    }

    static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new Error<>(message, Optional.ofNullable(partial));
    }

    Optional<R> result();

    Optional<Error<R>> error();

    Optional<R> partialOrResult();

    <R2> DataResult<R2> map(Function<? super R, ? extends R2> fn);

    <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> fn);

    DataResult<R> mapError(java.util.function.UnaryOperator<String> fn);

    default boolean isSuccess() {
        return this instanceof Success;
    }

    default boolean isError() {
        return this instanceof Error;
    }

    default DataResult<R> ifSuccess(Consumer<? super R> action) {
        result().ifPresent(action);
        return this;
    }

    default DataResult<R> ifError(Consumer<? super Error<R>> action) {
        error().ifPresent(action);
        return this;
    }

    default Optional<R> resultOrPartial(Consumer<String> onError) {
        error().ifPresent(e -> onError.accept(e.message()));
        return partialOrResult();
    }

    default Optional<R> resultOrPartial() {
        return partialOrResult();
    }

    default R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    default <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (this instanceof Error<R> e) throw exception.apply(e.message());
        return ((Success<R>) this).value();
    }

    default R getPartialOrThrow() {
        return partialOrResult().orElseThrow(() -> new IllegalStateException(error().map(Error::message).orElse("")));
    }

    /** Combines two results; errors are joined with "; ". */
    default <R2, S> DataResult<S> apply2(BiFunction<R, R2, S> fn, DataResult<R2> other) {
        // A failed combination here never keeps a partial value, while DataFixerUpper applies the
        // function to the partial or successful values on both sides when they exist.
        if (this instanceof Success<R> a && other instanceof Success<R2> b) return success(fn.apply(a.value(), b.value()));
        String message = error().map(Error::message).orElse("");
        String otherMessage = other.error().map(Error::message).orElse("");
        String joined = message.isEmpty() ? otherMessage : otherMessage.isEmpty() ? message : message + "; " + otherMessage;
        return error(() -> joined);
    }

    record Success<R>(R value) implements DataResult<R> {
        @Override public Optional<R> result() { return Optional.of(value); }
        @Override public Optional<Error<R>> error() { return Optional.empty(); }
        @Override public Optional<R> partialOrResult() { return Optional.of(value); }
        @Override public <R2> DataResult<R2> map(Function<? super R, ? extends R2> fn) { return new Success<>(fn.apply(value)); }
        @Override public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> fn) { return fn.apply(value); }
        @Override public DataResult<R> mapError(java.util.function.UnaryOperator<String> fn) { return this; }
    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() {
            return messageSupplier.get();
        }

        @Override public Optional<R> result() { return Optional.empty(); }
        @Override public Optional<Error<R>> error() { return Optional.of(this); }
        @Override public Optional<R> partialOrResult() { return partialValue; }

        @Override
        public <R2> DataResult<R2> map(Function<? super R, ? extends R2> fn) {
            return new Error<>(messageSupplier, partialValue.map(fn));
        }

        @Override
        public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> fn) {
            if (partialValue.isEmpty()) return new Error<>(messageSupplier, Optional.empty());
            DataResult<R2> next = fn.apply(partialValue.get());
            Supplier<String> joined = next.error().isEmpty() ? messageSupplier
                    : () -> messageSupplier.get() + "; " + next.error().get().message();
            return new Error<>(joined, next.partialOrResult());
        }

        @Override
        public DataResult<R> mapError(java.util.function.UnaryOperator<String> fn) {
            return new Error<>(() -> fn.apply(messageSupplier.get()), partialValue);
        }

        @Override
        public String toString() {
            return "DataResult.Error['" + message() + "'" + partialValue.map(p -> ": " + p).orElse("") + "]";
        }
    }
}
