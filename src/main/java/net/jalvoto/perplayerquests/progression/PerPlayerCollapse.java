/*
 * Both public checks pass a store predicate to collapsed, which chooses the member set by side and
 * rule. On the server, members come from TeamData's online players or from FTB Teams' team
 * membership. On the client, they come from FTB Teams' known client players. Members excluded by
 * another questline are skipped under both rules, and teamMembers exposes the same membership
 * resolution to other classes.
 */
package net.jalvoto.perplayerquests.progression;

import dev.ftb.mods.ftbquests.quest.Excludable;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.client.KnownClientPlayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.jalvoto.perplayerquests.api.IPerPlayerObject;

/**
 * Evaluates per-player collapse rules over the team's members. {@code isCompletedCollapsed}
 * answers the team-wide completed state; {@code isStartedCollapsed} the team-wide started state.
 * ANY looks at online members only; ALL requires every non-excluded member.
 */
public final class PerPlayerCollapse {
    private PerPlayerCollapse() {
    }

    public static boolean isCompletedCollapsed(TeamData teamData, QuestObject object) {
        return collapsed(teamData, object, IPerPlayerStore::mqt$isPerPlayerCompleted);
    }

    public static boolean isStartedCollapsed(TeamData teamData, QuestObject object) {
        return collapsed(teamData, object, IPerPlayerStore::mqt$isPerPlayerStarted);
    }

    private interface MemberCheck {
        boolean test(IPerPlayerStore store, UUID member, long objectId);
    }

    /**
     * Returns false for team data that is not a store and for objects that are not per-player
     * objects.
     */
    private static boolean collapsed(TeamData teamData, QuestObject object, MemberCheck check) {
        if (!(teamData instanceof IPerPlayerStore store)) return false;
        if (!(object instanceof IPerPlayerObject ppo)) return false;
        IPerPlayerObject.Collapse rule = ppo.mqt$getCollapse();
        // A null quest file counts as client side.
        boolean serverSide = teamData.getFile() != null && teamData.getFile().isServerSide();

        // ANY returns true at the first online, non-excluded member who passes. No online members,
        // or none who pass, gives false.
        if (rule == IPerPlayerObject.Collapse.ANY) {
            if (serverSide) {
                Collection<ServerPlayer> members = teamData.getOnlineMembers();
                if (members.isEmpty()) return false;
                for (ServerPlayer p : members) {
                    UUID id = p.getUUID();
                    if (isExcludedFor(store, teamData, object, id)) continue;
                    if (check.test(store, id, object.id)) return true;
                }
                return false;
            }
            List<UUID> members = clientOnlineTeamMembers(teamData.getTeamId());
            if (members.isEmpty()) return false;
            for (UUID id : members) {
                if (isExcludedFor(store, teamData, object, id)) continue;
                if (check.test(store, id, object.id)) return true;
            }
            return false;
        }

        // Every rule other than ANY takes this all-members path.
        if (serverSide) {
            Set<UUID> members = allTeamMembers(teamData);
            // An unknown team (null) or an empty member set falls back to online members. The
            // fallback returns false when nobody is online, but if every member is excluded the
            // loop never fails and the result is true.
            if (members == null || members.isEmpty()) {
                Collection<ServerPlayer> online = teamData.getOnlineMembers();
                if (online.isEmpty()) return false;
                for (ServerPlayer p : online) {
                    UUID id = p.getUUID();
                    if (isExcludedFor(store, teamData, object, id)) continue;
                    if (!check.test(store, id, object.id)) return false;
                }
                return true;
            }
            // Example: members A and B, where A passes and B is excluded, gives true. If A had not
            // passed, the result would be false at A.
            for (UUID id : members) {
                if (isExcludedFor(store, teamData, object, id)) continue;
                if (!check.test(store, id, object.id)) return false;
            }
            return true;
        }

        // Known client players include offline ones, and the online subset is used only when no
        // known player matches the team id.
        List<UUID> clientMembers = clientAllTeamMembers(teamData.getTeamId());
        if (clientMembers.isEmpty()) {
            List<UUID> online = clientOnlineTeamMembers(teamData.getTeamId());
            if (online.isEmpty()) return false;
            for (UUID id : online) {
                if (isExcludedFor(store, teamData, object, id)) continue;
                if (!check.test(store, id, object.id)) return false;
            }
            return true;
        }
        for (UUID id : clientMembers) {
            if (isExcludedFor(store, teamData, object, id)) continue;
            if (!check.test(store, id, object.id)) return false;
        }
        return true;
    }

    /**
     * Only Excludable objects can be excluded. The begin/end bracket forces dependency reads to
     * use this member, so isExcludedByOtherQuestline is judged per member, and finally clears the
     * forced actor even if the check throws.
     */
    private static boolean isExcludedFor(IPerPlayerStore store, TeamData teamData, QuestObject object, UUID member) {
        if (!(object instanceof Excludable)) return false;
        store.ppq$beginForceActorDeps(member);
        try {
            return teamData.isExcludedByOtherQuestline(object);
        } finally {
            store.ppq$endForceActorDeps();
        }
    }

    /** All team member UUIDs known to FTB Teams, falling back to the online members. */
    public static List<UUID> teamMembers(TeamData teamData) {
        // Resolution order: the FTB team members, or the online players on the server. On the
        // client it is the matching known players, or the online known players.
        boolean serverSide = teamData.getFile() != null && teamData.getFile().isServerSide();
        if (serverSide) {
            Set<UUID> members = allTeamMembers(teamData);
            if (members == null || members.isEmpty()) {
                List<UUID> online = new ArrayList<>();
                for (ServerPlayer p : teamData.getOnlineMembers()) online.add(p.getUUID());
                return online;
            }
            // List.copyOf returns an unmodifiable list, while the other branches return mutable
            // ArrayLists.
            return List.copyOf(members);
        }
        List<UUID> clientMembers = clientAllTeamMembers(teamData.getTeamId());
        if (!clientMembers.isEmpty()) return clientMembers;
        return clientOnlineTeamMembers(teamData.getTeamId());
    }

    /**
     * Returns null when the FTB Teams manager has no team with this id.
     */
    private static Set<UUID> allTeamMembers(TeamData teamData) {
        return FTBTeamsAPI.api().getManager().getTeamByID(teamData.getTeamId())
            .map(Team::getMembers).orElse(null);
    }

    private static List<UUID> clientAllTeamMembers(UUID teamId) {
        List<UUID> out = new ArrayList<>();
        for (KnownClientPlayer p : FTBTeamsAPI.api().getClientManager().knownClientPlayers()) {
            if (p.teamId().equals(teamId)) out.add(p.id());
        }
        return out;
    }

    private static List<UUID> clientOnlineTeamMembers(UUID teamId) {
        List<UUID> out = new ArrayList<>();
        for (KnownClientPlayer p : FTBTeamsAPI.api().getClientManager().knownClientPlayers()) {
            if (p.teamId().equals(teamId) && p.online()) out.add(p.id());
        }
        return out;
    }
}
