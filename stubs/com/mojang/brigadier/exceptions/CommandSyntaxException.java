// Stand-in for Brigadier: a command that cannot be parsed or run.
package com.mojang.brigadier.exceptions;

/** getMessage() is the error text (red line); getContext() the vanilla "...input<--[HERE]" line, or null. */
public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    public String getRawMessage() { return getMessage(); }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }

    /** Up to 10 characters before the cursor (with "..." if cut), the rest of the input, then "<--[HERE]". */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int c = Math.min(cursor, input.length());
        return (c > 10 ? "..." : "") + input.substring(Math.max(0, c - 10)) + "<--[HERE]";
    }
}
