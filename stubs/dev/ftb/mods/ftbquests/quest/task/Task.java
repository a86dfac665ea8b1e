// Stand-in for FTB Quests' Task: a step of a quest that is done when its progress reaches its
// maximum; each submission adds one.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.util.ProgressChange;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * Unlike FTB Quests' abstract Task, this one is concrete and keeps its maximum progress as a
 * field: default 1, saved under max_progress only when not 1, and raised to at least 1 when read
 * from NBT.
 */
public class Task extends QuestObject {
    private final Quest quest;
    private long maxProgress = 1L;

    public Task(Quest quest, long id) {
        super(id);
        this.quest = quest;
    }

    public Quest getQuest() {
        return quest;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return quest.getQuestFile();
    }

    public long getMaxProgress() {
        return maxProgress;
    }

    /** A player hands in one unit of the task. */
    public void submitTask(TeamData data, ServerPlayer player) {
        if (!data.isCompleted(this)) data.addProgress(this, 1L);
    }

    @Override
    public void forceProgressRaw(TeamData data, ProgressChange change) {
        data.setProgress(this, change.isReset() ? 0L : maxProgress);
    }

    @Override
    public void writeData(CompoundTag nbt, HolderLookup.Provider provider) {
        super.writeData(nbt, provider);
        if (maxProgress != 1L) nbt.putLong("max_progress", maxProgress);
    }

    @Override
    public void readData(CompoundTag nbt, HolderLookup.Provider provider) {
        super.readData(nbt, provider);
        maxProgress = nbt.contains("max_progress") ? Math.max(1L, nbt.getLong("max_progress")) : 1L;
    }

    @Override
    public void writeNetData(RegistryFriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        buffer.writeVarLong(maxProgress);
    }

    @Override
    public void readNetData(RegistryFriendlyByteBuf buffer) {
        super.readNetData(buffer);
        maxProgress = buffer.readVarLong();
    }

    @Override
    public void fillConfigGroup(ConfigGroup config) {
        super.fillConfigGroup(config);
    }
}
