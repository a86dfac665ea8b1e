/*
 * Answers on the client whether a quest's UNIQUE claim is held, and by whom, from
 * UniqueClaimClientCache. Each query first redirects a quest that inherits uniqueness to its
 * source quest through UniqueInheritance, and a missing source reads as unclaimed.
 */
package net.jalvoto.perplayerquests.progression;

import dev.ftb.mods.ftbquests.quest.Quest;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-only resolver of UNIQUE claim ownership, reading the replicated claim
 * cache. Quests that inherit uniqueness resolve to their upstream UNIQUE source.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientClaimView {
    private ClientClaimView() {
    }

    public static boolean isClaimedByOther(Quest quest) {
        UUID owner = resolveOwner(quest);
        if (owner == null) return false;
        Minecraft mc = Minecraft.getInstance();
        // With no local player, any recorded owner counts as someone else's claim.
        return mc.player == null || !owner.equals(mc.player.getUUID());
    }

    public static boolean isClaimed(Quest quest) {
        return resolveOwner(quest) != null;
    }

    public static String ownerName(Quest quest) {
        if (UniqueInheritance.inherits(quest)) {
            Quest source = UniqueInheritance.sourceQuest(quest);
            // A null source gives a null name rather than falling back to this quest's own id.
            return source == null ? null : UniqueClaimClientCache.ownerName(source.id);
        }
        return UniqueClaimClientCache.ownerName(quest.id);
    }

    private static UUID resolveOwner(Quest quest) {
        if (UniqueInheritance.inherits(quest)) {
            Quest source = UniqueInheritance.sourceQuest(quest);
            return source == null ? null : UniqueClaimClientCache.owner(source.id);
        }
        return UniqueClaimClientCache.owner(quest.id);
    }
}
