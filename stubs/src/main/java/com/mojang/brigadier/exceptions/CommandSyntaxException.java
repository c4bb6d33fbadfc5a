// Stand-in for brigadier's CommandSyntaxException: a parse or command failure with a readable message and position.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, followed by where in the typed line it happened, e.g. "... at position 9: sable-dv x<--[HERE]". */
    @Override
    public String getMessage() {
        int at = Math.min(cursor, input.length());
        String before = input.substring(Math.max(0, at - 10), at);
        return super.getMessage() + " at position " + at + ": " + (at > 10 ? "..." : "") + before + "<--[HERE]";
    }
}
