package net.jalvoto.perplayerquests.progression;

import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.jalvoto.perplayerquests.api.IUniqueQuest;
import net.jalvoto.perplayerquests.network.NetworkHelper;
import net.jalvoto.perplayerquests.network.UniqueClaimSyncPacket;

/**
 * Server-side broadcaster for the unique-claim set. Pushes the full claim map to online players
 * so each client's GUI reflects who owns what.
 */
public final class UniqueSync {

    private UniqueSync() {}

    /** Broadcast the current claim map to all online players. No-op when the server is null. */
    public static void broadcastAll(MinecraftServer server) {
        // Guards the sync when no server is running yet.
        if (server == null) return;
        UniqueClaimSyncPacket packet = buildPacket(server);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            NetworkHelper.sendToPlayer(p, packet);
        }
    }

    /** Send the current claim map to a single player. */
    public static void sendTo(ServerPlayer player) {
        // No-op for a null player or one with no server.
        if (player == null || player.server == null) return;
        NetworkHelper.sendToPlayer(player, buildPacket(player.server));
    }

    /** Called after a claim — broadcasts the whole map to all players. */
    public static void broadcastClaim(MinecraftServer server, long questId, UUID owner) {
        // questId and owner are unused. The whole map is resent, so every packet is
        // self-contained.
        broadcastAll(server);
    }

    private static UniqueClaimSyncPacket buildPacket(MinecraftServer server) {
        Map<Long, UUID> snapshot = UniqueClaims.snapshot();
        List<UniqueClaimSyncPacket.Entry> entries = new ArrayList<>(snapshot.size());
        snapshot.forEach((questId, owner) -> {
            // Offline owners get an empty name, so clients show the anonymous label for them too.
            ServerPlayer p = server.getPlayerList().getPlayer(owner);
            // When the quest declares ANONYMOUS display, the synced name is empty so the
            // client's localized "anonymous" label is used for every viewer.
            String name = p != null ? p.getGameProfile().getName() : "";
            // With no server quest file, names are sent unanonymized.
            if (ServerQuestFile.INSTANCE != null) {
                // An id that is missing or not an IUniqueQuest keeps the real name.
                QuestObjectBase obj = ServerQuestFile.INSTANCE.getBase(questId);
                if (obj instanceof IUniqueQuest u
                        && u.mqt$getClaimantDisplay() == IUniqueQuest.ClaimantDisplay.ANONYMOUS) {
                    name = "";
                }
            }
            entries.add(new UniqueClaimSyncPacket.Entry(questId, owner, name));
        });
        return new UniqueClaimSyncPacket(entries);
    }
}
