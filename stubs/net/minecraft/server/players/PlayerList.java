// Stand-in for Minecraft's PlayerList: the players online on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void add(ServerPlayer player) {
        players.add(player);
        server.getProfileCache().add(player.getGameProfile());
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
    }

    /** Sends a system message to every online player and to the console. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        // The overlay flag is ignored here, while Minecraft passes it on to each player.
        server.sendSystemMessage(message);
        for (ServerPlayer p : getPlayers()) p.sendSystemMessage(message);
    }
}
