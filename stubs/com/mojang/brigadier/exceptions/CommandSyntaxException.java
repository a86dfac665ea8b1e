// Stand-in for Mojang's Brigadier: a command parse/run error with optional input position context.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;

    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString());
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The raw message plus, when the input is known, " at position N: ...text<--[HERE]". */
    @Override
    public String getMessage() {
        if (input == null) {
            return message.getString();
        }
        int at = Math.min(cursor, input.length());
        String before = input.substring(Math.max(0, at - CONTEXT_AMOUNT), at);
        return message.getString() + " at position " + cursor + ": " + (at > CONTEXT_AMOUNT ? "..." : "") + before
                + "<--[HERE]";
    }

    public int getCursor() { return cursor; }
}
