package net.jalvoto.perplayerquests.progression;

import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.jalvoto.perplayerquests.api.IPerPlayerObject;
import net.jalvoto.perplayerquests.network.NetworkHelper;
import net.jalvoto.perplayerquests.network.PerPlayerSyncPacket;
import net.jalvoto.perplayerquests.network.PerPlayerTeamSyncPacket;

/**
 * Server-side broadcast helpers. {@link #afterTaskProgress(TeamData, Task, UUID)}
 * mirrors the team-level cascade with a per-player dependency check, then
 * re-syncs state. All recipient sets are restricted to currently-online players.
 */
public final class PerPlayerServer {

    private PerPlayerServer() {
    }

    public static boolean mqt$isPerPlayer(Object questObject) {
        return questObject instanceof IPerPlayerObject ppo && ppo.mqt$isPerPlayer();
    }

    /**
     * Post-mutation hook. Call after progress changes for {@code task}. Marks
     * the task and its parent quest for {@code actor} when fully satisfied,
     * then syncs that player and broadcasts.
     */
    public static void afterTaskProgress(TeamData teamData, Task task, UUID actor) {
        if (!(teamData instanceof IPerPlayerStore store)) return;
        // Detect transitions by comparing against the stored completion flag.
        long progress = store.mqt$getPerPlayerProgress(actor, task.id);
        // Progress above max still counts as complete.
        boolean nowComplete = progress >= task.getMaxProgress();
        // Only transitions are acted on. An unchanged state still resyncs below but flips no
        // flags.
        boolean wasComplete = store.mqt$isPerPlayerCompleted(actor, task.id);

        if (nowComplete && !wasComplete) {
            // Read before the task flips, so UniqueGate fires only when this call newly completes
            // the quest.
            boolean questWasComplete = store.mqt$isPerPlayerCompleted(actor, task.getQuest().id);

            // Only run the full completion cascade when the quest's dependencies
            // are complete; otherwise just record the task in the per-player slot.
            if (teamData.areDependenciesComplete(task.getQuest())) {
                // Run markTaskCompleted in per-player mode for this actor.
                store.ppq$beginPerPlayer(actor);
                try {
                    teamData.markTaskCompleted(task);
                } finally {
                    store.ppq$endPerPlayer();
                }
            } else {
                // With dependencies incomplete, only the task flag is set and no cascade runs.
                store.mqt$setPerPlayerCompleted(actor, task.id, true);
            }

            // Re-check quest completion now that the task flip happened.
            boolean questNowComplete = store.mqt$isPerPlayerCompleted(actor, task.getQuest().id);
            // Compares against the flag read before the flip, so a quest that was already complete
            // doesn't trigger UniqueGate again.
            if (questNowComplete && !questWasComplete) {
                // Notify UNIQUE handling of the newly completed quest.
                UniqueGate.onCompleted(teamData, task.getQuest(), actor);
            }
        } else if (!nowComplete && wasComplete) {
            // Progress dropped below max; clear task and quest bools.
            store.mqt$setPerPlayerCompleted(actor, task.id, false);
            // One incomplete task means the quest can't be complete, so its flag is cleared too.
            store.mqt$setPerPlayerCompleted(actor, task.getQuest().id, false);
        }
        // Runs on every call, transition or not.
        syncTo(teamData, actor);
        broadcastTeam(teamData);
    }

    /** Sends the actor's per-player slice (progress + flags) to that player. */
    public static void syncTo(TeamData teamData, UUID actor) {
        if (!(teamData instanceof IPerPlayerStore store)) return;
        ServerPlayer player = onlineMember(teamData, actor);
        // An offline actor gets no packet. Nothing is queued for later.
        if (player == null) return;

        final List<long[]> taskProgress = new ArrayList<>();
        final List<Long> started = new ArrayList<>();
        final List<Long> completed = new ArrayList<>();
        final List<long[]> repeatState = new ArrayList<>();
        teamData.getFile().forAllQuests(quest -> {
            if (PerPlayerServer.mqt$isPerPlayer(quest)) {
                if (store.mqt$isPerPlayerCompleted(actor, quest.id)) completed.add(quest.id);
                if (store.mqt$isPerPlayerStarted(actor, quest.id)) started.add(quest.id);
                int count = store.mqt$getPerPlayerCompletionCount(actor, quest.id);
                long when = store.mqt$getPerPlayerRepeatableTime(actor, quest.id);
                // Quests with zero completion count and zero repeat time are left out of the
                // packet.
                if (count != 0 || when != 0L) {
                    repeatState.add(new long[]{quest.id, count, when});
                }
            }
            // Tasks are checked on their own flag, so a per-player task under a non-per-player
            // quest is still sent.
            for (Task task : quest.getTasks()) {
                if (task instanceof IPerPlayerObject tppo && tppo.mqt$isPerPlayer()) {
                    long prog = store.mqt$getPerPlayerProgress(actor, task.id);
                    // Zero progress is omitted. Started and completed flags are still sent
                    // separately.
                    if (prog != 0) taskProgress.add(new long[]{task.id, prog});
                    if (store.mqt$isPerPlayerStarted(actor, task.id)) started.add(task.id);
                    if (store.mqt$isPerPlayerCompleted(actor, task.id)) completed.add(task.id);
                }
            }
        });
        long[] startedArr = started.stream().mapToLong(Long::longValue).toArray();
        long[] completedArr = completed.stream().mapToLong(Long::longValue).toArray();
        NetworkHelper.sendToPlayer(player, new PerPlayerSyncPacket(taskProgress, startedArr, completedArr, repeatState));
    }

