// Stand-in for Brigadier's CommandDispatcher: a command tree that parses and runs command lines.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            if (parse.getNode() == root) throw new CommandSyntaxException("Unknown command", reader.getString(), reader.getCursor());
            throw new CommandSyntaxException("Incorrect argument for command", reader.getString(), reader.getCursor());
        }
        CommandContext<S> context = parse.getContext();
        if (context.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command", reader.getString(), reader.getCursor());
        // Brigadier also follows redirects and forks and reports to a result consumer at this
        // point; this stub only runs the single command the parse reached.
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), source, new LinkedHashMap<>());
    }

    /** Tries each usable child (only the literal when the next word is one); the furthest-reaching parse wins. */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, S source, Map<String, ParsedArgument<S, ?>> arguments) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : relevantChildren(node, original)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(original);
            Map<String, ParsedArgument<S, ?>> childArguments = new LinkedHashMap<>(arguments);
            try {
                // A RuntimeException from parse escapes here, where Brigadier wraps it in a
                // CommandSyntaxException for this child.
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ')
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader.getString(), reader.getCursor());
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            ParseResults<S> result;
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, source, childArguments);
            } else {
                result = new ParseResults<>(source, childArguments, child, reader, Map.of());
            }
            if (best == null || rank(result) > rank(best)) best = result;
        }
        return best != null ? best : new ParseResults<>(source, arguments, node, original, errors);
    }

    private static <S> long rank(ParseResults<S> result) {
        // The cursor term is this stub's own. Brigadier ranks only by whether the whole line was
        // read, then by having no errors, and keeps the earlier child on a tie.
        return (result.getReader().canRead() ? 0L : 1L << 40) + (result.getExceptions().isEmpty() ? 1L << 32 : 0L) + result.getReader().getCursor();
    }

    private List<CommandNode<S>> relevantChildren(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        String word = space < 0 ? rest : rest.substring(0, space);
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode<S>) return List.of(literal);
        List<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) if (!(child instanceof LiteralCommandNode<S>)) out.add(child);
        return out;
    }

    /** Suggestions for the word being typed at the end of the line. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        // Brigadier starts from the parsed node under the cursor, not the last space. It also
        // drops duplicate suggestions and catches only CommandSyntaxException, where this stub
        // also swallows RuntimeException.
        int start = input.lastIndexOf(' ') + 1;
        CommandNode<S> parent = root;
        CommandContext<S> context = new CommandContext<>(parse.getSource(), Map.of(), null);
        if (start > 0) {
            ParseResults<S> before = parse(input.substring(0, start - 1), parse.getSource());
            if (before.getReader().canRead()) return Suggestions.empty();
            parent = before.getNode();
            context = before.getContext();
        }
        List<Suggestion> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(parse.getSource())) continue;
            try {
                all.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join().getList());
            } catch (CommandSyntaxException | RuntimeException ignored) {
                // A provider that fails offers nothing.
            }
        }
        all.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
        return CompletableFuture.completedFuture(new Suggestions(new StringRange(start, input.length()), List.copyOf(all)));
    }
}
