package net.jalvoto.perplayerquests.progression;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

/**
 * Whether a claimed UNIQUE quest is hidden from the viewer: it is when someone other than the
 * viewer holds the claim.
 */
public final class UniqueVisibility {
    private UniqueVisibility() {
    }

    /** Server-side files ask the claim store for the viewer's actor; clients read the synced view. */
    public static boolean isHiddenForViewer(TeamData data, long questId) {
        BaseQuestFile file = data == null ? null : data.getFile();
        if (file != null && file.isServerSide()) return UniqueClaims.isLockedForActor(data, questId);
        return ClientUniqueView.isClaimedByOther(questId);
    }
}
