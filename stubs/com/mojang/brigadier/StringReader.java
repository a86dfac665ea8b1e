// Stand-in for Mojang's Brigadier: a cursor over command input with word/quoted-string readers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * Unlike Brigadier's StringReader, this stub has no number, boolean or quoted-only readers and no
 * expect, so an argument type built on it can read only words and quoted strings.
 */
public class StringReader {
    private static final SimpleCommandExceptionType EXPECTED_END_QUOTE =
            new SimpleCommandExceptionType(new LiteralMessage("Unclosed quoted string"));
    private static final DynamicCommandExceptionType INVALID_ESCAPE = new DynamicCommandExceptionType(
            c -> new LiteralMessage("Invalid escape sequence '" + c + "' in quoted string"));

    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }

    public int getCursor() { return cursor; }

    public void setCursor(int cursor) { this.cursor = cursor; }

    public boolean canRead(int length) { return cursor + length <= string.length(); }

    public boolean canRead() { return canRead(1); }

    public char peek() { return string.charAt(cursor); }

    public char read() { return string.charAt(cursor++); }

    public void skip() { cursor++; }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private static boolean isQuote(char c) { return c == '"' || c == '\''; }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) {
            skip();
        }
        return string.substring(start, cursor);
    }

    public String readString() throws CommandSyntaxException {
        if (!canRead()) {
            return "";
        }
        return isQuote(peek()) ? readUntil(read()) : readUnquotedString();
    }

    /** Reads up to the closing quote (consumed); backslash escapes only the quote and itself. */
    private String readUntil(char quote) throws CommandSyntaxException {
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = read();
            if (c != '\\') {
                if (c == quote) {
                    return out.toString();
                }
                out.append(c);
            } else if (canRead() && (peek() == quote || peek() == '\\')) {
                out.append(read());
            } else if (canRead()) {
                throw INVALID_ESCAPE.createWithContext(this, String.valueOf(peek()));
            }
        }
        throw EXPECTED_END_QUOTE.createWithContext(this);
    }
}
