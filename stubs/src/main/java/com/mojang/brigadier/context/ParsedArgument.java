// Stand-in for Brigadier's ParsedArgument: an argument's value and where it was read.
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(StringRange range, T result) {
    public T getResult() {
        return result;
    }

    public StringRange getRange() {
        return range;
    }
}
