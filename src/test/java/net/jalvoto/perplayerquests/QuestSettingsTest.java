/*
 * Builds quests and tasks directly on a ClientQuestFile, with no console or server. Each mod
 * setting is set through the same config group that the quest editor fills. The objects are then
 * copied by NBT and by network buffer into fresh objects with the same ids, and the settings are
 * checked on each copy. Both settings left at their defaults and the task mode's link to its quest
 * are covered.
 */
package net.jalvoto.perplayerquests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.jalvoto.perplayerquests.api.IPerPlayerObject;
import net.jalvoto.perplayerquests.api.IServerGlobalQuest;
import net.jalvoto.perplayerquests.api.IUniqueQuest;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.junit.jupiter.api.Test;

/** A quest's and a task's settings, edited through the config group, saved and sent to clients. */
class QuestSettingsTest {

    /**
     * A quest file and chapter 2 are shared by every object a test builds. Copies are made with
     * the same ids as their sources.
     */
    private final ClientQuestFile file = new ClientQuestFile();
    private final Chapter chapter = new Chapter(file, 2L);

    /**
     * A fresh config group is filled on each call, so each edit sees the object's current state.
     * setValueFromString gives false for a rejected value, and the test then fails, naming the
     * group and key.
     */
    private static void edit(Object object, String group, String key, String value) {
        ConfigGroup config = new ConfigGroup("root");
        ((QuestObjectBase) object).fillConfigGroup(config);
        assertTrue(config.getSubgroup(group).getValue(key).setValueFromString(value), group + "/" + key);
    }

    /**
     * Returns the target, so the caller checks the copy and not the object that was edited.
     */
    private static <T extends QuestObjectBase> T viaNbt(T from, T to) {
        CompoundTag nbt = new CompoundTag();
        from.writeData(nbt, HolderLookup.Provider.EMPTY);
        to.readData(nbt, HolderLookup.Provider.EMPTY);
        return to;
    }

