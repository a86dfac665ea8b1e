package net.jalvoto.perplayerquests.progression;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.jalvoto.perplayerquests.api.IUniqueQuest;

/**
 * The UI lock predicate. A quest is LOCKED for a viewer iff it's unique AND its claim is owned by
 * someone OTHER than the viewer's actor.
 *
 * <p>Works on both sides:
 *   - SERVER-side quest file: resolves owner/viewer from {@link UniqueClaims} (or the inherited
 *     chapter owner).
 *   - otherwise: reads the synced client view via {@link ClientClaimView}.
 */
public final class UniqueClaimLock {

    private UniqueClaimLock() {}

    /** True iff this quest is unique (declared or inherited) — the only case we ever lock. */
    private static boolean isUnique(Quest quest) {
        if (quest == null) return false;
        // The pattern check lets quests without the IUniqueQuest interface fall through to the
        // inheritance test instead of failing a cast.
        if (quest instanceof IUniqueQuest u && u.mqt$isUniqueGlobal()) return true;
        // a quest inheriting a unique chapter is itself unique for the lock
        return UniqueInheritance.inherits(quest);
    }

    /**
     * Lock check for a viewer:
     *   - SERVER-side file + inheriting quest: locked unless the actor is the inherited owner
     *     (also locked when there is no owner or the actor can't be resolved).
     *   - SERVER-side file + own unique quest: {@link UniqueClaims#isLockedForActor}.
     *   - otherwise: {@link ClientClaimView} (the synced claim).
     */
    public static boolean isLockedForViewer(TeamData teamData, Quest quest) {
        if (!isUnique(quest)) return false;
        BaseQuestFile file = teamData == null ? null : teamData.getFile();
        // A null teamData or a client-side file uses the synced view. The claim and inheritance
        // stores are only consulted for server-side files.
        if (file == null || !file.isServerSide()) {
            return ClientClaimView.isClaimedByOther(quest);
        }
        if (UniqueInheritance.inherits(quest)) {
            UUID owner = UniqueInheritance.owner(quest);
            // An inheriting quest whose chapter has no owner is locked for every viewer.
            if (owner == null) return true;
            UUID actor = PerPlayerActor.resolve(teamData);
            // An actor that cannot be resolved is treated as not the owner, so the quest stays
            // locked.
            return actor == null || !actor.equals(owner);
        }
        return UniqueClaims.isLockedForActor(teamData, quest.id);
    }

    /**
     * The locked component "Claimed by <name>". When anonymous, uses the localized "somebody"
     * label instead. Null if not locked for this viewer.
     */
    public static Component reasonForViewer(TeamData teamData, Quest quest) {
        if (!isLockedForViewer(teamData, quest)) return null;
        // Only reached when the quest is locked for this viewer.
        String owner = displayName(teamData, quest);
        return Component.translatable("perplayerquests.unique.locked_claimed", owner)
                .withStyle(ChatFormatting.RED);
    }

    /**
     * Resolve the claimant display name: server-side from the claim store and online players,
     * client-side from the synced view. Falls back to the anonymous label.
     */
    private static String displayName(TeamData teamData, Quest quest) {
        BaseQuestFile file = teamData == null ? null : teamData.getFile();
        boolean anonymous = isAnonymous(quest);

        if (file != null && file.isServerSide()) {
            // SERVER: resolve the owner from the store (chapter for inheritors), then a name.
            UUID owner = UniqueInheritance.inherits(quest)
                    ? UniqueInheritance.owner(quest) : UniqueClaims.owner(quest.id);
            // No owner, or anonymous display, both give the localized label.
            if (owner == null) return anonymousLabel();
            if (anonymous) return anonymousLabel();
            if (ServerQuestFile.INSTANCE != null) {
                // getPlayer returns null for an offline owner, so offline claimants also show the
                // anonymous label.
                ServerPlayer p = ServerQuestFile.INSTANCE.server.getPlayerList().getPlayer(owner);
                if (p != null) return p.getGameProfile().getName();
            }
            return anonymousLabel();
        }
        // CLIENT: the synced view carries owner names already resolved (and anonymized) server-side.
        String clientName = ClientClaimView.ownerName(quest);
        // The blank check covers the empty name UniqueSync sends for anonymous quests and for
        // owners who were offline when the sync was built.
        return (clientName != null && !clientName.isBlank()) ? clientName : anonymousLabel();
    }

    private static boolean isAnonymous(Quest quest) {
        return isUnique(quest)
                && ((IUniqueQuest) quest).mqt$getClaimantDisplay() == IUniqueQuest.ClaimantDisplay.ANONYMOUS;
    }

    private static String anonymousLabel() {
        // Resolved to a plain string in this side's current language.
        return Component.translatable("perplayerquests.unique.somebody").getString();
    }
}
