/*
 * Mixin accessor that exposes the quest screen's private field named file, so code can read the
 * client quest file that the screen shows.
 */
package net.jalvoto.perplayerquests.mixin.client.accessor;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the quest file the quest screen shows. */
@Mixin(value = QuestScreen.class, remap = false)
public interface QuestScreenAccessor {
    @Accessor("file")
    ClientQuestFile ppq$getFile();
}
