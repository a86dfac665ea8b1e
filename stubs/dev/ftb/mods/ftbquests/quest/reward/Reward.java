// Stand-in for FTB Quests' Reward: what a player gets by claiming a completed quest.
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.util.ProgressChange;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class Reward extends QuestObjectBase {
    private final Quest quest;

    public Reward(Quest quest, long id) {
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

    /**
     * Only sends a chat line when notify is set and gives nothing; in FTB Quests each reward type
     * supplies its own claim.
     */
    public void claim(ServerPlayer player, boolean notify) {
        if (notify) player.sendSystemMessage(Component.literal("Reward claimed: ").append(getTitle()));
    }

    @Override
    public void forceProgressRaw(TeamData data, ProgressChange change) {
    }
}
