// Stand-in for brigadier's ParseResults: how far a typed line got through the command tree, for execution or suggestions.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;

public class ParseResults<S> {
    /** One matched node, the span [start, end) of the typed text it covers, and its parsed value (arguments only). */
    record Parsed<S>(CommandNode<S> node, int start, int end, Object value) {}

    final String input;
    final S source;
    final List<Parsed<S>> path;
    /** Index of the first character no node could parse; input.length() when everything parsed. */
    final int stop;
    /** Why no child could parse the text at {@code stop}, if an argument reported a reason. */
    final CommandSyntaxException error;

    ParseResults(String input, S source, List<Parsed<S>> path, int stop, CommandSyntaxException error) {
        this.input = input;
        this.source = source;
        this.path = path;
        this.stop = stop;
        this.error = error;
    }
}