    private static ServerPlayer onlineMember(TeamData teamData, UUID actor) {
        for (ServerPlayer p : teamData.getOnlineMembers()) {
            if (p.getUUID().equals(actor)) return p;
        }
        return null;
    }

    /**
     * Pushes the team's full per-player roster bool map to every online member.
     * Used after cascades (where a single completing action can flip many flags).
     */
    public static void broadcastTeam(TeamData teamData) {
        if (!(teamData instanceof IPerPlayerStore store)) return;
        // Recipients come from FTB Teams' online list, not TeamData.getOnlineMembers, and are
        // empty when not server-side.
        List<ServerPlayer> recipients = realOnlineMembers(teamData);
        if (recipients.isEmpty()) return;

        List<UUID> members = new ArrayList<>();
        for (ServerPlayer p : recipients) members.add(p.getUUID());

        List<PerPlayerTeamSyncPacket.Entry> entries = new ArrayList<>();
        List<PerPlayerTeamSyncPacket.RepeatEntry> repeatEntries = new ArrayList<>();
        teamData.getFile().forAllQuests(quest -> {
            if (PerPlayerServer.mqt$isPerPlayer(quest)) {
                // One entry per online member per per-player object, including false/false, so the
                // roster reflects resets. Example: 3 members × 4 objects = 12 entries.
                for (UUID member : members) {
                    entries.add(new PerPlayerTeamSyncPacket.Entry(member, quest.id,
                            store.mqt$isPerPlayerStarted(member, quest.id),
                            store.mqt$isPerPlayerCompleted(member, quest.id)));
                    int count = store.mqt$getPerPlayerCompletionCount(member, quest.id);
                    long when = store.mqt$getPerPlayerRepeatableTime(member, quest.id);
                    if (count != 0 || when != 0L) {
                        repeatEntries.add(new PerPlayerTeamSyncPacket.RepeatEntry(member, quest.id, count, when));
                    }
                }
            }
            for (Task task : quest.getTasks()) {
                if (task instanceof IPerPlayerObject tppo && tppo.mqt$isPerPlayer()) {
                    for (UUID member : members) {
                        entries.add(new PerPlayerTeamSyncPacket.Entry(member, task.id,
                                store.mqt$isPerPlayerStarted(member, task.id),
                                store.mqt$isPerPlayerCompleted(member, task.id)));
                    }
                }
            }
        });

        // With no per-player objects in the file, nothing is sent.
        if (entries.isEmpty() && repeatEntries.isEmpty()) return;
        PerPlayerTeamSyncPacket packet = new PerPlayerTeamSyncPacket(entries, repeatEntries);
        for (ServerPlayer p : recipients) {
            NetworkHelper.sendToPlayer(p, packet);
        }
    }

    /** Returns only the team's online recipients with FTB team-API presence. */
    private static List<ServerPlayer> realOnlineMembers(TeamData teamData) {
        // A missing or client-side file yields no recipients.
        if (teamData.getFile() == null || !teamData.getFile().isServerSide()) return List.of();
        Optional<Team> teamOpt = FTBTeamsAPI.api().getManager().getTeamByID(teamData.getTeamId());
        if (teamOpt.isEmpty()) return List.of();
        // Copied, so the caller's list doesn't change if team membership changes during the send.
        return List.copyOf(teamOpt.get().getOnlineMembers());
    }
}
