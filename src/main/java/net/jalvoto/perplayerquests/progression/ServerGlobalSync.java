package net.jalvoto.perplayerquests.progression;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.jalvoto.perplayerquests.network.NetworkHelper;
import net.jalvoto.perplayerquests.network.ServerGlobalSyncPacket;

/**
 * Server-side broadcaster for the SERVER_GLOBAL store: pushes the full global-progress snapshot
 * to online players so each GUI stays current.
 *
 * <p>The whole global bucket is re-sent each time and the client replaces its cache wholesale,
 * so an identical resend is just an overwrite.
 */
public final class ServerGlobalSync {

    private ServerGlobalSync() {}

    /**
     * Broadcast the current global snapshot to all players of the team-data's server. A no-op on
     * client-side data or when there is no server yet.
     */
    public static void broadcast(TeamData teamData) {
        // The pattern match also rejects a null file. Only a server quest file exposes a server to
        // send through.
        if (!(teamData.getFile() instanceof ServerQuestFile sqf)) return;
        MinecraftServer server = sqf.server;
        if (server == null) return;
        broadcastAll(server);
    }

    /** Broadcast the global snapshot to every online player on {@code server}. */
    public static void broadcastAll(MinecraftServer server) {
        // One packet is built and reused for every recipient.
        ServerGlobalSyncPacket packet = build();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            NetworkHelper.sendToPlayer(p, packet);
        }
    }

    /** Send the global snapshot to a single player. */
    public static void sendTo(ServerPlayer player) {
        NetworkHelper.sendToPlayer(player, build());
    }

    /**
     * The packet is built by walking ServerQuestFile.INSTANCE, not the teamData file. Only ids of
     * global quests and their tasks are sent. With no quest file the packet is empty and the
     * client wipes its cache.
     */
    private static ServerGlobalSyncPacket build() {
        List<long[]>  progress  = new ArrayList<>();
        List<Long> started   = new ArrayList<>();
        List<Long> completed = new ArrayList<>();

        BaseQuestFile file = ServerQuestFile.INSTANCE;
        if (file != null) {
            file.forAllQuests(quest -> {
                if (!ServerGlobalServer.isGlobalQuest(quest)) return;
                if (ServerGlobalProgress.isStarted(quest.id)) started.add(quest.id);
                if (ServerGlobalProgress.isCompleted(quest.id)) completed.add(quest.id);
                // tasks: pull stored progress / started / completed flags
                for (Task task : quest.getTasks()) {
                    long prog = ServerGlobalProgress.getProgress(task.id);
                    // Zero progress is left out. The client reads an absent id as 0.
                    if (prog != 0L) progress.add(new long[]{task.id, prog});
                    if (ServerGlobalProgress.isStarted(task.id)) started.add(task.id);
                    if (ServerGlobalProgress.isCompleted(task.id)) completed.add(task.id);
                }
            });
        }

        // Unboxed into primitive arrays for the packet.
        long[] s = started.stream().mapToLong(Long::longValue).toArray();
        long[] c = completed.stream().mapToLong(Long::longValue).toArray();
        return new ServerGlobalSyncPacket(progress, s, c);
    }
}
