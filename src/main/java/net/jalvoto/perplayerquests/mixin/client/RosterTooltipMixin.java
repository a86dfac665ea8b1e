/*
 * For a hovered quest or task in the quest screen, adds the roster lines that
 * PerPlayerRoster.buildLines builds from the local team's data. Both nested mixins run at the tail
 * of addMouseOverText, so the roster comes after the button's own lines.
 */
package net.jalvoto.perplayerquests.mixin.client;

import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.client.gui.quests.TaskButton;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.network.chat.Component;
import net.jalvoto.perplayerquests.progression.PerPlayerRoster;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hovering a quest or task in the quest screen also appends the per-player roster
 * lines built from the local team's data.
 */
public class RosterTooltipMixin {

    @Mixin(value = QuestButton.class, remap = false)
    public abstract static class OnQuest {
        @Shadow @Final private Quest quest;

        @Inject(method = "addMouseOverText", at = @At("TAIL"), remap = false)
        private void ppq$addRosterTooltip(TooltipList list, CallbackInfo ci) {
            // Any exception is swallowed so hovering never breaks the tooltip. Lines added before
            // the failure stay in the list.
            try {
                // INSTANCE is checked first because no client quest file may be loaded yet;
                // selfTeamData can still be null after that.
                TeamData data = ClientQuestFile.INSTANCE == null
                        ? null : ClientQuestFile.INSTANCE.selfTeamData;
                // Without team data nothing is added.
                if (data == null) return;
                // Lines are appended in the order buildLines returns them; an empty result adds
                // nothing.
                for (Component line : PerPlayerRoster.buildLines(data, quest)) list.add(line);
            } catch (Exception ignored) {
            }
        }
    }

    @Mixin(value = TaskButton.class, remap = false)
    public abstract static class OnTask {
        @Shadow @Final Task task;

        @Inject(method = "addMouseOverText", at = @At("TAIL"), remap = false)
        private void ppq$addRosterTooltip(TooltipList list, CallbackInfo ci) {
            try {
                TeamData data = ClientQuestFile.INSTANCE == null
                        ? null : ClientQuestFile.INSTANCE.selfTeamData;
                if (data == null) return;
                // This is the task-button counterpart: it uses the same guard and appends the
                // lines built for the hovered task.
                for (Component line : PerPlayerRoster.buildLines(data, task)) list.add(line);
            } catch (Exception ignored) {
            }
        }
    }
}
