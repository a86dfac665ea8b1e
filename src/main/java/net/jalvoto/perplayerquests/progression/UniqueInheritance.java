package net.jalvoto.perplayerquests.progression;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;

import java.util.UUID;

import net.jalvoto.perplayerquests.api.IUniqueQuest;

/**
 * Quests whose UNIQUE inherit setting is on follow the owner of their upstream UNIQUE quest. The
 * server's gating and the client's display ({@link ClientClaimView}) find that quest the same way.
 */
public final class UniqueInheritance {
    private UniqueInheritance() {
    }

    public static boolean inherits(Quest quest) {
        return quest instanceof IUniqueQuest u && u.mqt$getUniqueInherit() != IUniqueQuest.UniqueInherit.NONE;
    }

    /** The claim owner of the upstream UNIQUE quest; null when there is none or it is unclaimed. */
    public static UUID owner(Quest quest) {
        Quest source = sourceQuest(quest);
        return source == null ? null : UniqueClaims.owner(source.id);
    }

    /**
     * Depth-first search through dependencies. The first UNIQUE dependency wins; otherwise it
     * descends into dependencies that themselves inherit. Returns null when no such path reaches a
     * UNIQUE quest.
     */
    public static Quest sourceQuest(Quest quest) {
        if (quest == null) return null;
        for (QuestObject dep : quest.streamDependencies().toList()) {
            if (dep instanceof Quest depQuest) {
                if (depQuest instanceof IUniqueQuest u
                    && u.mqt$isUniqueGlobal()) {
                    return depQuest;
                }
                if (UniqueInheritance.inherits(depQuest)) {
                    Quest upstream = sourceQuest(depQuest);
                    // A branch that finds nothing does not end the search, so later dependencies
                    // are still tried.
                    if (upstream != null) return upstream;
                }
            }
        }
        return null;
    }
}
