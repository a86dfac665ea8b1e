/*
 * Builds the Brigadier tree for `/perplayerquests`, which only sources at permission level 2 or
 * above can use. It has three branches: `per_player`, whose subcommands take a player selector and
 * sometimes a quest object or chapter string, plus `unique release` and `global reset`, which take
 * a quest string. Each leaf reads its parsed arguments from the context and passes them to a
 * static method of `PerPlayerCommands`, whose int result becomes the command's result.
 */
package net.jalvoto.perplayerquests.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.jalvoto.perplayerquests.progression.PerPlayerCommands;

/**
 * Registration of PPQ-owned commands:
 * {@code /perplayerquests {per_player|unique|global} ...}.
 * Logic lives in {@code PerPlayerCommands}.
 */
public final class PPQCommands {

    /**
     * Only static methods, so the class is never instantiated.
     */
    private PPQCommands() {
    }

    /**
     * The `requires` check sits on the root literal, so every branch below inherits it and a
     * source without level 2 can neither run nor be suggested any subcommand.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("perplayerquests")
                .requires(s -> s.hasPermission(2))
                .then(buildPerPlayerCommand())
                .then(buildUniqueCommand())
                .then(buildGlobalCommand()));
    }

    /**
     * `StringArgumentType.string()` accepts one unquoted word or a quoted string, so a quest id
     * containing spaces or other non-word characters must be quoted.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildUniqueCommand() {
        return Commands.literal("unique")
                .then(Commands.literal("release")
                        .then(Commands.argument("quest", StringArgumentType.string())
                                .executes(ctx -> PerPlayerCommands.releaseUnique(
                                        ctx.getSource(), StringArgumentType.getString(ctx, "quest")))));
    }

    /**
     * Same shape as the unique branch: one quoted-or-plain quest string handed to `resetGlobal`.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildGlobalCommand() {
        return Commands.literal("global")
                .then(Commands.literal("reset")
                        .then(Commands.argument("quest", StringArgumentType.string())
                                .executes(ctx -> PerPlayerCommands.resetGlobal(
                                        ctx.getSource(), StringArgumentType.getString(ctx, "quest")))));
    }

    /**
     * Every subcommand takes an `EntityArgument.players()` selector first, which can match several
     * players, and `getPlayers` fails the command when nothing matches. `resync` and `reset_all`
     * attach `executes` directly to the selector node, so they run with players only; the others
     * need a second string, a quest object or a chapter.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildPerPlayerCommand() {
        return Commands.literal("per_player")
                .then(Commands.literal("reset")
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(Commands.argument("quest_object", StringArgumentType.string())
                                        .executes(ctx -> PerPlayerCommands.reset(ctx.getSource(),
                                                EntityArgument.getPlayers(ctx, "players"),
                                                StringArgumentType.getString(ctx, "quest_object"))))))
                .then(Commands.literal("complete")
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(Commands.argument("quest_object", StringArgumentType.string())
                                        .executes(ctx -> PerPlayerCommands.complete(ctx.getSource(),
                                                EntityArgument.getPlayers(ctx, "players"),
                                                StringArgumentType.getString(ctx, "quest_object"))))))
                .then(Commands.literal("resync")
                        .then(Commands.argument("players", EntityArgument.players())
                                .executes(ctx -> PerPlayerCommands.resync(ctx.getSource(),
                                        EntityArgument.getPlayers(ctx, "players")))))
                .then(Commands.literal("reset_chapter")
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(Commands.argument("chapter", StringArgumentType.string())
                                        .executes(ctx -> PerPlayerCommands.resetChapter(ctx.getSource(),
                                                EntityArgument.getPlayers(ctx, "players"),
                                                StringArgumentType.getString(ctx, "chapter"))))))
                .then(Commands.literal("reset_all")
                        .then(Commands.argument("players", EntityArgument.players())
                                .executes(ctx -> PerPlayerCommands.resetAll(ctx.getSource(),
                                        EntityArgument.getPlayers(ctx, "players")))));
    }
}
