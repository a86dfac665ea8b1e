package net.jalvoto.perplayerquests.progression;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.jalvoto.perplayerquests.api.IUniqueQuest;

/**
 * Decision point for cross-party unique quests: the unique lock, the claim, and the actor-scoped
 * progress gate. The claim is taken at START (ON_START) or COMPLETE (ON_COMPLETE); while locked the
 * actor may not progress ({@code onProgressAttempt} → false).
 *
 * Quests inheriting a unique chapter (see {@link UniqueInheritance}) resolve through the chapter
 * owner and never take a claim of their own.
 *
 * Everything is keyed to the actor UUID via the claim map ({@link UniqueClaims#tryClaim}), not
 * FTB's team state.
 */
public final class UniqueGate {

    private UniqueGate() {}

    /** True iff this quest is unique: declared itself, or inheriting per {@link UniqueInheritance}. */
    public static boolean isUnique(Quest quest) {
        if (quest == null) return false;
        if (quest instanceof IUniqueQuest u && u.mqt$isUniqueGlobal()) return true;
        return UniqueInheritance.inherits(quest);
    }

    /**
     * Unchecked cast. It is only used after inheritance has been ruled out for a unique quest,
     * where uniqueness comes from IUniqueQuest itself.
     */
    private static IUniqueQuest asUnique(Quest quest) { return (IUniqueQuest) quest; }

    /** True iff this quest is unique AND not owned by the resolved actor. Inheriting quests resolve
     *  through their chapter's owner; otherwise through their own claim.
     *
     *  <p><b>Fail-closed</b>: an inheriting quest with no owner, or an unresolvable actor, is LOCKED. */
    public static boolean isLockedForActor(TeamData teamData, Quest quest) {
        // Mirrors UniqueClaimLock.isLockedForViewer's server branch. Keep the two rules in step.
        if (!isUnique(quest)) return false;
        if (UniqueInheritance.inherits(quest)) {
            UUID owner = UniqueInheritance.owner(quest);
            if (owner == null) return true;                                          // no chapter owner — lock
            UUID actor = PerPlayerActor.resolve(teamData);
            return actor == null || !actor.equals(owner);                            // unresolvable actor fails closed
        }
        return UniqueClaims.isLockedForActor(teamData, quest.id);                    // already fails closed
    }

    /**
     * Progress gate. Returns false to CANCEL an actor's progress while locked. Inheriting quests
     * allow only the chapter owner. ON_START quests are claimed here on the first attempt.
     */
    public static boolean onProgressAttempt(TeamData teamData, Quest quest, UUID actor) {
        // A null actor is let through here. The lock predicates instead treat an unresolvable
        // actor as locked.
        if (!isUnique(quest) || actor == null) return true;
        if (UniqueInheritance.inherits(quest)) {
            // Only the chapter owner may progress.
            UUID held = UniqueInheritance.owner(quest);
            // Without a chapter owner, no actor may progress.
            return held != null && held.equals(actor);
        }
        IUniqueQuest u = asUnique(quest);
        UUID owner = UniqueClaims.owner(quest.id);
        // Claimed-but-not-by-actor → locked for them.
        if (owner != null) return owner.equals(actor);
        // Not claimed yet: ON_START claims at the first attempt; tryClaim = first attempt wins.
        if (u.mqt$getUniqueLock() == IUniqueQuest.UniqueLock.ON_START) {
            // owner was null just above, so a true result here means this call bound the claim. A
            // false result means another UUID took it first.
            if (UniqueClaims.tryClaim(quest.id, actor)) { onClaimed(teamData, quest, actor); return true; }
            // Re-read so the actor still passes if the map now names them.
            UUID raceWinner = UniqueClaims.owner(quest.id);
            return raceWinner != null && raceWinner.equals(actor);                   // losers cancel
        }
        // ON_COMPLETE: unclaimed quests stay open until completion claims them.
        return true;
    }

    /**
     * Claim an ON_COMPLETE quest for the actor on completion.
     */
    public static void onCompleted(TeamData teamData, Quest quest, UUID actor) {
        if (!isUnique(quest) || actor == null) return;
        // inheriting quests have no claim of their own
        if (UniqueInheritance.inherits(quest)) return;
        IUniqueQuest u = asUnique(quest);
        // ON_START already bound the claim in onProgressAttempt; this only binds ON_COMPLETE.
        if (u.mqt$getUniqueLock() == IUniqueQuest.UniqueLock.ON_COMPLETE && UniqueClaims.tryClaim(quest.id, actor)) {
            onClaimed(teamData, quest, actor);                                        // sync + announce on first claim
        }
    }

    /** A claim just landed — push the sync packet and (if the quest opts in) broadcast the claimant. */
    private static void onClaimed(TeamData teamData, Quest quest, UUID actor) {
        // With a client-side file or no server, nothing is synced or announced, but the claim
        // already stands in the map.
        if (!(teamData.getFile() instanceof ServerQuestFile sqf) || sqf.server == null) return;
        MinecraftServer server = sqf.server;
        UniqueSync.broadcastClaim(server, quest.id, actor);
        if (isUnique(quest) && asUnique(quest).mqt$announceClaim()) {
            ServerPlayer p = server.getPlayerList().getPlayer(actor);
            // An offline claimant is announced by UUID string.
            String who = p != null ? p.getGameProfile().getName() : actor.toString();
            Component msg = Component
                    .translatable("perplayerquests.unique.claimed_broadcast", who, quest.getTitle())
                    .withStyle(ChatFormatting.GOLD);
            // false sends the message to chat rather than the action bar.
            server.getPlayerList().broadcastSystemMessage(msg, false);
        }
    }
}
