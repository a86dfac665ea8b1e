// Stand-in for FTB Quests' quest button: its tooltip is the quest's title.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.quest.Quest;

public class QuestButton extends Button {
    private final QuestScreen questScreen;
    private final Quest quest;

    public QuestButton(QuestScreen questScreen, Quest quest) {
        super(questScreen, quest.getTitle(), Icons.PLAYER);
        this.questScreen = questScreen;
        this.quest = quest;
    }

    public Quest getQuest() {
        return quest;
    }

    /**
     * In this stub a click does nothing; FTB Quests opens the quest.
     */
    @Override
    public void onClicked(MouseButton button) {
    }

    @Override
    public void addMouseOverText(TooltipList list) {
        list.add(quest.getTitle());
    }
}
