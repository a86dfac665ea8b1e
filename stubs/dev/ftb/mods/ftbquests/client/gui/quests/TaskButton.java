// Stand-in for FTB Quests' task button: its tooltip is the task's title.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.quest.task.Task;

public class TaskButton extends Button {
    private final QuestScreen questScreen;
    final Task task;

    public TaskButton(QuestScreen questScreen, Task task) {
        super(questScreen, task.getTitle(), Icons.PLAYER);
        this.questScreen = questScreen;
        this.task = task;
    }

    public Task getTask() {
        return task;
    }

    /**
     * In this stub a click does nothing; FTB Quests passes it on to the task.
     */
    @Override
    public void onClicked(MouseButton button) {
    }

    @Override
    public void addMouseOverText(TooltipList list) {
        list.add(task.getTitle());
    }
}
