package net.jalvoto.perplayerquests.progression;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Resolves the player whose per-player progress a read is scoped to: the
 * server's current player when the team data belongs to a server-side file,
 * the local client player otherwise.
 */
public final class PerPlayerActor {
    private PerPlayerActor() {
    }

    /**
     * Returns null when no player is current on the server, or when there is no local player on
     * the client. A null file is treated as client-side.
     */
    public static UUID resolve(TeamData teamData) {
        BaseQuestFile file = teamData.getFile();
        if (file != null && file.isServerSide()) {
            ServerPlayer current = ServerQuestFile.INSTANCE == null
                ? null : ServerQuestFile.INSTANCE.getCurrentPlayer();
            return current == null ? null : current.getUUID();
        }
        return ClientActorHolder.localPlayerUuid();
    }
}
