// Stand-in for FTB Quests' quest book (the file object): its chapters, quests, tasks and rewards by
// id, and the teams' progress. The book is read from and written to one tag of chapters, each
// object through its own readData/writeData, and sent whole to a client through writeNetData.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.util.ProgressChange;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

public abstract class BaseQuestFile extends QuestObject {
    private final Map<Long, QuestObjectBase> objects = new LinkedHashMap<>();
    private final List<Chapter> chapters = new ArrayList<>();
    protected final Map<UUID, TeamData> teamData = new LinkedHashMap<>();

    protected BaseQuestFile() {
        super(1L);
    }

    public abstract boolean isServerSide();

    /** Whether this side may edit the book. */
    public boolean canEdit() {
        return false;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return this;
    }

    public QuestObjectBase getBase(long id) {
        return objects.get(id);
    }

    public Task getTask(long id) {
        return objects.get(id) instanceof Task t ? t : null;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    public void forAllQuests(Consumer<Quest> action) {
        for (Chapter chapter : chapters) {
            for (Quest quest : List.copyOf(chapter.quests)) action.accept(quest);
        }
    }

    @Override
    public void forceProgressRaw(TeamData data, ProgressChange change) {
        for (Chapter chapter : chapters) chapter.forceProgressRaw(data, change);
    }

    // ---- team data ----

    public Optional<TeamData> getTeamData(Player player) {
        return FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID()).map(t -> getOrCreateTeamData(t.getId()));
    }

    public TeamData getNullableTeamData(UUID teamId) {
        return teamData.get(teamId);
    }

    public TeamData getOrCreateTeamData(UUID teamId) {
        return teamData.computeIfAbsent(teamId, id -> new TeamData(id, this));
    }

    public Collection<TeamData> getAllTeamData() {
        return List.copyOf(teamData.values());
    }

    // ---- the book ----

    private <T extends QuestObjectBase> T add(T object) {
        objects.put(object.id, object);
        return object;
    }

    private static long idOf(CompoundTag nbt) {
        return parseCodeString(nbt.getString("id"));
    }

    /**
     * In this stub the whole book is read from one tag, unlike FTB Quests, which reads a folder of
     * SNBT files with one file per chapter.
     */
    public void readQuestBook(CompoundTag book) {
        HolderLookup.Provider provider = HolderLookup.Provider.EMPTY;
        ListTag chapterList = book.getList("chapters", Tag.TAG_COMPOUND);
        for (int c = 0; c < chapterList.size(); c++) {
            CompoundTag chapterTag = chapterList.getCompound(c);
            Chapter chapter = add(new Chapter(this, idOf(chapterTag)));
            chapter.readData(chapterTag, provider);
            chapters.add(chapter);
            ListTag questList = chapterTag.getList("quests", Tag.TAG_COMPOUND);
            for (int q = 0; q < questList.size(); q++) {
                CompoundTag questTag = questList.getCompound(q);
                Quest quest = add(new Quest(chapter, idOf(questTag)));
                quest.readData(questTag, provider);
                chapter.quests.add(quest);
                ListTag tasks = questTag.getList("tasks", Tag.TAG_COMPOUND);
                for (int t = 0; t < tasks.size(); t++) {
                    Task task = add(new Task(quest, idOf(tasks.getCompound(t))));
                    task.readData(tasks.getCompound(t), provider);
                    quest.getTasks().add(task);
                }
                ListTag rewards = questTag.getList("rewards", Tag.TAG_COMPOUND);
                for (int r = 0; r < rewards.size(); r++) {
                    Reward reward = add(new Reward(quest, idOf(rewards.getCompound(r))));
                    reward.readData(rewards.getCompound(r), provider);
                    quest.getRewards().add(reward);
                }
            }
        }
        forAllQuests(Quest::resolveDependencies);
    }

    private static CompoundTag write(QuestObjectBase object) {
        CompoundTag nbt = new CompoundTag();
        nbt.putString("id", getCodeString(object.id));
        object.writeData(nbt, HolderLookup.Provider.EMPTY);
        return nbt;
    }

    public CompoundTag writeQuestBook() {
        ListTag chapterList = new ListTag();
        for (Chapter chapter : chapters) {
            CompoundTag chapterTag = write(chapter);
            ListTag questList = new ListTag();
            for (Quest quest : chapter.quests) {
                CompoundTag questTag = write(quest);
                ListTag tasks = new ListTag();
                quest.getTasks().forEach(t -> tasks.add(write(t)));
                questTag.put("tasks", tasks);
                ListTag rewards = new ListTag();
                quest.getRewards().forEach(r -> rewards.add(write(r)));
                questTag.put("rewards", rewards);
                questList.add(questTag);
            }
            chapterTag.put("quests", questList);
            chapterList.add(chapterTag);
        }
        CompoundTag book = new CompoundTag();
        book.put("chapters", chapterList);
        return book;
    }

    /** The whole book as a client receives it: the ids and each object's net data. */
    public void writeBookNetData(RegistryFriendlyByteBuf buffer) {
        // In this stub only chapters, quests, tasks and rewards are sent, unlike FTB Quests, whose
        // full sync also carries chapter groups and reward tables.
        buffer.writeVarInt(chapters.size());
        for (Chapter chapter : chapters) {
            buffer.writeLong(chapter.id);
            chapter.writeNetData(buffer);
            buffer.writeVarInt(chapter.quests.size());
            for (Quest quest : chapter.quests) {
                buffer.writeLong(quest.id);
                quest.writeNetData(buffer);
                buffer.writeVarInt(quest.getTasks().size());
                for (Task task : quest.getTasks()) {
                    buffer.writeLong(task.id);
                    task.writeNetData(buffer);
                }
                buffer.writeVarInt(quest.getRewards().size());
                for (Reward reward : quest.getRewards()) {
                    buffer.writeLong(reward.id);
                    reward.writeNetData(buffer);
                }
            }
        }
    }

    public void readBookNetData(RegistryFriendlyByteBuf buffer) {
        for (int c = buffer.readVarInt(); c > 0; c--) {
            Chapter chapter = add(new Chapter(this, buffer.readLong()));
            chapter.readNetData(buffer);
            chapters.add(chapter);
            for (int q = buffer.readVarInt(); q > 0; q--) {
                Quest quest = add(new Quest(chapter, buffer.readLong()));
                quest.readNetData(buffer);
                chapter.quests.add(quest);
                for (int t = buffer.readVarInt(); t > 0; t--) {
                    Task task = add(new Task(quest, buffer.readLong()));
                    task.readNetData(buffer);
                    quest.getTasks().add(task);
                }
                for (int r = buffer.readVarInt(); r > 0; r--) {
                    Reward reward = add(new Reward(quest, buffer.readLong()));
                    reward.readNetData(buffer);
                    quest.getRewards().add(reward);
                }
            }
        }
        forAllQuests(Quest::resolveDependencies);
    }
}
