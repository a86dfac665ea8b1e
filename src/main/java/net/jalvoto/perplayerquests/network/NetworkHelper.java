/*
 * Static send helpers, one from the client to the server and one from the server to a single
 * player, each taking any custom payload and leaving the actual transport to the platform
 * implementation.
 */
package net.jalvoto.perplayerquests.network;

import dev.architectury.injectables.annotations.ExpectPlatform;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class NetworkHelper {

    // Bodies are replaced by the platform implementation at build time.
    @ExpectPlatform
    public static void sendToServer(CustomPacketPayload payload) {
        // If this generic body ever runs, the call fails immediately instead of silently sending
        // nothing.
        throw new AssertionError();
    }

    @ExpectPlatform
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        throw new AssertionError();
    }

}
