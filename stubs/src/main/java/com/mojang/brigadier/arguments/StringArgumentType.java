// Stand-in for brigadier's StringArgumentType: word-or-"quoted string" and rest-of-line string arguments.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    /** The rest of the line, rather than one word or quoted string. */
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType string() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String value;
        if (greedy) {
            value = reader.getRemaining();
            reader.setCursor(reader.getString().length());
        } else {
            value = reader.readString();
        }
        // An empty value is rejected here; brigadier's StringArgumentType returns an empty string
        // instead.
        if (reader.getCursor() == start) {
            throw new CommandSyntaxException("Expected string", reader.getString(), start);
        }
        return value;
    }
}
