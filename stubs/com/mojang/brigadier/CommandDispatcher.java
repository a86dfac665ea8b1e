// Stand-in for Mojang's Brigadier: holds the command tree, parses input against it and runs commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType INCORRECT_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * This stub runs only the command of the node where parsing stopped and follows no redirects
     * or forks, unlike Brigadier's dispatcher, which does.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Outcome<S> best = walk(root, new StringReader(input), 0, Map.of(), source);
        if (best.error() != null) {
            throw best.error();
        }
        return best.node().getCommand().run(new CommandContext<>(source, best.args()));
    }

    /** A path through the tree: where it stopped, what it parsed, and why it failed (null on success). */
    private record Outcome<S>(CommandNode<S> node, Map<String, Object> args, int cursor,
                              CommandSyntaxException error) {
    }

    /** Matches the input from {@code start} against the children of {@code node}; first success wins. */
    private Outcome<S> walk(CommandNode<S> node, StringReader reader, int start, Map<String, Object> args,
                            S source) {
        String input = reader.getString();
        if (start >= input.length()) {
            return new Outcome<>(node, args, start,
                    node.getCommand() == null ? error(UNKNOWN_COMMAND, input, start) : null);
        }
        Outcome<S> best = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArgs = args;
            Outcome<S> result;
            try {
                if (child instanceof LiteralCommandNode<S> literal) {
                    if (!matchLiteral(reader, literal.getLiteral())) {
                        continue;
                    }
                } else {
                    Object value = ((ArgumentCommandNode<S, ?>) child).getType().parse(reader);
                    childArgs = new LinkedHashMap<>(args);
                    childArgs.put(child.getName(), value);
                }
                int end = reader.getCursor();
                if (!reader.canRead()) {
                    result = walk(child, reader, end, childArgs, source);
                } else if (reader.peek() == ' ' && reader.canRead(2)) {
                    result = walk(child, reader, end + 1, childArgs, source);
                } else {
                    result = new Outcome<>(child, childArgs, end, error(INCORRECT_ARGUMENT, input, end));
                }
            } catch (CommandSyntaxException e) {
                result = new Outcome<>(child, args, Math.max(e.getCursor(), start), e);
            }
            if (result.error() == null) {
                return result;
            }
            if (best == null || result.cursor() > best.cursor()) {
                best = result;
            }
        }
        if (best != null) {
            return best;
        }
        // nothing matched here: unknown if nothing was parsed at all, else a bad argument
        SimpleCommandExceptionType type = start == 0 ? UNKNOWN_COMMAND : INCORRECT_ARGUMENT;
        return new Outcome<>(node, args, start, error(type, input, start));
    }

    /** A literal matches a whole word: its text followed by a space or the end of input. */
    private static boolean matchLiteral(StringReader reader, String literal) {
        String s = reader.getString();
        int end = reader.getCursor() + literal.length();
        if (!s.startsWith(literal, reader.getCursor()) || end < s.length() && s.charAt(end) != ' ') {
            return false;
        }
        reader.setCursor(end);
        return true;
    }

    private static CommandSyntaxException error(SimpleCommandExceptionType type, String input, int cursor) {
        StringReader reader = new StringReader(input);
        reader.setCursor(cursor);
        return type.createWithContext(reader);
    }
}
