// Stand-in for FTB Teams' KnownClientPlayer: what a client knows of a player.
package dev.ftb.mods.ftbteams.api.client;

import java.util.UUID;

public record KnownClientPlayer(UUID id, String name, boolean online, UUID teamId) {
}
