/*
 * Per-player state kept on each TeamData, keyed by player UUID and object id. Reads and writes
 * choose whose state they answer for through three scopes: an open per-player actor, a forced
 * actor for dependency checks, and a forced collapsed view. Each begin call pairs with its end
 * call, and callers close a scope in a finally block so that it cannot outlive the work it wraps.
 */
package net.jalvoto.perplayerquests.progression;

import java.util.UUID;

/**
 * Per-player state kept on FTB Quests' TeamData by {@code PerPlayerTeamDataMixin}: each member's
 * task progress, started/completed flags, completion counts and repeat times, and the scopes that
 * decide whose state a read answers for.
 */
public interface IPerPlayerStore {

    /**
     * While this scope is open, started and completed writes for per-player objects are stored
     * under this actor and not on the team.
     */
    void ppq$beginPerPlayer(UUID actor);

    void ppq$endPerPlayer();

    UUID ppq$activeActor();

    void ppq$beginForceCollapsedDeps();

    void ppq$endForceCollapsedDeps();

    /**
     * While this is true and no actor is forced, flag reads of per-player objects answer with the
     * team's collapsed view instead of one player's.
     */
    boolean ppq$forceCollapsedDeps();

    void ppq$beginForceActorDeps(UUID actor);

    void ppq$endForceActorDeps();

    /**
     * When this is not null, it wins over the active actor as the player that reads answer for.
     */
    UUID ppq$forcedActor();

    long mqt$getPerPlayerProgress(UUID player, long taskId);

    void mqt$setPerPlayerProgress(UUID player, long taskId, long progress);

    boolean mqt$isPerPlayerStarted(UUID player, long objId);

    void mqt$setPerPlayerStarted(UUID player, long objId, boolean started);

    boolean mqt$isPerPlayerCompleted(UUID player, long objId);

    void mqt$setPerPlayerCompleted(UUID player, long objId, boolean completed);

    int mqt$getPerPlayerCompletionCount(UUID player, long questId);

    void mqt$setPerPlayerCompletionCount(UUID player, long questId, int count);

    long mqt$getPerPlayerRepeatableTime(UUID player, long questId);

    void mqt$setPerPlayerRepeatableTime(UUID player, long questId, long when);

    void mqt$clearPerPlayerRepeatState(UUID player, long questId);

    void mqt$clearPerPlayer(UUID player, long objId);

    void mqt$clearAllFor(UUID player);

    void mqt$clearEverything();

    void mqt$copyPlayerFrom(IPerPlayerStore other, UUID player, long objId);

    /**
     * Visits progress and flags one player and object at a time. Completion counts and repeat
     * times are visited separately by mqt$forEachRepeatEntry.
     */
    void mqt$forEachEntry(EntryConsumer consumer);

    void mqt$forEachRepeatEntry(RepeatEntryConsumer consumer);

    void mqt$copyAllFrom(IPerPlayerStore other);

    @FunctionalInterface
    interface EntryConsumer {
        void accept(UUID player, long objId, long progress, boolean started, boolean completed);
    }

    @FunctionalInterface
    interface RepeatEntryConsumer {
        void accept(UUID player, long questId, int count, long when);
    }
}
