package net.jalvoto.perplayerquests.mixin.client;

import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Movable;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.jalvoto.perplayerquests.api.IPerPlayerObject;
import net.jalvoto.perplayerquests.api.IServerGlobalQuest;
import net.jalvoto.perplayerquests.api.IUniqueQuest;
import net.jalvoto.perplayerquests.client.PerPlayerAdminMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds admin context-menu entries to the quest screen's object menus.
 * Per-player objects get the per-player admin entry, chapters their reset entries. For operators, unique quests
 * get a release-claim entry and server-global quests get a reset-global entry.
 */
@Mixin(value = QuestScreen.class, remap = false)
public abstract class QuestScreenMenuMixin {

    /**
     * Injected at TAIL, so these entries follow the screen's own menu items.
     */
    @Inject(method = "addObjectMenuItems", at = @At("TAIL"), remap = false)
    private void mqt$addPerPlayerMenu(List<ContextMenuItem> contextMenu, Button button, Runnable gui, QuestObjectBase object, Movable deletionFocus, CallbackInfo ci) {
        // The per-player entry is added whatever the player's permission level.
        if (mqt$isPerPlayer(object)) {
            // Each group gets its own separator. A quest that is both unique and server-global
            // gets two separated entries.
            contextMenu.add(ContextMenuItem.SEPARATOR);
            contextMenu.add(PerPlayerAdminMenu.entry(object));
        }
        // A chapter resets its per-player quests for a member; the entry after it, the whole quest book.
        if (object instanceof Chapter) {
            contextMenu.add(ContextMenuItem.SEPARATOR);
            contextMenu.add(PerPlayerAdminMenu.chapterEntry(object));
            contextMenu.add(PerPlayerAdminMenu.resetAllEntry());
        }

        // Permission level 2 is checked on the local player, so this only controls whether the
        // entries are shown. A null player counts as a non-operator.
        boolean isOp = Minecraft.getInstance().player != null
                && Minecraft.getInstance().player.hasPermissions(2);
        // Release and reset entries apply only to Quest objects, never to other quest objects.
        if (isOp && object instanceof Quest quest) {
            if (quest instanceof IUniqueQuest u && u.mqt$isUniqueGlobal()) {
                contextMenu.add(ContextMenuItem.SEPARATOR);
                contextMenu.add(PerPlayerAdminMenu.releaseUniqueEntry(object));
            }
            if (quest instanceof IServerGlobalQuest g && g.ppq$isServerGlobal()) {
                contextMenu.add(ContextMenuItem.SEPARATOR);
                contextMenu.add(PerPlayerAdminMenu.resetGlobalEntry(object));
            }
        }
    }

    @Unique
    private static boolean mqt$isPerPlayer(QuestObjectBase object) {
        return object instanceof IPerPlayerObject ppo && ppo.mqt$isPerPlayer();
    }
}
