package net.jalvoto.perplayerquests.progression;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.util.ProgressChange;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.jalvoto.perplayerquests.api.IPerPlayerObject;

/**
 * Server-side reset helpers for per-player progress and UNIQUE claims.
 */
public final class PerPlayerReset {

    private PerPlayerReset() {
    }

    /** Clears the object for every online member, resyncs them and sends the team its roster. */
    public static void reset(TeamData teamData, long objId) {
        // Teams without a per-player store are left untouched.
        if (!(teamData instanceof IPerPlayerStore store)) return;
        // Only online members are cleared. Offline members keep their slot for this object.
        for (ServerPlayer p : teamData.getOnlineMembers()) {
            store.mqt$clearPerPlayer(p.getUUID(), objId);
        }
        // Clearing and syncing are separate loops, so no player is synced before every member has
        // been cleared.
        for (ServerPlayer p : teamData.getOnlineMembers()) {
            PerPlayerServer.syncTo(teamData, p.getUUID());
        }
        PerPlayerServer.broadcastTeam(teamData);
    }

    /** Per-quest reset operating on every task plus the quest stamp. */
    public static void resetQuest(IPerPlayerStore store, TeamData data, UUID targetId, Quest quest) {
        // Non-per-player quests are a no-op, which lets chapter and file-wide resets pass every
        // quest here.
        if (!(quest instanceof IPerPlayerObject ppo) || !ppo.mqt$isPerPlayer()) return;
        // The team-level reset for targetId runs first. The per-player slots are cleared after it:
        // tasks first, then the quest stamp.
        ProgressChange change = new ProgressChange(quest, targetId);
        change.setReset(true);
        quest.forceProgressRaw(data, change);
        for (Task t : quest.getTasksAsList()) {
            store.mqt$clearPerPlayer(targetId, t.id);
        }
        store.mqt$clearPerPlayer(targetId, quest.id);
    }

    /** Quest-level complete: marks every task of the quest complete. */
    public static void completeQuest(TeamData data, Quest quest) {
        if (!(quest instanceof IPerPlayerObject ppo) || !ppo.mqt$isPerPlayer()) return;
        for (Task t : quest.getTasksAsList()) {
            data.setProgress(t, t.getMaxProgress());
        }
    }

    /** Strips any UNIQUE claim on the given quest id and broadcasts the change. */
    public static void releaseUnique(TeamData teamData, long questId) {
        // Unclaimed is a no-op with no broadcast.
        if (!UniqueClaims.isClaimed(questId)) return;
        UniqueClaims.release(questId);
        // The broadcast only happens with a server-side quest file and a live server. Otherwise
        // the claim is released without notifying anyone.
        if (teamData.getFile() instanceof ServerQuestFile sqf) {
            MinecraftServer server = sqf.server;
            if (server != null) UniqueSync.broadcastAll(server);
        }
    }
}
