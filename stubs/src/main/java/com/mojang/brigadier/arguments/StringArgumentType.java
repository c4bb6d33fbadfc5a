// Stand-in for brigadier's StringArgumentType: word, word-or-"quoted string", and rest-of-line string arguments.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private enum Kind { WORD, STRING, GREEDY }

    private final Kind kind;

    private StringArgumentType(Kind kind) {
        this.kind = kind;
    }

    public static StringArgumentType string() {
        return new StringArgumentType(Kind.STRING);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(Kind.GREEDY);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String value;
        if (kind == Kind.GREEDY) {
            value = reader.getRemaining();
            reader.setCursor(reader.getString().length());
        } else if (kind == Kind.WORD) {
            value = reader.readUnquotedString();
        } else {
            value = reader.readString();
        }
        if (reader.getCursor() == start) {
            throw new CommandSyntaxException("Expected string", reader.getString(), start);
        }
        return value;
    }
}
