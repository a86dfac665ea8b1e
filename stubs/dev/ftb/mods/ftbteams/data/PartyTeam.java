// Stand-in for FTB Teams' PartyTeam: a team several players join.
package dev.ftb.mods.ftbteams.data;

import java.util.UUID;

public class PartyTeam extends AbstractTeam {
    public PartyTeam(TeamManagerImpl manager, UUID id, UUID owner) {
        super(manager, id, owner);
    }

    @Override
    public boolean isPartyTeam() {
        return true;
    }
}
