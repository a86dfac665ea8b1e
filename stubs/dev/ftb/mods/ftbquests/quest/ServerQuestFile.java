// Stand-in for FTB Quests' server-side quest book: the player a progress change is made for (the
// player context), the teams' data saved in the world, team changes (a player joining a party
// brings their progress along; a deleted team's data goes) and sending progress to the client.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftblibrary.snbt.SNBTCompoundTag;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public class ServerQuestFile extends BaseQuestFile {
    public static ServerQuestFile INSTANCE;

    public final MinecraftServer server;
    private final Deque<ServerPlayer> playerContext = new ArrayDeque<>();

    public ServerQuestFile(MinecraftServer server) {
        this.server = server;
        TeamEvent.PLAYER_JOINED_PARTY.register((party, previous, player) -> {
            TeamData old = getNullableTeamData(previous.getId());
            if (old != null) getOrCreateTeamData(party.getId()).mergeData(old);
        });
        TeamEvent.DELETED.register(team -> teamData.remove(team.getId()));
    }

    @Override
    public boolean isServerSide() {
        return true;
    }

    /** The player the current progress change is made for, or null. */
    public ServerPlayer getCurrentPlayer() {
        return playerContext.peek();
    }

    public void withPlayerContext(ServerPlayer player, Runnable action) {
        playerContext.push(player);
        try {
            action.run();
        } finally {
            playerContext.pop();
        }
    }

    private Path teamFolder() {
        return server.getWorldPath(LevelResource.ROOT).resolve("ftbquests/teams");
    }

    public void loadTeamData() throws IOException {
        if (!Files.isDirectory(teamFolder())) return;
        try (Stream<Path> files = Files.list(teamFolder())) {
            for (Path file : files.toList()) {
                SNBTCompoundTag nbt = SNBTCompoundTag.of(NbtIo.read(file));
                getOrCreateTeamData(nbt.getUUID("uuid")).deserializeNBT(nbt);
            }
        }
    }

    public void saveTeamData() throws IOException {
        Files.createDirectories(teamFolder());
        try (Stream<Path> old = Files.list(teamFolder())) {
            for (Path file : old.toList()) Files.delete(file);
        }
        for (TeamData data : getAllTeamData()) {
            NbtIo.write(data.serializeNBT(), teamFolder().resolve(data.getTeamId() + ".nbt"));
        }
    }

    /** A server tick: team data changed since the last one is sent to the client of a member. */
    public void tick() {
        ClientQuestFile client = ClientQuestFile.INSTANCE;
        for (TeamData data : getAllTeamData()) {
            if (!data.takeDirty() || client == null || client.selfTeamData == null) continue;
            UUID clientTeam = client.selfTeamData.getTeamId();
            if (data.getTeamId().equals(clientTeam)) client.updateProgress(data);
        }
    }
}
