// Stand-in for Registrate's Builder: what every entry builder offers a chain.
package com.tterrag.registrate.builders;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.util.nullness.NonNullFunction;

public interface Builder<R, T extends R, P, S extends Builder<R, T, P, S>> {
    AbstractRegistrate<?> getOwner();

    P getParent();

    String getName();

    @SuppressWarnings("unchecked")
    default <R2> R2 transform(NonNullFunction<S, R2> func) {
        return func.apply((S) this);
    }

    /** Registers the entry and goes back to the parent of the chain. */
    P build();
}
