// Stand-in for FTB Quests' quest screen: a button per quest and task of the book, and the context
// menu of an object. Nothing is drawn.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.Movable;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class QuestScreen extends BaseScreen {
    final ClientQuestFile file;

    public QuestScreen(ClientQuestFile file) {
        this.file = file;
    }

    @Override
    public void addWidgets() {
        file.forAllQuests(quest -> {
            add(new QuestButton(this, quest));
            quest.getTasks().forEach(task -> add(new TaskButton(this, task)));
        });
    }

    @Override
    public void alignWidgets() {
    }

    /** The context menu of an object, as a right click opens it. */
    public List<ContextMenuItem> openContextMenu(QuestObjectBase object) {
        List<ContextMenuItem> menu = new ArrayList<>();
        addObjectMenuItems(menu, null, this::refreshWidgets, object, object instanceof Quest q ? q : null);
        return menu;
    }

    public void addObjectMenuItems(List<ContextMenuItem> contextMenu, Button button, Runnable gui, QuestObjectBase object, Movable deletionFocus) {
        if (file.canEdit()) {
            contextMenu.add(new ContextMenuItem(Component.literal("Edit"), Icons.REFRESH, b -> {
            }));
        }
    }
}
