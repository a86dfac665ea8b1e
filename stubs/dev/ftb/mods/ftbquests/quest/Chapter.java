// Stand-in for FTB Quests' Chapter: a page of quests.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.util.ProgressChange;

import java.util.ArrayList;
import java.util.List;

/**
 * Forcing progress on a chapter forces it on each of its quests.
 */
public class Chapter extends QuestObject {
    public final BaseQuestFile file;
    final List<Quest> quests = new ArrayList<>();

    public Chapter(BaseQuestFile file, long id) {
        super(id);
        this.file = file;
    }

    public List<Quest> getQuests() {
        return quests;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return file;
    }

    @Override
    public void forceProgressRaw(TeamData data, ProgressChange change) {
        for (Quest quest : quests) quest.forceProgressRaw(data, change);
    }
}
