/*
 * Implements admin commands that reset, complete or resync per-player quest progress for a chosen
 * set of players, plus two server-wide operations on UNIQUE claims and Server-Global progress.
 * Each player command first checks that a quest file is loaded and resolves the hex argument to a
 * quest object. It then loops over the targets, skipping players whose team data is not an
 * IPerPlayerStore. Each remaining player gets a personal resync, and every touched team is
 * broadcast once after the loop. Each command returns the number of affected players, or 1 or 0
 * for the single-quest operations, and reports the outcome to the command source.
 */
package net.jalvoto.perplayerquests.progression;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side admin command logic for per-player progress. Methods iterate the
 * resolved target set, never "all members", then resync the touched players
 * and broadcast the affected teams.
 *
 * <p>Quest-object args arrive as hex IDs ({@code String}) and are resolved
 * inside the command bodies.
 */
public final class PerPlayerCommands {

    /**
     * Static-only holder; never instantiated.
     */
    private PerPlayerCommands() {
    }

    /** Parses a hex id; returns 0 for no/invalid match. */
    private static long resolveId(BaseQuestFile file, String idOrCode) {
        // Trimming lets padded input like " 1A2B " still parse. An empty Optional, or any
        // throwable (including the NullPointerException from a null argument), yields 0 instead of
        // propagating.
        try {
            return QuestObjectBase.parseHexId(idOrCode.trim()).orElse(0L);
        } catch (Throwable t) {
            return 0L;
        }
    }

