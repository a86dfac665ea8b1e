package net.jalvoto.perplayerquests.api;

/**
 * UNIQUE settings of a quest, added by the Quest mixin: the first player to claim it owns it
 * server-wide.
 */
public interface IUniqueQuest {

    /** When the claim is taken: at the first progress, or at completion. */
    enum UniqueLock {
        ON_START, ON_COMPLETE
    }

    /** What others see of a claimed quest. */
    enum UniqueView {
        MARKED_CLAIMED, HIDDEN_FOR_OTHERS
    }

    /** Whether others see the claimant's name. */
    enum ClaimantDisplay {
        NAME, ANONYMOUS
    }

    /** Whether the quest follows the owner of its upstream UNIQUE quest. */
    enum UniqueInherit {
        NONE, INHERIT
    }

    boolean mqt$isUniqueGlobal();

    void mqt$setUniqueGlobal(boolean v);

    UniqueInherit mqt$getUniqueInherit();

    void mqt$setUniqueInherit(UniqueInherit v);

    UniqueLock mqt$getUniqueLock();

    void mqt$setUniqueLock(UniqueLock mode);

    UniqueView mqt$getUniqueView();

    void mqt$setUniqueView(UniqueView mode);

    boolean mqt$announceClaim();

    void mqt$setAnnounceClaim(boolean v);

    ClaimantDisplay mqt$getClaimantDisplay();

    void mqt$setClaimantDisplay(ClaimantDisplay v);
}
