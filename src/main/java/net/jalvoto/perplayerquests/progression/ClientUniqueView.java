package net.jalvoto.perplayerquests.progression;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Read-only view of server-authored UNIQUE claim state for the client.
 */
@OnlyIn(Dist.CLIENT)
final class ClientUniqueView {
    private ClientUniqueView() {
    }

    /**
     * Reads the cache for this exact id. No inheritance is resolved here, unlike ClientClaimView.
     */
    static boolean isClaimedByOther(long questId) {
        return UniqueClaimClientCache.isClaimedByOther(questId);
    }
}
