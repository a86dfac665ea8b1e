// Stand-in for FTB Quests' QuestKey: a (player, quest object id) pair used as a map key.
package dev.ftb.mods.ftbquests.util;

import java.util.UUID;

public record QuestKey(UUID uuid, long id) {
    public static QuestKey create(UUID uuid, long id) {
        return new QuestKey(uuid, id);
    }
}
