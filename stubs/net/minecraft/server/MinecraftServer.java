// Stand-in for Minecraft's server: a world folder, the player list, the profile cache, the command
// dispatcher and the console. Every message a receiver gets goes to one output, with its name.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldPath;
    private final BiConsumer<String, Component> output;
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();

    public MinecraftServer(Path worldPath, BiConsumer<String, Component> output) {
        this.worldPath = worldPath;
        this.output = output;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.id()).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console's command source, at the highest permission level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, "Server", 4);
    }

    public void sendSystemMessage(Component message) {
        print("Server", message);
    }

    /** Hands a message that {@code receiver} gets to the host's output. */
    public void print(String receiver, Component message) {
        output.accept(receiver, message);
    }
}
