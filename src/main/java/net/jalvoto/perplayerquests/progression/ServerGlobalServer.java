package net.jalvoto.perplayerquests.progression;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.jalvoto.perplayerquests.api.IServerGlobalQuest;

/**
 * Server side of the Server-Global store ({@link ServerGlobalProgress}): the progress of a
 * Server-Global quest's tasks is kept once for the whole server, whichever team makes it.
 */
public final class ServerGlobalServer {
    private ServerGlobalServer() {
    }

    public static boolean isGlobalQuest(Quest quest) {
        return quest instanceof IServerGlobalQuest g && g.ppq$isServerGlobal();
    }

    /** True for a Server-Global quest and for each of its tasks. */
    public static boolean isGlobalObject(QuestObject object) {
        return isGlobalQuest(object instanceof Task task ? task.getQuest() : object instanceof Quest quest ? quest : null);
    }

    /**
     * Stores a task's progress, clamped as FTB Quests clamps it, sets or clears the started and
     * completed flags of the task and its quest to match, and sends the store to every player.
     */
    public static void setProgress(TeamData teamData, Task task, long progress) {
        long value = Math.max(0L, Math.min(progress, task.getMaxProgress()));
        ServerGlobalProgress.setProgress(task.id, value);
        Quest quest = task.getQuest();
        boolean questStarted = false;
        boolean questCompleted = true;
        for (Task t : quest.getTasks()) {
            long p = ServerGlobalProgress.getProgress(t.id);
            mark(t.id, p > 0L, p >= t.getMaxProgress());
            questStarted |= p > 0L;
            questCompleted &= p >= t.getMaxProgress();
        }
        mark(quest.id, questStarted, questCompleted);
        ServerGlobalSync.broadcast(teamData);
    }

    /** Changes a flag only when it changes, so a flag that stays keeps its first time. */
    private static void mark(long id, boolean started, boolean completed) {
        if (ServerGlobalProgress.isStarted(id) != started) ServerGlobalProgress.setStarted(id, started);
        if (ServerGlobalProgress.isCompleted(id) != completed) ServerGlobalProgress.setCompleted(id, completed);
    }
}
