/*
 * Handles an admin request on the server: the sender needs permission level 2 and the server quest
 * file must be loaded, or nothing happens. RELEASE_UNIQUE and RESET_GLOBAL act on the addressed
 * quest and return early. RESET_ALL, RESET and COMPLETE act on the target player's team data,
 * which is found through the online player or, when the target is offline, through the target's
 * FTB Teams team. Every path that reaches the end clears cached progress, sends a per-player sync
 * to an online target and broadcasts to the team.
 */
package net.jalvoto.perplayerquests.progression;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.util.ProgressChange;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.jalvoto.perplayerquests.network.PerPlayerAdminPacket;

public final class PerPlayerAdminHandler {
    private PerPlayerAdminHandler() {
    }

    public static void handle(ServerPlayer sender, PerPlayerAdminPacket packet) {
        // A sender without permission level 2 gets no feedback at all.
        if (!sender.hasPermissions(2)) return;
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) return;

        // RESET_ALL ignores the object id, so the object lookup is skipped for it.
        boolean resetAll = packet.action() == PerPlayerAdminPacket.Action.RESET_ALL;
        QuestObjectBase obj = null;
        if (!resetAll) {
            // An id that matches no quest object ends handling silently.
            obj = file.getBase(packet.objectId());
            if (obj == null) return;
            if (packet.action() == PerPlayerAdminPacket.Action.RELEASE_UNIQUE) {
                handleReleaseUnique(sender, obj);
                return;
            }
            if (packet.action() == PerPlayerAdminPacket.Action.RESET_GLOBAL) {
                handleResetGlobal(sender, obj);
                return;
            }
        }

        ServerPlayer target = sender.server.getPlayerList().getPlayer(packet.target());
        UUID targetId = packet.target();
        // An offline target is looked up by team id; mqt$teamOf falls back to the player UUID
        // itself when FTB Teams knows no team for it.
        TeamData data = target != null
            ? file.getTeamData(target).orElse(null)
            : file.getNullableTeamData(mqt$teamOf(targetId));
        // The pattern test also rejects null data, for example an offline target whose team data
        // is not loaded.
        if (!(data instanceof IPerPlayerStore store)) {
            sender.sendSystemMessage(Component.literal("Target has no quest data loaded."));
            return;
        }

        if (resetAll) {
            Runnable doReset = () -> file.forAllQuests(quest ->
                PerPlayerReset.resetQuest(store, data, targetId, quest));
            // On the server, PerPlayerActor.resolve reads ServerQuestFile's current player, so
            // this context makes per-player reads during the reset resolve to the target. An
            // offline target is reset without that context.
            if (target != null) file.withPlayerContext(target, doReset);
            else doReset.run();
            data.markDirty();
            sender.sendSystemMessage(Component.literal("Reset all per-player progress for target."));
        } else {
            // The lambdas below need an effectively final copy, because obj is reassigned above.
            QuestObjectBase finalObj = obj;
            switch (packet.action()) {
                case RESET -> {
                    Runnable doReset = () -> {
                        // A chapter resets each of its quests. Any other object goes through
                        // resetObject.
                        if (finalObj instanceof Chapter chapter) {
                            for (Quest quest : chapter.getQuests()) PerPlayerReset.resetQuest(store, data, targetId, quest);
                        } else {
                            resetObject(store, data, targetId, finalObj);
                        }
                    };
                    if (target != null) file.withPlayerContext(target, doReset);
                    else doReset.run();
                    data.markDirty();
                    sender.sendSystemMessage(Component.literal("Reset per-player progress for target."));
                }
                case COMPLETE -> {
                    // Force-completing runs only inside the target's player context, so an offline
                    // target gets a message and no change, although the sync steps below still
                    // run.
                    if (target != null) {
                        file.withPlayerContext(target, () -> {
                            if (finalObj instanceof Chapter chapter) {
                                for (Quest quest : chapter.getQuests()) PerPlayerReset.completeQuest(data, quest);
                            } else if (finalObj instanceof Task task) {
                                // A task is completed by setting its progress straight to its
                                // maximum.
                                data.setProgress(task, task.getMaxProgress());
                            } else if (finalObj instanceof Quest quest) {
                                PerPlayerReset.completeQuest(data, quest);
                            }
                        });
                        sender.sendSystemMessage(Component.literal("Completed per-player for target."));
                    } else {
                        sender.sendSystemMessage(Component.literal("Target must be online to force-complete."));
                    }
                }
                // Any other action changes nothing here but still reaches the cache clear and the
                // syncs below.
                default -> {
                }
            }
        }

