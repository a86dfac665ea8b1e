package net.jalvoto.perplayerquests.api;

/**
 * Per-player settings of a quest object, added by the Quest and Task mixins. A task has only the
 * flag and the roster tooltip, so collapse and scope answer their defaults for it.
 */
public interface IPerPlayerObject {

    /** How the team sees a per-player object: done when ANY online member or ALL members are. */
    enum Collapse {
        ANY, ALL
    }

    /** Whether dependencies and exclusion are judged for the team or for the acting player. */
    enum ExclusivityScope {
        TEAM, PER_ACTOR
    }

    boolean mqt$isPerPlayer();

    void mqt$setPerPlayer(boolean perPlayer);

    default Collapse mqt$getCollapse() {
        return Collapse.ANY;
    }

    default void mqt$setCollapse(Collapse collapse) {
    }

    boolean mqt$showRosterTooltip();

    void mqt$setShowRosterTooltip(boolean show);

    default ExclusivityScope mqt$getExclusivityScope() {
        return ExclusivityScope.TEAM;
    }

    default void mqt$setExclusivityScope(ExclusivityScope scope) {
    }
}
