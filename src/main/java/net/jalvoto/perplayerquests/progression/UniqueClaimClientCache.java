package net.jalvoto.perplayerquests.progression;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.perplayerquests.network.UniqueClaimSyncPacket;

/**
 * CLIENT view of unique-claim ownership, pushed from the server via
 * {@link UniqueClaimSyncPacket}. Holds quest id → owner UUID + owner display name.
 */
@OnlyIn(Dist.CLIENT)
public final class UniqueClaimClientCache {

    private UniqueClaimClientCache() {}

    /**
     * Both maps are rebuilt together in apply, so they always hold the same quest ids.
     */
    private static final Map<Long, UUID>   OWNER      = new HashMap<>();
    private static final Map<Long, String> OWNER_NAME = new HashMap<>();

    /**
     * The server always sends the full map, so clearing first makes released claims disappear
     * here.
     */
    public static void apply(UniqueClaimSyncPacket packet) {
        OWNER.clear();
        OWNER_NAME.clear();
        for (UniqueClaimSyncPacket.Entry e : packet.entries()) {
            OWNER.put(e.questId(), e.owner());
            // ownerName may be empty for anonymous quests or owners who were offline at sync time.
            OWNER_NAME.put(e.questId(), e.ownerName());
        }
    }

    public static UUID owner(long questId) { return OWNER.get(questId); }

    /** Synced owner display name, or null if unclaimed. */
    public static String ownerName(long questId) { return OWNER_NAME.get(questId); }

    public static boolean isClaimed(long questId) { return OWNER.containsKey(questId); }

    /** True iff the quest is claimed by someone OTHER than the local player. */
    public static boolean isClaimedByOther(long questId) {
        UUID owner = OWNER.get(questId);
        if (owner == null) return false;
        Minecraft mc = Minecraft.getInstance();
        // With no local player, every claim counts as someone else's, so the quest shows as
        // locked.
        return mc.player == null || !owner.equals(mc.player.getUUID());
    }
}
