// Stand-in for FTB Quests' ProgressChange: a forced completion or reset of an object, for a player.
package dev.ftb.mods.ftbquests.util;

import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

import java.util.UUID;

public class ProgressChange {
    private final UUID playerId;
    private boolean reset;

    public ProgressChange(QuestObjectBase origin, UUID playerId) {
        this.playerId = playerId;
    }

    public ProgressChange setReset(boolean reset) {
        this.reset = reset;
        return this;
    }

    public boolean isReset() {
        return reset;
    }

    public UUID getPlayerId() {
        return playerId;
    }
}
