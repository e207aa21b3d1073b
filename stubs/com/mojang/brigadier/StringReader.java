// Stand-in for Brigadier: a cursor over the command line, used by argument types.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public StringReader(StringReader other) {
        this.string = other.string;
        this.cursor = other.cursor;
    }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    public boolean canRead() { return canRead(1); }
    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }

    /** An error pointing at the cursor. */
    public CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, string, cursor);
    }

    /** Reads up to the next space. */
    public String readUnquotedString() {
        // Takes every character up to a space, unlike Brigadier, which stops at anything other
        // than letters, digits and _-.+ characters.
        int start = cursor;
        while (canRead() && peek() != ' ') skip();
        return string.substring(start, cursor);
    }

    private String readNumber(String kind) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '.' || peek() == '-')) skip();
        String number = string.substring(start, cursor);
        if (number.isEmpty()) throw error("Expected " + kind);
        cursor = start;
        return number;
    }

    public int readInt() throws CommandSyntaxException {
        String number = readNumber("integer");
        try {
            int value = Integer.parseInt(number);
            cursor += number.length();
            return value;
        } catch (NumberFormatException e) {
            throw error("Invalid integer '" + number + "'");
        }
    }

    public double readDouble() throws CommandSyntaxException {
        String number = readNumber("double");
        try {
            double value = Double.parseDouble(number);
            cursor += number.length();
            return value;
        } catch (NumberFormatException e) {
            throw error("Invalid double '" + number + "'");
        }
    }
}
