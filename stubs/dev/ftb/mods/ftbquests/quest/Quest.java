// Stand-in for FTB Quests' Quest: tasks, rewards, dependencies, repeat settings and an optional
// exclusion limit (of the quests that depend on this one, at most that many can be completed).
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.util.ProgressChange;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;

public class Quest extends QuestObject implements Excludable, Movable {
    private final Chapter chapter;
    private final List<Task> tasks = new ArrayList<>();
    private final List<Reward> rewards = new ArrayList<>();
    private final List<QuestObject> dependencies = new ArrayList<>();
    private long[] dependencyIds = new long[0];
    private boolean canRepeat;
    private long repeatCooldown;
    private int exclusionLimit;

    public Quest(Chapter chapter, long id) {
        super(id);
        this.chapter = chapter;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return chapter.file;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public List<Task> getTasksAsList() {
        return List.copyOf(tasks);
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    public Stream<QuestObject> streamDependencies() {
        return dependencies.stream();
    }

    public boolean hasDependencies() {
        return !dependencies.isEmpty();
    }

    /** Looks the dependency ids up once every object of the file exists. */
    void resolveDependencies() {
        dependencies.clear();
        for (long depId : dependencyIds) {
            if (getQuestFile().getBase(depId) instanceof QuestObject dep) dependencies.add(dep);
        }
    }

    public boolean canBeRepeated() {
        return canRepeat;
    }

    /** Seconds to wait after a completion before the quest can be done again. */
    public long getRepeatCooldown() {
        return repeatCooldown;
    }

    public boolean areDependenciesComplete(TeamData data) {
        // In this stub every dependency must be completed, unlike FTB Quests, where a quest can be
        // set to need only one dependency or only started ones.
        for (QuestObject dep : dependencies) {
            if (!data.isCompleted(dep)) return false;
        }
        return true;
    }

    public boolean areDependenciesVisible(TeamData data) {
        for (QuestObject dep : dependencies) {
            if (dep instanceof Quest q && !q.isVisible(data)) return false;
        }
        return true;
    }

    /** A quest shows while the quests it depends on show. */
    public boolean isVisible(TeamData data) {
        // In this stub only the dependencies' visibility counts, unlike FTB Quests, which also
        // weighs the quest's own hide settings.
        return data.areDependenciesVisible(this);
    }

    /** Excluded when a dependency with an exclusion limit already has that many other dependents completed. */
    @Override
    public boolean isQuestObjectExcluded(TeamData data) {
        for (QuestObject dep : dependencies) {
            if (!(dep instanceof Quest limited) || limited.exclusionLimit <= 0) continue;
            int done = 0;
            for (Chapter c : getQuestFile().getChapters()) {
                for (Quest other : c.getQuests()) {
                    if (other != this && other.dependencies.contains(limited) && data.isCompleted(other)) done++;
                }
            }
            if (done >= limited.exclusionLimit) return true;
        }
        return false;
    }

    /** Resets the quest for {@code player} after a claim when it can be repeated. */
    public boolean resetProgressIfRepeatable(TeamData data, UUID player) {
        if (!canRepeat) return false;
        forceProgressRaw(data, new ProgressChange(this, player).setReset(true));
        return true;
    }

    @Override
    public void forceProgressRaw(TeamData data, ProgressChange change) {
        boolean done = !change.isReset();
        data.setStarted(id, done);
        data.setCompleted(id, done);
        if (change.isReset()) data.unclaimRewards(change.getPlayerId(), this);
        for (Task task : tasks) task.forceProgressRaw(data, change);
    }

    @Override
    public void writeData(CompoundTag nbt, HolderLookup.Provider provider) {
        super.writeData(nbt, provider);
        if (dependencyIds.length > 0) {
            ListTag deps = new ListTag();
            for (long dep : dependencyIds) deps.add(StringTag.valueOf(getCodeString(dep)));
            nbt.put("dependencies", deps);
        }
        if (canRepeat) nbt.putBoolean("can_repeat", true);
        if (repeatCooldown > 0L) nbt.putLong("repeat_cooldown", repeatCooldown);
        if (exclusionLimit > 0) nbt.putInt("exclusion_limit", exclusionLimit);
    }

    @Override
    public void readData(CompoundTag nbt, HolderLookup.Provider provider) {
        // In this stub only the dependencies and the repeat and exclusion settings are read,
        // unlike FTB Quests, where a quest also stores its place on the page, its shape, its size
        // and more.
        super.readData(nbt, provider);
        ListTag deps = nbt.getList("dependencies", Tag.TAG_STRING);
        dependencyIds = new long[deps.size()];
        for (int i = 0; i < deps.size(); i++) dependencyIds[i] = parseCodeString(deps.getString(i));
        canRepeat = nbt.getBoolean("can_repeat");
        repeatCooldown = nbt.getLong("repeat_cooldown");
        exclusionLimit = nbt.getInt("exclusion_limit");
    }

    @Override
    public void writeNetData(RegistryFriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        buffer.writeLongArray(dependencyIds);
        buffer.writeBoolean(canRepeat);
        buffer.writeVarLong(repeatCooldown);
        buffer.writeVarInt(exclusionLimit);
    }

    @Override
    public void readNetData(RegistryFriendlyByteBuf buffer) {
        super.readNetData(buffer);
        dependencyIds = buffer.readLongArray();
        canRepeat = buffer.readBoolean();
        repeatCooldown = buffer.readVarLong();
        exclusionLimit = buffer.readVarInt();
    }

    @Override
    public void fillConfigGroup(ConfigGroup config) {
        super.fillConfigGroup(config);
    }
}
