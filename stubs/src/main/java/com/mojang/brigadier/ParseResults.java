// Stand-in for Brigadier's ParseResults: how far a command line was read, and what it reached.
package com.mojang.brigadier;

import java.util.Map;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class ParseResults<S> {
    private final S source;
    private final Map<String, ParsedArgument<S, ?>> arguments;
    private final CommandNode<S> node;
    private final StringReader reader;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    ParseResults(S source, Map<String, ParsedArgument<S, ?>> arguments, CommandNode<S> node, StringReader reader,
                 Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.source = source;
        this.arguments = arguments;
        this.node = node;
        this.reader = reader;
        this.exceptions = exceptions;
    }

    public StringReader getReader() {
        return reader;
    }

    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() {
        return exceptions;
    }

    /** The last node the line reached. */
    public CommandNode<S> getNode() {
        return node;
    }

    /**
     * Brigadier's getContext returns its CommandContextBuilder; this stub builds a new
     * CommandContext on each call, with the command of the last node reached.
     */
    public CommandContext<S> getContext() {
        return new CommandContext<>(source, Map.copyOf(arguments), node.getCommand());
    }

    S getSource() {
        return source;
    }
}
