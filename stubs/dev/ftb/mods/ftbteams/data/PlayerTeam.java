// Stand-in for FTB Teams' PlayerTeam: the team every player has of their own (same id as the player).
package dev.ftb.mods.ftbteams.data;

import java.util.UUID;

public class PlayerTeam extends AbstractTeam {
    public PlayerTeam(TeamManagerImpl manager, UUID player, String name) {
        super(manager, player, player);
        members.put(player, name);
    }

    @Override
    public boolean isPartyTeam() {
        return false;
    }
}