    /** Wipe one player's slice for the given task, or for a quest and its tasks. */
    public static int reset(CommandSourceStack source, Collection<ServerPlayer> players, String questObjectId) {
        // Every command bails out with 0 before touching players when no server quest file exists.
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) {
            source.sendFailure(Component.literal("No quest file loaded."));
            return 0;
        }
        long id = resolveId(file, questObjectId);
        QuestObjectBase obj = file.getBase(id);
        if (obj == null) {
            source.sendFailure(Component.literal("Object not found: " + questObjectId));
            return 0;
        }
        int count = 0;
        // A set means a team with several targeted players is broadcast once; for example, three
        // players across two teams gives count 3 but only two broadcasts.
        Set<TeamData> touchedTeams = new HashSet<>();
        for (ServerPlayer player : players) {
            TeamData data = file.getTeamData(player).orElse(null);
            // Players skipped here are not counted and not synced.
            if (!(data instanceof IPerPlayerStore store)) continue;
            UUID uuid = player.getUUID();
            // Only Task and Quest objects clear anything; any other object type still gets the
            // player marked, synced and counted.
            if (obj instanceof Task task) {
                store.mqt$clearPerPlayer(uuid, task.id);
            } else if (obj instanceof Quest quest) {
                // Every task entry of the quest is cleared first, then the quest's own entry, so
                // no task flag survives the quest reset.
                for (Task t : quest.getTasksAsList()) store.mqt$clearPerPlayer(uuid, t.id);
                store.mqt$clearPerPlayer(uuid, quest.id);
            }
            data.markDirty();
            // syncTo only sends if this player is found among the team's online members.
            PerPlayerServer.syncTo(data, uuid);
            touchedTeams.add(data);
            count++;
        }
        for (TeamData data : touchedTeams) PerPlayerServer.broadcastTeam(data);
        // The lambda below needs an effectively final copy because count is reassigned in the
        // loop.
        final int fc = count;
        source.sendSuccess(() -> Component.literal("Reset per-player progress for " + fc + " player(s)."), true);
        return count;
    }

    /** Mark one player's slice for the given object as complete. */
    public static int complete(CommandSourceStack source, Collection<ServerPlayer> players, String questObjectId) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) {
            source.sendFailure(Component.literal("No quest file loaded."));
            return 0;
        }
        long id = resolveId(file, questObjectId);
        QuestObjectBase obj = file.getBase(id);
        if (obj == null) {
            source.sendFailure(Component.literal("Object not found: " + questObjectId));
            return 0;
        }
        int count = 0;
        Set<TeamData> touchedTeams = new HashSet<>();
        for (ServerPlayer player : players) {
            TeamData data = file.getTeamData(player).orElse(null);
            if (!(data instanceof IPerPlayerStore)) continue;
            // The progress writes run inside the file's player context for this player, and only
            // after the store check above.
            file.withPlayerContext(player, () -> {
                if (obj instanceof Task task) {
                    // Setting progress to the task's max progress makes it full; a quest sets each
                    // of its tasks this way, and other object types change nothing.
                    data.setProgress(task, task.getMaxProgress());
                } else if (obj instanceof Quest quest) {
                    for (Task t : quest.getTasksAsList()) data.setProgress(t, t.getMaxProgress());
                }
            });
            PerPlayerServer.syncTo(data, player.getUUID());
            touchedTeams.add(data);
            count++;
        }
        for (TeamData data : touchedTeams) PerPlayerServer.broadcastTeam(data);
        final int fc = count;
        source.sendSuccess(() -> Component.literal("Completed per-player for " + fc + " player(s)."), true);
        return count;
    }

    /** Reset all per-player quests under a chapter. */
    public static int resetChapter(CommandSourceStack source, Collection<ServerPlayer> players, String chapterId) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) {
            source.sendFailure(Component.literal("No quest file loaded."));
            return 0;
        }
        long id = resolveId(file, chapterId);
        QuestObjectBase obj = file.getBase(id);
        // Anything other than a Chapter, including an unresolved id, is rejected with a message.
        if (!(obj instanceof Chapter chapter)) {
            source.sendFailure(Component.literal("Not a chapter: " + chapterId));
            return 0;
        }
        int count = 0;
        Set<TeamData> touchedTeams = new HashSet<>();
        for (ServerPlayer player : players) {
            TeamData data = file.getTeamData(player).orElse(null);
            if (!(data instanceof IPerPlayerStore store)) continue;
            UUID uuid = player.getUUID();
            file.withPlayerContext(player, () -> {
                for (Quest quest : chapter.getQuests()) {
                    // resetQuest ignores quests not flagged per-player. For flagged quests, it
                    // forces a reset progress change and then clears the task and quest entries
                    // for this UUID.
                    PerPlayerReset.resetQuest(store, data, uuid, quest);
                }
            });
            data.markDirty();
            PerPlayerServer.syncTo(data, uuid);
            touchedTeams.add(data);
            count++;
        }
        for (TeamData data : touchedTeams) PerPlayerServer.broadcastTeam(data);
        final int fc = count;
        source.sendSuccess(() -> Component.literal("Reset per-player progress in chapter for " + fc + " player(s)."), true);
        return count;
    }

    /** Reset all per-player quests anywhere in the file. */
    public static int resetAll(CommandSourceStack source, Collection<ServerPlayer> players) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) {
            source.sendFailure(Component.literal("No quest file loaded."));
            return 0;
        }
        int count = 0;
        Set<TeamData> touchedTeams = new HashSet<>();
        for (ServerPlayer player : players) {
            TeamData data = file.getTeamData(player).orElse(null);
            if (!(data instanceof IPerPlayerStore store)) continue;
            UUID uuid = player.getUUID();
            file.withPlayerContext(player, () ->
                    file.forAllQuests(quest -> PerPlayerReset.resetQuest(store, data, uuid, quest)));
            data.markDirty();
            PerPlayerServer.syncTo(data, uuid);
            touchedTeams.add(data);
            count++;
        }
        for (TeamData data : touchedTeams) PerPlayerServer.broadcastTeam(data);
        final int fc = count;
        source.sendSuccess(() -> Component.literal("Reset all per-player progress for " + fc + " player(s)."), true);
        return count;
    }

    /** Force re-packet for the given players. */
    public static int resync(CommandSourceStack source, Collection<ServerPlayer> players) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) {
            source.sendFailure(Component.literal("No quest file loaded."));
            return 0;
        }
        int count = 0;
        Set<TeamData> touchedTeams = new HashSet<>();
        for (ServerPlayer player : players) {
            TeamData data = file.getTeamData(player).orElse(null);
            // Unlike the other player commands, any team data is accepted here. syncTo and
            // broadcastTeam themselves return early when the data is not an IPerPlayerStore, but
            // such players are still counted.
            if (data == null) continue;
            PerPlayerServer.syncTo(data, player.getUUID());
            // The UNIQUE claim state is pushed to the player separately from the per-player slice.
            UniqueSync.sendTo(player);
            touchedTeams.add(data);
            count++;
        }
        for (TeamData data : touchedTeams) PerPlayerServer.broadcastTeam(data);
        final int fc = count;
        source.sendSuccess(() -> Component.literal("Resynced " + fc + " player(s)."), true);
        return count;
    }

    /** Snapshot of the team's online members. */
    public static List<ServerPlayer> onlineMembers(TeamData data) {
        // List.copyOf returns an unmodifiable copy, so later roster changes do not alter the
        // returned list.
        return List.copyOf(data.getOnlineMembers());
    }

    /** Admin op: force-release a UNIQUE quest claim. */
    public static int releaseUnique(CommandSourceStack source, String questObjectId) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) {
            source.sendFailure(Component.literal("No quest file loaded."));
            return 0;
        }
        long id = resolveId(file, questObjectId);
        QuestObjectBase obj = file.getBase(id);
        // Rejects unresolved ids, non-quest objects, and quests that UniqueGate does not report as
        // unique.
        if (!(obj instanceof Quest quest) || !UniqueGate.isUnique(quest)) {
            source.sendFailure(Component.literal("Not a UNIQUE quest: " + questObjectId));
            return 0;
        }
        // An unclaimed quest returns 0 without releasing or broadcasting anything.
        if (!UniqueClaims.isClaimed(quest.id)) {
            source.sendFailure(Component.literal("Quest is not claimed."));
            return 0;
        }
        UniqueClaims.release(quest.id);
        // After the release, UniqueSync broadcasts through the command source's server.
        UniqueSync.broadcastAll(source.getServer());
        source.sendSuccess(() -> Component.literal("Released UNIQUE claim on ").append(quest.getTitle()).append(Component.literal(".")), true);
        return 1;
    }

    /** Admin op: reset Server-Global progress for a quest. */
    public static int resetGlobal(CommandSourceStack source, String questObjectId) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) {
            source.sendFailure(Component.literal("No quest file loaded."));
            return 0;
        }
        long id = resolveId(file, questObjectId);
        QuestObjectBase obj = file.getBase(id);
        // Only quests that ServerGlobalServer reports as global are accepted; others fail with the
        // id echoed back.
        if (!(obj instanceof Quest quest) || !ServerGlobalServer.isGlobalQuest(quest)) {
            source.sendFailure(Component.literal("Not a Server-Global quest: " + questObjectId));
            return 0;
        }
        // Task entries are cleared before the quest entry, the same order reset uses, and then a
        // single broadcast follows.
        for (Task t : quest.getTasksAsList()) ServerGlobalProgress.clear(t.id);
        ServerGlobalProgress.clear(quest.id);
        ServerGlobalSync.broadcastAll(source.getServer());
        source.sendSuccess(() -> Component.literal("Reset Server-Global progress for ").append(quest.getTitle()).append(Component.literal(".")), true);
        return 1;
    }
}
