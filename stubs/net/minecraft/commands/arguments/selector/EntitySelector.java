// Stand-in for Minecraft's EntitySelector, players only: @a (everyone), @s (the source), @p (the
// source, or the first player for the console) or one player by name.
package net.minecraft.commands.arguments.selector;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final char kind;
    private final String playerName;

    public EntitySelector(char kind, String playerName) {
        this.kind = kind;
        this.playerName = playerName;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        ServerPlayer self = source.getPlayer();
        return switch (kind) {
            case 'a' -> online;
            case 's' -> self == null ? List.of() : List.of(self);
            case 'p' -> self != null ? List.of(self) : online.isEmpty() ? List.of() : List.of(online.get(0));
            default -> {
                ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(playerName);
                yield p == null ? List.of() : List.of(p);
            }
        };
    }
}
