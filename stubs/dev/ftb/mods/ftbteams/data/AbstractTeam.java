// Stand-in for FTB Teams' AbstractTeam: a team id, an owner and the members' names.
package dev.ftb.mods.ftbteams.data;

import dev.ftb.mods.ftbteams.api.Team;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public abstract class AbstractTeam implements Team {
    protected final TeamManagerImpl manager;
    private final UUID id;
    private final UUID owner;
    final Map<UUID, String> members = new LinkedHashMap<>();

    protected AbstractTeam(TeamManagerImpl manager, UUID id, UUID owner) {
        this.manager = manager;
        this.id = id;
        this.owner = owner;
    }

    @Override
    public UUID getId() {
        return id;
    }

    public UUID getOwner() {
        return owner;
    }

    @Override
    public Set<UUID> getMembers() {
        return Set.copyOf(members.keySet());
    }

    public String getMemberName(UUID member) {
        return members.get(member);
    }

    @Override
    public Collection<ServerPlayer> getOnlineMembers() {
        return members.keySet().stream().map(manager.server.getPlayerList()::getPlayer).filter(Objects::nonNull).toList();
    }
}
