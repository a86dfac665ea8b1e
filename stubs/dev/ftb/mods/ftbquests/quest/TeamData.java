// Stand-in for FTB Quests' TeamData: one team's progress (task progress, started and completed
// objects, claimed rewards, completion counts and repeat cooldowns of repeatable quests), the
// progress cascade (task -> quest -> chapter), dependencies and exclusion, saved with
// serializeNBT/deserializeNBT and sent to the client with writeNetData/readNetData.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.snbt.SNBTCompoundTag;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.util.QuestKey;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;

import com.mojang.util.UndashedUuid;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class TeamData {
    private final UUID teamId;
    private final BaseQuestFile file;
    private boolean locked;
    private boolean dirty;
    private final Long2LongMap taskProgress = new Long2LongOpenHashMap();
    private final Long2LongMap started = new Long2LongOpenHashMap();
    private final Long2LongMap completed = new Long2LongOpenHashMap();
    private final Object2LongMap<QuestKey> claimedRewards = new Object2LongOpenHashMap<>();
    private final Long2IntMap completionCount = new Long2IntOpenHashMap();
    private final Long2LongMap repeatableTime = new Long2LongOpenHashMap();

    public TeamData(UUID teamId, BaseQuestFile file) {
        this.teamId = teamId;
        this.file = file;
    }

    public UUID getTeamId() {
        return teamId;
    }

    public BaseQuestFile getFile() {
        return file;
    }

    public boolean isLocked() {
        return locked;
    }

    public void markDirty() {
        dirty = true;
    }

    /** True once since the last change; the server then sends the change to the client. */
    public boolean takeDirty() {
        boolean was = dirty;
        dirty = false;
        return was;
    }

    /**
     * Does nothing in this stub, which keeps no cache; FTB Quests' TeamData clears its cached
     * progress values here.
     */
    public void clearCachedProgress() {
    }

    /** The team's members that are online; none on the client. */
    public Collection<ServerPlayer> getOnlineMembers() {
        if (!file.isServerSide()) return List.of();
        return FTBTeamsAPI.api().getManager().getTeamByID(teamId).map(t -> List.copyOf(t.getOnlineMembers())).orElse(List.of());
    }

    // ---- progress ----

    public long getProgress(Task task) {
        return taskProgress.get(task.id);
    }

    public void addProgress(Task task, long delta) {
        setProgress(task, getProgress(task) + delta);
    }

    public void setProgress(Task task, long progress) {
        if (locked) return;
        long value = Math.max(0L, Math.min(progress, task.getMaxProgress()));
        long previous = taskProgress.get(task.id);
        if (value == previous) return;
        if (value == 0L) taskProgress.remove(task.id);
        else taskProgress.put(task.id, value);
        if (value > 0L) {
            setStarted(task.id, true);
            setStarted(task.getQuest().id, true);
        }
        markDirty();
        if (value >= task.getMaxProgress()) {
            markTaskCompleted(task);
        } else if (isCompleted(task)) {
            setCompleted(task.id, false);
            setCompleted(task.getQuest().id, false);
        }
    }

    /** Clears the team's progress of a task. */
    public void resetProgress(Task task) {
        setProgress(task, 0L);
    }

    public boolean isStarted(QuestObject object) {
        return started.containsKey(object.id);
    }

    public boolean isCompleted(QuestObject object) {
        return completed.containsKey(object.id);
    }

    public void setStarted(long id, boolean value) {
        if (value) {
            if (!started.containsKey(id)) started.put(id, System.currentTimeMillis());
        } else {
            started.remove(id);
        }
        markDirty();
    }

    public void setCompleted(long id, boolean value) {
        if (value) {
            if (!completed.containsKey(id)) completed.put(id, System.currentTimeMillis());
        } else {
            completed.remove(id);
        }
        markDirty();
    }

    /** A task reached its maximum: the members are told, and the quest completes with its last task. */
    public void markTaskCompleted(Task task) {
        setCompleted(task.id, true);
        for (ServerPlayer player : getOnlineMembers()) {
            player.sendSystemMessage(Component.literal("Task complete: ").append(task.getTitle()));
        }
        Quest quest = task.getQuest();
        for (Task t : quest.getTasks()) {
            if (!isCompleted(t)) return;
        }
        markQuestCompleted(quest);
    }

    private void markQuestCompleted(Quest quest) {
        if (isCompleted(quest)) return;
        setCompleted(quest.id, true);
        for (ServerPlayer player : getOnlineMembers()) {
            player.sendSystemMessage(Component.literal("Quest complete: ").append(quest.getTitle()));
        }
        Chapter chapter = quest.getChapter();
        for (Quest q : chapter.getQuests()) {
            if (!isCompleted(q)) return;
        }
        setCompleted(chapter.id, true);
    }

    // ---- starting a quest ----

    public boolean areDependenciesComplete(Quest quest) {
        return quest.areDependenciesComplete(this);
    }

    public boolean areDependenciesVisible(Quest quest) {
        return quest.areDependenciesVisible(this);
    }

    public boolean isExcludedByOtherQuestline(QuestObject object) {
        return object instanceof Excludable e && e.isQuestObjectExcluded(this);
    }

    public boolean canStartTasks(Quest quest) {
        return areDependenciesComplete(quest) && !isExcludedByOtherQuestline(quest)
                && getMilliSecondsUntilRepeatable(quest) <= 0L;
    }

    /** Why the quest cannot be started, or null when it can. */
    public Component getCannotStartReason(Quest quest) {
        if (!areDependenciesComplete(quest)) return Component.literal("Dependencies not complete");
        if (isExcludedByOtherQuestline(quest)) return Component.literal("Excluded by another questline");
        long wait = getMilliSecondsUntilRepeatable(quest);
        if (wait > 0L) return Component.literal("Repeatable in " + (wait + 999L) / 1000L + "s");
        return null;
    }

    // ---- rewards and repeatable quests ----

    public long getMilliSecondsUntilRepeatable(Quest quest) {
        if (!quest.canBeRepeated() || quest.getRepeatCooldown() == 0L) return 0L;
        long now = System.currentTimeMillis();
        long when = repeatableTime.get(quest.id);
        return now >= when ? 0L : when - now;
    }

    public void clearRepeatCooldown(Quest quest) {
        repeatableTime.remove(quest.id);
        markDirty();
    }

    public int getCompletionCount(Quest quest) {
        if (!quest.canBeRepeated()) return isCompleted(quest) ? 1 : 0;
        return completionCount.get(quest.id);
    }

    public boolean isRewardClaimed(UUID player, Reward reward) {
        return claimedRewards.containsKey(QuestKey.create(player, reward.id));
    }

    /** Forgets which rewards of the quest the player (every player when null) has claimed. */
    public void unclaimRewards(UUID player, Quest quest) {
        for (Reward reward : quest.getRewards()) {
            claimedRewards.keySet().removeIf(k -> k.id() == reward.id && (player == null || k.uuid().equals(player)));
        }
        markDirty();
    }

    public void claimReward(ServerPlayer player, Reward reward, boolean notify, long when) {
        if (isRewardClaimed(player.getUUID(), reward) || !isCompleted(reward.getQuest())) return;
        markRewardAsClaimed(player.getUUID(), reward, when);
        reward.claim(player, notify);
    }

    /**
     * Once the player has claimed every reward of a repeatable quest, its completion is counted,
     * its cooldown starts and it is reset for that player.
     */
    public void markRewardAsClaimed(UUID player, Reward reward, long date) {
        claimedRewards.put(QuestKey.create(player, reward.id), date);
        markDirty();
        Quest quest = reward.getQuest();
        if (!quest.canBeRepeated()) return;
        for (Reward r : quest.getRewards()) {
            if (!isRewardClaimed(player, r)) return;
        }
        completionCount.merge(quest.id, 1, Integer::sum);
        repeatableTime.put(quest.id, date + quest.getRepeatCooldown() * 1000L);
        quest.resetProgressIfRepeatable(this, player);
    }

    // ---- team changes ----

    /** Takes in the progress of another team's data (a player joining this party). */
    public void mergeData(TeamData from) {
        from.taskProgress.forEach((id, value) -> taskProgress.mergeLong(id, value, Math::max));
        from.started.forEach((id, time) -> started.putIfAbsent(id, time));
        from.completed.forEach((id, time) -> completed.putIfAbsent(id, time));
        from.claimedRewards.forEach(claimedRewards::putIfAbsent);
        markDirty();
    }

    /** Replaces this data's progress with a copy of another's. */
    public void copyData(TeamData from) {
        taskProgress.clear();
        started.clear();
        completed.clear();
        claimedRewards.clear();
        completionCount.clear();
        repeatableTime.clear();
        mergeData(from);
        completionCount.putAll(from.completionCount);
        repeatableTime.putAll(from.repeatableTime);
    }

    // ---- saving and syncing ----

    public SNBTCompoundTag serializeNBT() {
        SNBTCompoundTag nbt = new SNBTCompoundTag();
        nbt.putUUID("uuid", teamId);
        nbt.putBoolean("lock", locked);
        nbt.put("task_progress", writeMap(taskProgress));
        nbt.put("started", writeMap(started));
        nbt.put("completed", writeMap(completed));
        nbt.put("repeatable_time", writeMap(repeatableTime));
        CompoundTag counts = new CompoundTag();
        completionCount.forEach((id, count) -> counts.putInt(QuestObjectBase.getCodeString(id), count));
        nbt.put("completion_count", counts);
        CompoundTag claimed = new CompoundTag();
        claimedRewards.forEach((key, time) -> {
            CompoundTag byPlayer = claimed.getCompound(UndashedUuid.toString(key.uuid()));
            byPlayer.putLong(QuestObjectBase.getCodeString(key.id()), time);
            claimed.put(UndashedUuid.toString(key.uuid()), byPlayer);
        });
        nbt.put("claimed_rewards", claimed);
        return nbt;
    }

    public void deserializeNBT(SNBTCompoundTag nbt) {
        locked = nbt.getBoolean("lock");
        readMap(nbt.getCompound("task_progress"), taskProgress);
        readMap(nbt.getCompound("started"), started);
        readMap(nbt.getCompound("completed"), completed);
        readMap(nbt.getCompound("repeatable_time"), repeatableTime);
        completionCount.clear();
        CompoundTag counts = nbt.getCompound("completion_count");
        for (String key : counts.getAllKeys()) completionCount.put(QuestObjectBase.parseCodeString(key), counts.getInt(key));
        claimedRewards.clear();
        CompoundTag claimed = nbt.getCompound("claimed_rewards");
        for (String player : claimed.getAllKeys()) {
            CompoundTag byPlayer = claimed.getCompound(player);
            for (String key : byPlayer.getAllKeys()) {
                claimedRewards.put(QuestKey.create(UndashedUuid.fromString(player), QuestObjectBase.parseCodeString(key)), byPlayer.getLong(key));
            }
        }
    }

    private static CompoundTag writeMap(Long2LongMap map) {
        CompoundTag tag = new CompoundTag();
        map.forEach((id, value) -> tag.putLong(QuestObjectBase.getCodeString(id), value));
        return tag;
    }

    private static void readMap(CompoundTag tag, Long2LongMap map) {
        map.clear();
        for (String key : tag.getAllKeys()) map.put(QuestObjectBase.parseCodeString(key), tag.getLong(key));
    }

    public void writeNetData(FriendlyByteBuf buffer) {
        buffer.writeBoolean(locked);
        writeProgressNetData(buffer);
    }

    public void readNetData(FriendlyByteBuf buffer) {
        locked = buffer.readBoolean();
        readProgressNetData(buffer);
    }

    /** The team's own progress alone, as the server sends it after a change. */
    public void writeProgressNetData(FriendlyByteBuf buffer) {
        for (Long2LongMap map : List.of(taskProgress, started, completed, repeatableTime)) {
            buffer.writeVarInt(map.size());
            map.forEach((id, value) -> buffer.writeLong(id).writeVarLong(value));
        }
        buffer.writeVarInt(completionCount.size());
        completionCount.forEach((id, count) -> buffer.writeLong(id).writeVarInt(count));
        buffer.writeVarInt(claimedRewards.size());
        claimedRewards.forEach((key, time) -> buffer.writeUUID(key.uuid()).writeLong(key.id()).writeVarLong(time));
    }

    public void readProgressNetData(FriendlyByteBuf buffer) {
        for (Long2LongMap map : List.of(taskProgress, started, completed, repeatableTime)) {
            map.clear();
            for (int i = buffer.readVarInt(); i > 0; i--) map.put(buffer.readLong(), buffer.readVarLong());
        }
        completionCount.clear();
        for (int i = buffer.readVarInt(); i > 0; i--) completionCount.put(buffer.readLong(), buffer.readVarInt());
        claimedRewards.clear();
        for (int i = buffer.readVarInt(); i > 0; i--) claimedRewards.put(QuestKey.create(buffer.readUUID(), buffer.readLong()), buffer.readVarLong());
    }
}
