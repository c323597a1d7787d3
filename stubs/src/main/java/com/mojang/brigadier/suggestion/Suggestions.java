// Stand-in for Brigadier's Suggestions: the suggestions for one point of the line.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.context.StringRange;

public record Suggestions(StringRange range, List<Suggestion> list) {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    public List<Suggestion> getList() {
        return list;
    }

    public StringRange getRange() {
        return range;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
