// Stand-in for FTB Teams' client team manager: the players this client knows and its own team, as
// last synced from the server.
package dev.ftb.mods.ftbteams.api.client;

import dev.ftb.mods.ftbteams.api.Team;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerPlayer;

public final class ClientTeamManager {
    public static final ClientTeamManager INSTANCE = new ClientTeamManager();

    private List<KnownClientPlayer> players = List.of();
    private UUID selfTeamId = new UUID(0L, 0L);

    private ClientTeamManager() {
    }

    public void sync(List<KnownClientPlayer> players, UUID selfTeamId) {
        this.players = List.copyOf(players);
        this.selfTeamId = selfTeamId;
    }

    public Collection<KnownClientPlayer> knownClientPlayers() {
        return players;
    }

    public Optional<KnownClientPlayer> getKnownPlayer(UUID id) {
        return players.stream().filter(p -> p.id().equals(id)).findFirst();
    }

    /**
     * Each call builds a new Team view from the last sync. It never has online members, and it is
     * a party only when more than one known player shares its id, so a one-member party reads as
     * no party.
     */
    public Team selfTeam() {
        return new Team() {
            @Override
            public UUID getId() {
                return selfTeamId;
            }

            @Override
            public Set<UUID> getMembers() {
                return players.stream().filter(p -> p.teamId().equals(selfTeamId)).map(KnownClientPlayer::id).collect(Collectors.toSet());
            }

            @Override
            public Collection<ServerPlayer> getOnlineMembers() {
                return List.of();
            }

            @Override
            public boolean isPartyTeam() {
                return getMembers().size() > 1;
            }
        };
    }
}
