/*
 * Registers one receiver for each payload type with Architectury's NetworkManager. Each call pairs
 * the payload's type and stream codec with its handler. The admin request is taken on the server,
 * and the four sync payloads are taken on the client.
 */
package net.jalvoto.perplayerquests.network;

import dev.architectury.networking.NetworkManager;

/** Registers the mod's payloads with Architectury: one client-to-server, four server-to-client. */
public final class PPQNetwork {
    private PPQNetwork() {
    }

    /**
     * Each registration is bound to its side, so a C2S payload is handled only on the server and
     * an S2C payload only on the client.
     */
    public static void registerReceivers() {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, PerPlayerAdminPacket.TYPE,
                PerPlayerAdminPacket.STREAM_CODEC, PerPlayerAdminPacket::handle);
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, PerPlayerSyncPacket.TYPE,
                PerPlayerSyncPacket.STREAM_CODEC, PerPlayerSyncPacket::handle);
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, PerPlayerTeamSyncPacket.TYPE,
                PerPlayerTeamSyncPacket.STREAM_CODEC, PerPlayerTeamSyncPacket::handle);
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, UniqueClaimSyncPacket.TYPE,
                UniqueClaimSyncPacket.STREAM_CODEC, UniqueClaimSyncPacket::handle);
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, ServerGlobalSyncPacket.TYPE,
                ServerGlobalSyncPacket.STREAM_CODEC, ServerGlobalSyncPacket::handle);
    }
}
