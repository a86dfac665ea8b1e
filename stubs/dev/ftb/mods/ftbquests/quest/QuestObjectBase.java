// Stand-in for FTB Quests' QuestObjectBase: an object of the quest book with a hex id and a title,
// saved with writeData/readData and sent to clients with writeNetData/readNetData.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.util.ProgressChange;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;

public abstract class QuestObjectBase {
    public final long id;
    private String title = "";

    protected QuestObjectBase(long id) {
        this.id = id;
    }

    public abstract BaseQuestFile getQuestFile();

    public abstract void forceProgressRaw(TeamData data, ProgressChange change);

    public Component getTitle() {
        return Component.literal(title.isEmpty() ? getCodeString(id) : title);
    }

    public void writeData(CompoundTag nbt, HolderLookup.Provider provider) {
        if (!title.isEmpty()) nbt.putString("title", title);
    }

    public void readData(CompoundTag nbt, HolderLookup.Provider provider) {
        title = nbt.getString("title");
    }

    public void writeNetData(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(title);
    }

    public void readNetData(RegistryFriendlyByteBuf buffer) {
        title = buffer.readUtf();
    }

    public void fillConfigGroup(ConfigGroup config) {
    }

    public static String getCodeString(long id) {
        return String.format("%016X", id);
    }

    /** The id of a code string, or 0 when it is not one. */
    public static long parseCodeString(String id) {
        return parseHexId(id).orElse(0L);
    }

    /** Parses a hex id, with or without a leading '#'. */
    public static Optional<Long> parseHexId(String id) {
        String hex = id.startsWith("#") ? id.substring(1) : id;
        if (hex.isEmpty() || hex.length() > 16) return Optional.empty();
        try {
            return Optional.of(Long.parseUnsignedLong(hex, 16));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

    @Override
    public String toString() {
        return getTitle().getString();
    }
}
