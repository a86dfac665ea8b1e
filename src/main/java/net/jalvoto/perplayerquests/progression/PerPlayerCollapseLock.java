/*
 * reasonForViewer walks the quest's dependencies and keeps only those that are per-player,
 * ALL-collapsed and not yet collapsed-complete. For each one, it collects the names of members
 * from PerPlayerCollapse.teamMembers who have not completed it. Names are deduplicated across
 * dependencies in first-seen order and joined into a red translatable message.
 */
package net.jalvoto.perplayerquests.progression;

import com.mojang.authlib.GameProfile;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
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
 * Builds the lock reason naming the team members who have not yet completed an
 * ALL-collapsed per-player dependency of a quest. Reuses
 * {@link PerPlayerCollapse}'s membership resolution. Returns null when no such
 * incomplete dependency exists.
 */
public final class PerPlayerCollapseLock {
    private PerPlayerCollapseLock() {
    }

    public static Component reasonForViewer(TeamData teamData, Quest quest) {
        if (!(teamData instanceof IPerPlayerStore store)) return null;
        if (!quest.hasDependencies()) return null;

        List<UUID> members = PerPlayerCollapse.teamMembers(teamData);
        // Example: an empty member list returns null even if a dependency is incomplete.
        if (members.isEmpty()) return null; // no known members => no evidence of incomplete

        List<String> missingNames = null;
        for (QuestObject dep : quest.streamDependencies().toList()) {
            if (!(dep instanceof IPerPlayerObject ppo) || !ppo.mqt$isPerPlayer()) continue;
            if (ppo.mqt$getCollapse() != IPerPlayerObject.Collapse.ALL) continue;
            // A dependency already complete under its collapse rule is not blocking, so its
            // members are not scanned.
            if (PerPlayerCollapse.isCompletedCollapsed(teamData, dep)) continue;

            for (UUID id : members) {
                if (store.mqt$isPerPlayerCompleted(id, dep.id)) continue;
                if (missingNames == null) missingNames = new ArrayList<>();
                String name = resolveName(teamData, id);
                // A member missing two dependencies is listed once.
                if (!missingNames.contains(name)) missingNames.add(name);
            }
        }

        // The list stays null when no dependency produced a missing member.
        if (missingNames == null || missingNames.isEmpty()) return null;
        return Component.translatable(
            "perplayerquests.per_player.locked_waiting_on", String.join(", ", missingNames))
            .withStyle(ChatFormatting.RED);
    }

    /**
     * On the server, resolves a name from the online player, then from the profile cache. On the
     * client, it uses FTB Teams' known player. Either side falls back to the UUID string.
     */
    private static String resolveName(TeamData teamData, UUID id) {
        boolean serverSide = teamData.getFile() != null && teamData.getFile().isServerSide();
        if (serverSide) {
            // The server is null when the file is not a ServerQuestFile, which skips straight to
            // the UUID string.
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
            return id.toString();
        }
        Optional<KnownClientPlayer> known = FTBTeamsAPI.api().getClientManager().getKnownPlayer(id);
        if (known.isPresent()) return known.get().name();
        return id.toString();
    }
}
