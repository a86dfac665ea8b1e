package net.jalvoto.perplayerquests.progression;

import com.mojang.authlib.GameProfile;

import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.client.KnownClientPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.jalvoto.perplayerquests.api.IPerPlayerObject;

/**
 * Builds the roster tooltip lines appended to per-player objects. For each
 * teammate, a line of the form {@code  Name: status} where status is one of
 * {@code Not started} / {@code In Progress} / {@code Complete} (translated).
 */
public final class PerPlayerRoster {

    private PerPlayerRoster() {
    }

    /**
     * Builds the roster lines for an object. Returns an empty list when the
     * context does not support per-player data, the object is not per-player,
     * its roster tooltip is disabled, or the team has no members.
     */
    public static List<Component> buildLines(TeamData teamData, QuestObjectBase obj) {
        // An empty list means no roster at all, not even the header.
        if (!(obj instanceof IPerPlayerObject ppo) || !ppo.mqt$isPerPlayer()) return List.of();
        if (!ppo.mqt$showRosterTooltip()) return List.of();
        if (!(teamData instanceof IPerPlayerStore store)) return List.of();

        List<UUID> members = PerPlayerCollapse.teamMembers(teamData);
        // With no members there is no header either.
        if (members.isEmpty()) return List.of();

        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("perplayerquests.per_player.roster.header").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        for (UUID id : members) {
            boolean completed = store.mqt$isPerPlayerCompleted(id, obj.id);
            boolean started = store.mqt$isPerPlayerStarted(id, obj.id);
            String name = resolveName(teamData, id);
            Component status;
            ChatFormatting color;
            // Completed outranks started, so a finished member never shows In Progress.
            if (completed) {
                status = Component.translatable("perplayerquests.per_player.roster.complete");
                color = ChatFormatting.GREEN;
            } else if (started) {
                status = Component.translatable("perplayerquests.per_player.roster.in_progress");
                color = ChatFormatting.YELLOW;
            } else {
                status = Component.translatable("perplayerquests.per_player.roster.not_started");
                color = ChatFormatting.DARK_GRAY;
            }
            // The status is copied before styling, so each line gets its own colour without
            // changing status.
            lines.add(Component.literal(" " + name + ": ").withStyle(ChatFormatting.WHITE)
                    .append(status.copy().withStyle(color)));
        }
        return lines;
    }

    private static String resolveName(TeamData teamData, UUID id) {
        // Server side tries the online player, then the profile cache. Client side uses FTB Teams'
        // known-player list.
        boolean serverSide = teamData.getFile() != null && teamData.getFile().isServerSide();
        if (serverSide) {
            MinecraftServer server = teamData.getFile() instanceof ServerQuestFile sqf ? sqf.server : null;
            if (server != null) {
                ServerPlayer player = server.getPlayerList().getPlayer(id);
                if (player != null) return player.getGameProfile().getName();
                GameProfileCache profile = server.getProfileCache();
                if (profile != null) {
                    Optional<GameProfile> cached = profile.get(id);
                    if (cached.isPresent()) return cached.get().getName();
                }
            }
            // Falls back to the UUID string, so every member always gets a line.
            return id.toString();
        }
        // Client side: read from ftbteams' KnownClientPlayer list.
        Optional<KnownClientPlayer> known = FTBTeamsAPI.api().getClientManager().getKnownPlayer(id);
        if (known.isPresent()) return known.get().name();
        // Same UUID fallback as the server path.
        return id.toString();
    }
}
