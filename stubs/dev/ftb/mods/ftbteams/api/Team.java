// Stand-in for FTB Teams' Team: a player's own team or a party, with its members.
package dev.ftb.mods.ftbteams.api;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public interface Team {
    UUID getId();

    default UUID getTeamId() {
        return getId();
    }

    Set<UUID> getMembers();

    Collection<ServerPlayer> getOnlineMembers();

    boolean isPartyTeam();
}
