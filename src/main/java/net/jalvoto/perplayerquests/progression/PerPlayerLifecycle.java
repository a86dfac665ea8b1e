package net.jalvoto.perplayerquests.progression;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.server.level.ServerPlayer;

/**
 * Stateless helpers that hook into the player lifecycle.
 */
public final class PerPlayerLifecycle {

    private PerPlayerLifecycle() {
    }

    /**
     * Invoked on login. Sends the joining player their personal slice and
     * broadcasts updated roster state to teammates.
     */
    public static void onJoin(ServerPlayer player) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) return;
        TeamData data = file.getTeamData(player).orElse(null);
        // Without team data, only the per-player slice and roster broadcast are skipped. UNIQUE
        // and Server-Global state are still sent.
        if (data != null) {
            PerPlayerServer.syncTo(data, player.getUUID());
            PerPlayerServer.broadcastTeam(data);
        }
        // Restore UNIQUE + Server-Global state pushed to the joining player only.
        UniqueSync.sendTo(player);
        ServerGlobalSync.sendTo(player);
    }
}
