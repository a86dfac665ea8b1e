/*
 * The NeoForge side of NetworkHelper's platform methods. It hands each payload to Architectury's
 * NetworkManager, either toward the server or toward one server player.
 */
package net.jalvoto.perplayerquests.network.neoforge;

import dev.architectury.networking.NetworkManager;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** NeoForge implementation of {@code NetworkHelper}'s platform methods, through Architectury. */
public final class NetworkHelperImpl {
    private NetworkHelperImpl() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        NetworkManager.sendToServer(payload);
    }

    /**
     * Sends only to this player. The client can decode the payload only through the S2C receiver
     * registered for its type.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        NetworkManager.sendToPlayer(player, payload);
    }
}
