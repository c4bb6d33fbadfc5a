// Stand-in for brigadier's CommandDispatcher: parses a typed command against the registered tree and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.ParseResults.Parsed;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null, null);

    /** Adds a top-level command; one with the same name is merged into the existing node. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        return root.addChild(command.build());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        String input = parse.input;
        if (parse.stop < input.length()) {
            // Only the first argument error is kept and thrown here; brigadier throws a child's
            // error only when exactly one child failed.
            if (parse.error != null) throw parse.error;
            throw new CommandSyntaxException(parse.path.isEmpty()
                    ? "Unknown or incomplete command" : "Incorrect argument for command", input, parse.stop);
        }
        Parsed<S> last = parse.path.isEmpty() ? null : parse.path.get(parse.path.size() - 1);
        if (last == null || last.node().getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, input.length());
        }
        return last.node().getCommand().run(new CommandContext<>(parse.source, input, arguments(parse.path)));
    }

    /** Matches the line word by word; nodes whose requirement fails for {@code source} are skipped. */
    public ParseResults<S> parse(String input, S source) {
        return parseChildren(root, input, 0, source, List.of());
    }

    private ParseResults<S> parseChildren(CommandNode<S> node, String input, int start, S source, List<Parsed<S>> path) {
        if (start >= input.length()) {
            return new ParseResults<>(input, source, path, start, null);
        }
        // A literal that matches the next word wins outright; otherwise every visible argument is tried.
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child.getType() == null) {
                String name = child.getName();
                int end = start + name.length();
                if (input.startsWith(name, start) && (end == input.length() || input.charAt(end) == ' ')) {
                    candidates = List.of(child);
                    break;
                }
            } else {
                candidates.add(child);
            }
        }
        ParseResults<S> best = null;
        CommandSyntaxException error = null;
        for (CommandNode<S> child : candidates) {
            int end;
            Object value = null;
            if (child.getType() == null) {
                end = start + child.getName().length();
            } else {
                StringReader reader = new StringReader(input);
                reader.setCursor(start);
                try {
                    value = child.getType().parse(reader);
                } catch (CommandSyntaxException e) {
                    if (error == null) error = e;
                    continue;
                }
                end = reader.getCursor();
                if (end < input.length() && input.charAt(end) != ' ') {
                    if (error == null) error = new CommandSyntaxException(
                            "Expected whitespace to end one argument, but found trailing data", input, end);
                    continue;
                }
            }
            List<Parsed<S>> next = new ArrayList<>(path);
            next.add(new Parsed<>(child, start, end, value));
            ParseResults<S> result = end < input.length()
                    ? parseChildren(child, input, end + 1, source, next)
                    : new ParseResults<>(input, source, next, end, null);
            // The parse that reaches furthest wins, and the first one wins a tie; brigadier
            // instead ranks a complete parse first, then one without errors.
            if (best == null || result.stop > best.stop) best = result;
        }
        return best != null ? best : new ParseResults<>(input, source, path, start, error);
    }

    /** Suggestions for the word at the end of the line: matching literal children and argument suggestions. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> p) {
        String text = p.input;
        List<Parsed<S>> before = p.path;
        Parsed<S> last = before.isEmpty() ? null : before.get(before.size() - 1);
        int start;
        if (last != null && last.end() == text.length()) {
            // The last word is still being typed: offer its siblings instead of its children.
            before = before.subList(0, before.size() - 1);
            start = last.start();
        } else {
            start = last == null ? 0 : last.end() + 1;
        }
        CommandNode<S> parent = before.isEmpty() ? root : before.get(before.size() - 1).node();
        CommandContext<S> context = new CommandContext<>(p.source, text, arguments(before));

        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(p.source)) continue;
            SuggestionsBuilder builder = new SuggestionsBuilder(text, start);
            if (child.getType() == null) {
                if (child.getName().toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                    builder.suggest(child.getName());
                }
                futures.add(builder.buildFuture());
            } else if (child.getCustomSuggestions() != null) {
                try {
                    futures.add(child.getCustomSuggestions().getSuggestions(context, builder));
                } catch (CommandSyntaxException ignored) {
                    // a provider that cannot suggest contributes nothing
                }
            }
        }
        // Results are joined in child order with repeats kept; brigadier's merged Suggestions are
        // sorted case-insensitively and have duplicates removed.
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
            List<Suggestion> all = new ArrayList<>();
            for (CompletableFuture<Suggestions> f : futures) {
                all.addAll(f.join().getList());
            }
            return new Suggestions(all);
        });
    }

    private static <S> Map<String, Object> arguments(List<Parsed<S>> path) {
        Map<String, Object> args = new LinkedHashMap<>();
        for (Parsed<S> parsed : path) {
            if (parsed.node().getType() != null) args.put(parsed.node().getName(), parsed.value());
        }
        return args;
    }
}
