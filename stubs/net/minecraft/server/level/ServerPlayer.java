// Stand-in for Minecraft's ServerPlayer: a connected player on the server; what it is sent is
// printed with its name.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, GameProfile profile, int permissionLevel) {
        super(profile, permissionLevel);
        this.server = server;
    }

    public void sendSystemMessage(Component message) {
        server.print(getGameProfile().getName(), message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, getGameProfile().getName(), getPermissionLevel());
    }

    @Override
    public String toString() {
        return getGameProfile().getName();
    }
}
