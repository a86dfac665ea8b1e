/*
 * Appends styled edit-mode labels to FTB Quests hover tooltips for quest buttons and task buttons.
 * Each nested mixin runs at the tail of addMouseOverText, so its labels come after the button's
 * own tooltip lines. Each one reads the screen's quest file through QuestScreenAccessor and adds
 * labels only while that file reports canEdit. A quest can get up to three labels, while a task
 * can get only the per-player one.
 */
package net.jalvoto.perplayerquests.mixin.client;

import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.client.gui.quests.TaskButton;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.jalvoto.perplayerquests.api.IPerPlayerObject;
import net.jalvoto.perplayerquests.api.IServerGlobalQuest;
import net.jalvoto.perplayerquests.api.IUniqueQuest;
import net.jalvoto.perplayerquests.mixin.client.accessor.QuestScreenAccessor;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects a translatable tooltip into QuestButton and TaskButton when the player is in edit mode.
 */
public class EditModeTooltipMixin {

    /**
     * With remap false, the target and method names are used exactly as written.
     */
    @Mixin(value = QuestButton.class, remap = false)
    public abstract static class OnQuest {
        /**
         * Both shadows bind to the button's own final fields, so the injected method reads the
         * same screen and quest the button draws.
         */
        @Shadow @Final private QuestScreen questScreen;
        @Shadow @Final private Quest quest;

        @Inject(method = "addMouseOverText", at = @At("TAIL"), remap = false)
        private void ppq$addEditModeLabel(TooltipList list, CallbackInfo ci) {
            // A button with no screen gets no labels and returns before the cast below.
            if (questScreen == null) return;
            // Outside edit mode canEdit is false, so players see none of these labels.
            if (!((QuestScreenAccessor) questScreen).ppq$getFile().canEdit()) return;

            // Each flag is false for an object that does not implement its interface. The three
            // flags are independent, so a quest that is per-player, unique and server-global gets
            // three lines in that order.
            boolean perPlayer = quest instanceof IPerPlayerObject o && o.mqt$isPerPlayer();
            boolean unique = quest instanceof IUniqueQuest u && u.mqt$isUniqueGlobal();
            boolean global = quest instanceof IServerGlobalQuest g && g.ppq$isServerGlobal();

            // Per-player quests reuse the per_player_task key, the same label the task button
            // shows.
            if (perPlayer)
                list.add(Component.translatable("perplayerquests.edit.per_player_task")
                        .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));
            if (unique)
                list.add(Component.translatable("perplayerquests.edit.unique_quest")
                        .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));
            if (global)
                list.add(Component.translatable("perplayerquests.edit.server_global_quest")
                        .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));
        }
    }

    @Mixin(value = TaskButton.class, remap = false)
    public abstract static class OnTask {
        @Shadow @Final private QuestScreen questScreen;
        @Shadow @Final Task task;

        @Inject(method = "addMouseOverText", at = @At("TAIL"), remap = false)
        private void ppq$addEditModeLabel(TooltipList list, CallbackInfo ci) {
            // These are the same two guards as on the quest button: no screen or no edit rights
            // means no label.
            if (questScreen == null) return;
            if (!((QuestScreenAccessor) questScreen).ppq$getFile().canEdit()) return;

            if (task instanceof IPerPlayerObject o && o.mqt$isPerPlayer()) {
                list.add(Component.translatable("perplayerquests.edit.per_player_task")
                        .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));
            }
        }
    }
}
