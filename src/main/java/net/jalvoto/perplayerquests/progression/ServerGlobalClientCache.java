package net.jalvoto.perplayerquests.progression;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.perplayerquests.network.ServerGlobalSyncPacket;

/**
 * CLIENT view of server_global progress. Replaces the local global task/quest state with the
 * snapshot pushed from the server, then refreshes the open screen.
 */
@OnlyIn(Dist.CLIENT)
public final class ServerGlobalClientCache {

    private ServerGlobalClientCache() {}

    /**
     * The cache is cleared first so ids missing from the snapshot drop out. The screen is
     * refreshed last, so it only reads the fully rebuilt state.
     */
    public static void apply(ServerGlobalSyncPacket packet) {
        ServerGlobalProgress.clearAll();
        // Each pair is task id then progress. setProgress discards zero or negative values.
        for (long[] pair : packet.progress()) ServerGlobalProgress.setProgress(pair[0], pair[1]);
        for (long id : packet.started()) ServerGlobalProgress.setStarted(id, true);
        for (long id : packet.completed()) ServerGlobalProgress.setCompleted(id, true);
        ServerGlobalScreenRefresh.refresh();
    }
}