    private static <T extends QuestObjectBase> T viaNet(T from, T to) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        from.writeNetData(buf);
        // The reader gets a new buffer over the written bytes. It starts at position 0 and reads
        // only what writeNetData produced.
        to.readNetData(new RegistryFriendlyByteBuf(buf.toByteArray()));
        return to;
    }

    /**
     * The expected values here must match the edits in questSettingsSurviveSaveAndSync, since the
     * same helper checks the original and both copies.
     */
    private static void assertQuestSettings(Quest quest) {
        IPerPlayerObject pp = (IPerPlayerObject) quest;
        IUniqueQuest u = (IUniqueQuest) quest;
        assertTrue(pp.mqt$isPerPlayer());
        assertEquals(IPerPlayerObject.Collapse.ALL, pp.mqt$getCollapse());
        assertTrue(pp.mqt$showRosterTooltip());
        assertEquals(IPerPlayerObject.ExclusivityScope.PER_ACTOR, pp.mqt$getExclusivityScope());
        assertTrue(u.mqt$isUniqueGlobal());
        assertEquals(IUniqueQuest.UniqueLock.ON_START, u.mqt$getUniqueLock());
        assertEquals(IUniqueQuest.UniqueView.HIDDEN_FOR_OTHERS, u.mqt$getUniqueView());
        assertTrue(u.mqt$announceClaim());
        assertEquals(IUniqueQuest.ClaimantDisplay.ANONYMOUS, u.mqt$getClaimantDisplay());
        assertEquals(IUniqueQuest.UniqueInherit.INHERIT, u.mqt$getUniqueInherit());
        assertTrue(((IServerGlobalQuest) quest).ppq$isServerGlobal());
    }

    @Test
    void questSettingsSurviveSaveAndSync() {
        Quest quest = new Quest(chapter, 3L);
        edit(quest, "mqt_per_player", "enabled", "true");
        edit(quest, "mqt_per_player", "collapse", "ALL");
        edit(quest, "mqt_per_player", "show_roster_tooltip", "true");
        edit(quest, "mqt_per_player", "exclusivity_scope", "PER_ACTOR");
        edit(quest, "mqt_unique", "global", "true");
        edit(quest, "mqt_unique", "lock", "ON_START");
        edit(quest, "mqt_unique", "view", "HIDDEN_FOR_OTHERS");
        edit(quest, "mqt_unique", "announce", "true");
        edit(quest, "mqt_unique", "claimant_display", "ANONYMOUS");
        edit(quest, "mqt_unique", "inherit", "INHERIT");
        edit(quest, "ppq_server_global", "enabled", "true");
        assertQuestSettings(quest);
        assertQuestSettings(viaNbt(quest, new Quest(chapter, 3L)));
        assertQuestSettings(viaNet(quest, new Quest(chapter, 3L)));
    }

    @Test
    void taskModeSurvivesSaveAndSync() {
        Quest quest = new Quest(chapter, 3L);
        Task task = new Task(quest, 4L);
        // A task starts out not per-player while its quest is not per-player.
        assertFalse(((IPerPlayerObject) task).mqt$isPerPlayer());
        edit(task, "mqt_per_player", "mode", "FORCE_ON");
        edit(task, "mqt_per_player", "show_roster_tooltip", "true");
        // Both the NBT copy and the network copy must keep the forced mode and the tooltip flag.
        for (Task copy : new Task[]{viaNbt(task, new Task(quest, 4L)), viaNet(task, new Task(quest, 4L))}) {
            assertTrue(((IPerPlayerObject) copy).mqt$isPerPlayer());
            assertTrue(((IPerPlayerObject) copy).mqt$showRosterTooltip());
        }
    }

    /**
     * Collapse and scope are set while per-player is still off. The NBT copy must keep them even
     * though the flag stays false.
     */
    @Test
    void settingsChosenWithTheFlagOffSurviveSave() {
        Quest quest = new Quest(chapter, 3L);
        edit(quest, "mqt_per_player", "collapse", "ALL");
        edit(quest, "mqt_per_player", "exclusivity_scope", "PER_ACTOR");
        IPerPlayerObject copy = (IPerPlayerObject) viaNbt(quest, new Quest(chapter, 3L));
        assertFalse(copy.mqt$isPerPlayer());
        assertEquals(IPerPlayerObject.Collapse.ALL, copy.mqt$getCollapse());
        assertEquals(IPerPlayerObject.ExclusivityScope.PER_ACTOR, copy.mqt$getExclusivityScope());
    }

    @Test
    void perPlayerQuestSavedWithoutCollapseReadsAsAll() {
        // The tag holds only the per-player boolean. A quest read from it gets collapse ALL, as if
        // the value had been stored.
        CompoundTag nbt = new CompoundTag();
        nbt.putBoolean("mqt_per_player", true);
        Quest quest = new Quest(chapter, 3L);
        quest.readData(nbt, HolderLookup.Provider.EMPTY);
        assertEquals(IPerPlayerObject.Collapse.ALL, ((IPerPlayerObject) quest).mqt$getCollapse());
    }

    @Test
    void taskFollowsItsQuestUnlessForced() {
        Quest quest = new Quest(chapter, 3L);
        Task task = new Task(quest, 4L);
        ((IPerPlayerObject) quest).mqt$setPerPlayer(true);
        // With no mode set, the task follows its quest's flag.
        assertTrue(((IPerPlayerObject) task).mqt$isPerPlayer());
        edit(task, "mqt_per_player", "mode", "FORCE_OFF");
        assertFalse(((IPerPlayerObject) task).mqt$isPerPlayer());
        // An old-style boolean tag is read into the task. The task stays per-player after its
        // quest is switched off, so that boolean forces the task on.
        CompoundTag legacy = new CompoundTag();
        legacy.putBoolean("mqt_per_player", true);
        task.readData(legacy, HolderLookup.Provider.EMPTY);
        ((IPerPlayerObject) quest).mqt$setPerPlayer(false);
        assertTrue(((IPerPlayerObject) task).mqt$isPerPlayer());
    }
}
