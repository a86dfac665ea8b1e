package net.jalvoto.perplayerquests.client;

import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.perplayerquests.network.NetworkHelper;
import net.jalvoto.perplayerquests.network.PerPlayerAdminPacket;

/**
 * Client-only helpers that build the FTB Quests editor context-menu entries. Per-member entries
 * open {@link PerPlayerPickerScreen}; the unique-release and server-global reset entries send a
 * {@link PerPlayerAdminPacket} to the server directly.
 */
@OnlyIn(Dist.CLIENT)
public final class PerPlayerAdminMenu {

    /**
     * Holds only static factories and is never instantiated.
     */
    private PerPlayerAdminMenu() {
    }

    /**
     * A context-menu entry that opens the picker scoped to {@code object} (a quest).
     */
    public static ContextMenuItem entry(QuestObjectBase object) {
        // Quest and chapter entries open the same picker. Only the label differs, and the object
        // passed in sets the scope.
        return new ContextMenuItem(
                Component.translatable("perplayerquests.per_player.menu"),
                Icons.PLAYER, b -> new PerPlayerPickerScreen(object).openGui());
    }

    /**
     * A context-menu entry that opens the picker scoped to {@code chapter}, with a label suited
     * to acting on a whole chapter rather than a single quest.
     */
    public static ContextMenuItem chapterEntry(QuestObjectBase chapter) {
        return new ContextMenuItem(
                Component.translatable("perplayerquests.per_player.menu.reset_chapter"),
                Icons.PLAYER, b -> new PerPlayerPickerScreen(chapter).openGui());
    }

    /**
     * File-level "reset the whole Quest Book for a member" entry, opening the picker for the
     * whole file.
     */
    public static ContextMenuItem resetAllEntry() {
        // The whole-file picker sends RESET_ALL on left-click and offers no complete action.
        return new ContextMenuItem(
                Component.translatable("perplayerquests.per_player.menu.reset_all"),
                Icons.PLAYER, b -> PerPlayerPickerScreen.forWholeFile().openGui());
    }

    /**
     * "Release the one-time claim" entry for {@code object}; sent straight to the server without
     * a picker, using an all-zero target UUID.
     */
    public static ContextMenuItem releaseUniqueEntry(QuestObjectBase object) {
        // No member is picked here. The object's id carries the scope, and the all-zero UUID only
        // fills the packet's target slot.
        return new ContextMenuItem(
                Component.translatable("perplayerquests.unique.menu.release"),
                Icons.CANCEL, b -> NetworkHelper.sendToServer(new PerPlayerAdminPacket(
                        PerPlayerAdminPacket.Action.RELEASE_UNIQUE, new UUID(0L, 0L), object.id)));
    }

    /**
     * "Reset this server-global quest" entry for {@code object}; sent straight to the server
     * without a picker, using an all-zero target UUID.
     */
    public static ContextMenuItem resetGlobalEntry(QuestObjectBase object) {
        // Like the release entry, this acts immediately on click with no confirmation step.
        return new ContextMenuItem(
                Component.translatable("perplayerquests.server_global.menu.reset"),
                Icons.REFRESH, b -> NetworkHelper.sendToServer(new PerPlayerAdminPacket(
                        PerPlayerAdminPacket.Action.RESET_GLOBAL, new UUID(0L, 0L), object.id)));
    }
}
