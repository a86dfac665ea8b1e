// Stand-in for FTB Teams' TeamManager: looks teams up by id or by member.
package dev.ftb.mods.ftbteams.api;

import java.util.Optional;
import java.util.UUID;

public interface TeamManager {
    Optional<Team> getTeamByID(UUID teamId);

    Optional<Team> getTeamForPlayerID(UUID playerId);
}
