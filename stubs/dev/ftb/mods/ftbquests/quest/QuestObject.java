// Stand-in for FTB Quests' QuestObject: an object that can be started and completed.
package dev.ftb.mods.ftbquests.quest;

public abstract class QuestObject extends QuestObjectBase {
    protected QuestObject(long id) {
        super(id);
    }
}
