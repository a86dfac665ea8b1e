// Stand-in for FTB Teams' TeamEvent: a player joining a party and a team being deleted.
package dev.ftb.mods.ftbteams.api.event;

import dev.architectury.event.Event;
import dev.ftb.mods.ftbteams.api.Team;

import net.minecraft.server.level.ServerPlayer;

public interface TeamEvent {
    Event<PlayerJoinedParty> PLAYER_JOINED_PARTY = Event.of(listeners -> (party, previous, player) -> listeners.forEach(l -> l.joined(party, previous, player)));
    Event<Deleted> DELETED = Event.of(listeners -> team -> listeners.forEach(l -> l.deleted(team)));

    interface PlayerJoinedParty {
        void joined(Team party, Team previousTeam, ServerPlayer player);
    }

    interface Deleted {
        void deleted(Team team);
    }
}
