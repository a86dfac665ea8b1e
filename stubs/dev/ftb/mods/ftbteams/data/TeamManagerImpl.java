// Stand-in for FTB Teams' team manager on the server: every player has a team of their own and may
// join a party; the teams are saved in the world and the client's view is synced after each change.
package dev.ftb.mods.ftbteams.data;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.client.ClientTeamManager;
import dev.ftb.mods.ftbteams.api.client.KnownClientPlayer;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public class TeamManagerImpl implements TeamManager {
    public static TeamManagerImpl INSTANCE;

    final MinecraftServer server;
    private final Map<UUID, AbstractTeam> teams = new LinkedHashMap<>();

    public TeamManagerImpl(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public Optional<Team> getTeamByID(UUID teamId) {
        return Optional.ofNullable(teams.get(teamId));
    }

    @Override
    public Optional<Team> getTeamForPlayerID(UUID playerId) {
        for (AbstractTeam team : teams.values()) {
            if (team.isPartyTeam() && team.members.containsKey(playerId)) return Optional.of(team);
        }
        return Optional.ofNullable(teams.get(playerId));
    }

    /** A player's own team is made the first time they log in. */
    public void playerLoggedIn(ServerPlayer player) {
        teams.computeIfAbsent(player.getUUID(), id -> new PlayerTeam(this, id, player.getGameProfile().getName()));
        syncToClient();
    }

    /** Joins {@code player} to {@code owner}'s party, creating the party if the owner has none. */
    public PartyTeam joinParty(ServerPlayer player, ServerPlayer owner) {
        Team ownerTeam = getTeamForPlayerID(owner.getUUID()).orElseThrow();
        PartyTeam party;
        if (ownerTeam instanceof PartyTeam p) {
            party = p;
        } else {
            party = new PartyTeam(this, UUID.randomUUID(), owner.getUUID());
            party.members.put(owner.getUUID(), owner.getGameProfile().getName());
            teams.put(party.getId(), party);
            TeamEvent.PLAYER_JOINED_PARTY.invoker().joined(party, ownerTeam, owner);
        }
        Team previous = getTeamForPlayerID(player.getUUID()).orElseThrow();
        if (previous != party) {
            if (previous instanceof PartyTeam old) old.members.remove(player.getUUID());
            party.members.put(player.getUUID(), player.getGameProfile().getName());
            TeamEvent.PLAYER_JOINED_PARTY.invoker().joined(party, previous, player);
        }
        syncToClient();
        return party;
    }

    /** Deletes a party; its members go back to their own teams. */
    public void deleteTeam(AbstractTeam team) {
        teams.remove(team.getId());
        TeamEvent.DELETED.invoker().deleted(team);
        syncToClient();
    }

    /** Sends the client its view of the teams: every known player and its own team. */
    public void syncToClient() {
        // Fills ClientTeamManager in place from Minecraft.getInstance() in the same process; FTB
        // Teams instead sends each client its team data in network packets.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        List<KnownClientPlayer> known = new ArrayList<>();
        for (AbstractTeam team : teams.values()) {
            if (team.isPartyTeam()) continue;
            UUID id = team.getId();
            UUID teamId = getTeamForPlayerID(id).map(Team::getId).orElse(id);
            known.add(new KnownClientPlayer(id, team.getMemberName(id), server.getPlayerList().getPlayer(id) != null, teamId));
        }
        UUID self = mc.player.getUUID();
        ClientTeamManager.INSTANCE.sync(known, getTeamForPlayerID(self).map(Team::getId).orElse(self));
    }

    private Path file() {
        return server.getWorldPath(LevelResource.ROOT).resolve("ftbteams/teams.nbt");
    }

    public void load() throws IOException {
        teams.clear();
        if (!Files.exists(file())) return;
        ListTag list = NbtIo.read(file()).getList("teams", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            UUID id = t.getUUID("id");
            AbstractTeam team = t.getBoolean("party")
                    ? new PartyTeam(this, id, t.getUUID("owner"))
                    : new PlayerTeam(this, id, t.getString("owner_name"));
            ListTag members = t.getList("members", Tag.TAG_COMPOUND);
            for (int j = 0; j < members.size(); j++) {
                team.members.put(members.getCompound(j).getUUID("id"), members.getCompound(j).getString("name"));
            }
            teams.put(id, team);
        }
    }

    public void save() throws IOException {
        ListTag list = new ListTag();
        for (AbstractTeam team : teams.values()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("id", team.getId());
            t.putBoolean("party", team.isPartyTeam());
            t.putUUID("owner", team.getOwner());
            t.putString("owner_name", String.valueOf(team.getMemberName(team.getOwner())));
            ListTag members = new ListTag();
            team.members.forEach((id, name) -> {
                CompoundTag m = new CompoundTag();
                m.putUUID("id", id);
                m.putString("name", name);
                members.add(m);
            });
            t.put("members", members);
            list.add(t);
        }
        CompoundTag root = new CompoundTag();
        root.put("teams", list);
        Files.createDirectories(file().getParent());
        NbtIo.write(root, file());
    }
}
