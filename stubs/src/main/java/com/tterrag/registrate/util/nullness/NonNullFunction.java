// Stand-in for Registrate's NonNullFunction: a plain functional interface.
package com.tterrag.registrate.util.nullness;

@FunctionalInterface
public interface NonNullFunction<T, R> extends java.util.function.Function<T, R> {
}