        // Clearing the cache makes later reads recompute from the changed store. Only an online
        // target can receive its own sync, while the team broadcast always runs.
        data.clearCachedProgress();
        if (target != null) PerPlayerServer.syncTo(data, targetId);
        PerPlayerServer.broadcastTeam(data);
    }

    /**
     * Applies the FTB Quests reset through a ProgressChange attributed to targetId, then clears
     * the per-player layer: a single per-player entry for a task, or the whole quest through
     * PerPlayerReset. Chapters never reach this method.
     */
    private static void resetObject(IPerPlayerStore store, TeamData data, UUID targetId, QuestObjectBase obj) {
        ProgressChange change = new ProgressChange(obj, targetId);
        change.setReset(true);
        obj.forceProgressRaw(data, change);
        if (obj instanceof Task task) {
            store.mqt$clearPerPlayer(targetId, task.id);
        } else if (obj instanceof Quest quest) {
            PerPlayerReset.resetQuest(store, data, targetId, quest);
        }
    }

    /**
     * Objects that are not quests are ignored silently. The sender's own team data drives the
     * release, and wasClaimed is read before releasing so the message reports the state the quest
     * had beforehand.
     */
    private static void handleReleaseUnique(ServerPlayer sender, QuestObjectBase obj) {
        if (obj instanceof Quest quest) {
            if (!UniqueGate.isUnique(quest)) {
                sender.sendSystemMessage(Component.literal("Quest is not UNIQUE."));
                return;
            }
            TeamData data = quest.getQuestFile().getTeamData(sender).orElse(null);
            if (data == null) return;
            boolean wasClaimed = UniqueClaims.isClaimed(quest.id);
            PerPlayerReset.releaseUnique(data, quest.id);
            data.clearCachedProgress();
            if (wasClaimed) {
                sender.sendSystemMessage(Component.literal("Released UNIQUE claim on ")
                    .append(quest.getTitle()).append(Component.literal(".")));
            } else {
                sender.sendSystemMessage(Component.literal("Quest was not claimed."));
            }
        }
    }

    /**
     * Clears Server-Global progress for every task of the quest and for the quest itself, then
     * broadcasts through the sender's team data when it exists. Objects that are not quests, and
     * quests that are not global, only get a message.
     */
    private static void handleResetGlobal(ServerPlayer sender, QuestObjectBase obj) {
        if (obj instanceof Quest quest && ServerGlobalServer.isGlobalQuest(quest)) {
            for (Task t : quest.getTasksAsList()) {
                ServerGlobalProgress.clear(t.id);
            }
            ServerGlobalProgress.clear(quest.id);
            TeamData data = quest.getQuestFile().getTeamData(sender).orElse(null);
            if (data != null) {
                data.clearCachedProgress();
                ServerGlobalSync.broadcast(data);
            }
            sender.sendSystemMessage(Component.literal("Reset Server-Global progress for ")
                .append(quest.getTitle()).append(Component.literal(".")));
        } else {
            sender.sendSystemMessage(Component.literal("Quest is not Server-Global."));
        }
    }

    /**
     * Maps a player UUID to its FTB Teams team id, or returns the player UUID when no team is
     * found.
     */
    private static UUID mqt$teamOf(UUID player) {
        return FTBTeamsAPI.api().getManager().getTeamForPlayerID(player)
            .map(t -> t.getTeamId()).orElse(player);
    }
}
