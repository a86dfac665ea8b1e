package net.jalvoto.perplayerquests.progression;

import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Cross-party unique-claim store (server-side, mutable runtime state).
 * Quest id → owning player's UUID. Claims are keyed to the actor UUID, not the team.
 *
 * Concurrency: ConcurrentHashMap.putIfAbsent keeps the single-owner invariant; persistence is
 * handled by UniqueClaimStorage.
 */
public final class UniqueClaims {

    private UniqueClaims() {}

    /**
     * ConcurrentHashMap rejects null keys and values, so tryClaim with a null player throws
     * NullPointerException.
     */
    private static final Map<Long, UUID> CLAIMS = new ConcurrentHashMap<>();

    /** The owning player's UUID, or null if the quest is unclaimed. */
    public static UUID owner(long questId) {
        return CLAIMS.get(questId);
    }

    public static boolean isClaimed(long questId) {
        return CLAIMS.containsKey(questId);
    }

    /**
     * Attempt to claim a quest for a player: first claimer wins. Returns true if the claim was
     * granted to {@code player} (or they already owned it); false if someone else owns it.
     */
    public static boolean tryClaim(long questId, UUID player) {
        // putIfAbsent is atomic: of two concurrent claimers, only one sees null. A repeat claim by
        // the current owner returns true and changes nothing.
        UUID prev = CLAIMS.putIfAbsent(questId, player);
        return prev == null || prev.equals(player);
    }

    /** Release a claim. */
    public static void release(long questId) {
        // There is no owner check here. Any caller can free the quest for the next claimer.
        CLAIMS.remove(questId);
    }

    // ─── actor-resolved claim checks ───
    //
    // The store is keyed by the ACTOR UUID (see tryClaim), resolved from a TeamData via
    // PerPlayerActor — not by team id.

    /** True iff this quest is claimed by the resolved actor. */
    public static boolean isClaimedByActor(TeamData teamData, long questId) {
        UUID actor = PerPlayerActor.resolve(teamData);
        // For an unclaimed quest owner() is null, and equals(null) is false, so the result is
        // false.
        return actor != null && actor.equals(owner(questId));
    }

    /**
     * True iff this quest is claimed by SOMEONE OTHER than the resolved actor (locked for them). An
     * unclaimed quest is NOT locked; a quest claimed by the actor is not locked for them.
     *
     * <p><b>Fail-closed for unresolvable actor.</b> If the quest IS claimed but the actor can't be
     * resolved (null), this returns TRUE.
     */
    public static boolean isLockedForActor(TeamData teamData, long questId) {
        UUID owner = owner(questId);
        if (owner == null) return false;                       // unclaimed → never locked
        UUID actor = PerPlayerActor.resolve(teamData);
        return actor == null || !actor.equals(owner);          // actor null → fail closed (locked)
    }

    // ─── Persistence snapshot ──────────────────────────────────────────────────────

    /** Serialize the claim map to a world-save-ready tag. Used by UniqueClaimStorage. */
    public static CompoundTag save() {
        CompoundTag root = new CompoundTag();
        ListTag claims = new ListTag();
        CLAIMS.forEach((questId, owner) -> {
            CompoundTag e = new CompoundTag();
            e.putLong("quest", questId);
            // The UUID is stored under one key and read back with getUUID in load.
            e.putUUID("owner", owner);
            claims.add(e);
        });
        root.put("claims", claims);
        return root;
    }

    /** Replace the claim map from a previously-saved tag. Used by UniqueClaimStorage on load. */
    public static void load(CompoundTag root) {
        CLAIMS.clear();
        if (root == null) return;
        // A missing "claims" key gives an empty list, leaving the map empty.
        ListTag claims = root.getList("claims", Tag.TAG_COMPOUND);
        for (int i = 0; i < claims.size(); i++) {
            CompoundTag e = claims.getCompound(i);
            // A duplicate quest id in the list overwrites the earlier owner.
            CLAIMS.put(e.getLong("quest"), e.getUUID("owner"));
        }
    }

    /** Wipe all claims. */
    public static void clearAll() {
        CLAIMS.clear();
    }

    /** Read-only snapshot copy of the claim map, for packet sync. */
    public static Map<Long, UUID> snapshot() {
        // A detached copy, so a sync built from it is not affected by claims made while it is
        // iterated.
        return new HashMap<>(CLAIMS);
    }
}
