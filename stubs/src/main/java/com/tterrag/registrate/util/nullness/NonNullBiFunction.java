// Stand-in for Registrate's NonNullBiFunction: a plain functional interface.
package com.tterrag.registrate.util.nullness;

@FunctionalInterface
public interface NonNullBiFunction<T, U, R> extends java.util.function.BiFunction<T, U, R> {
}
