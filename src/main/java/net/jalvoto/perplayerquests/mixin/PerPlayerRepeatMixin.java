package net.jalvoto.perplayerquests.mixin;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.reward.Reward;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2LongMap;

import java.util.UUID;
import java.util.function.BiFunction;

import net.jalvoto.perplayerquests.api.IPerPlayerObject;
import net.jalvoto.perplayerquests.progression.IPerPlayerStore;
import net.jalvoto.perplayerquests.progression.PerPlayerActor;
import net.jalvoto.perplayerquests.progression.PerPlayerServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives per-player cooldowns and completion counts for repeatable quests,
 * while repeatable quests that are not per-player keep the stock behavior.
 *
 * <p>We hook the repeat lifecycle on {@link TeamData} but only override
 * behavior when the target quest is per-player; other quests fall through to
 * the original methods untouched.
 *
 * <ul>
 *   <li>{@code getMilliSecondsUntilRepeatable}/{@code clearRepeatCooldown}: use
 *       the per-(team, player) cooldown map when an acting player is known.</li>
 *   <li>{@code markRewardAsClaimed}: the original merges a team-wide completion
 *       count and writes a team-wide repeatable-cooldown time; we redirect both
 *       to per-player variants so a repeatable per-player quest cools down and
 *       counts completions per player.</li>
 *   <li>{@code Quest#resetProgressIfRepeatable} is invoked inside
 *       {@code markRewardAsClaimed}; we run it inside a per-player scope for the
 *       claiming player.</li>
 * </ul>
 */
@Mixin(value = TeamData.class, remap = false)
public abstract class PerPlayerRepeatMixin {

    /**
     * False for any quest that does not implement IPerPlayerObject, so every hook below returns to
     * the stock path for such quests.
     */
    @Unique
    private static boolean ppq$perPlayer(Quest quest) {
        return quest instanceof IPerPlayerObject o && o.mqt$isPerPlayer();
    }

    // ── Cooldown: remaining millis for the acting player. ─────────────────────

    @Inject(method = "getMilliSecondsUntilRepeatable", at = @At("HEAD"), cancellable = true, remap = false)
    private void ppq$perPlayerRepeatCooldown(Quest quest, CallbackInfoReturnable<Long> cir) {
        if (!ppq$perPlayer(quest)) return;
        TeamData self = (TeamData) (Object) this;
        // A non-repeatable or cooldown-0 quest reports 0 before the actor is resolved.
        if (!(self instanceof IPerPlayerStore store)) return;
        if (!quest.canBeRepeated() || quest.getRepeatCooldown() == 0L) {
            cir.setReturnValue(0L);
            return;
        }
        UUID actor = PerPlayerActor.resolve(self);
        if (actor == null) return;                // fall back to the original
        long now = System.currentTimeMillis();
        long when = store.mqt$getPerPlayerRepeatableTime(actor, quest.id);
        // Remaining time is clamped at zero, and a cleared time of 0 always reads as ready. For
        // example, with when = now + 5000, this reports 5000.
        cir.setReturnValue(now >= when ? 0L : when - now);
    }

    @Inject(method = "clearRepeatCooldown", at = @At("HEAD"), cancellable = true, remap = false)
    private void ppq$clearPerPlayerRepeatCooldown(Quest quest, CallbackInfo ci) {
        if (!ppq$perPlayer(quest)) return;
        TeamData self = (TeamData) (Object) this;
        if (!(self instanceof IPerPlayerStore store)) return;
        UUID actor = PerPlayerActor.resolve(self);
        if (actor == null) return;                // fall back to the original
        store.mqt$setPerPlayerRepeatableTime(actor, quest.id, 0L);
        // Marking the data dirty is what gets the cleared per-player time saved. It is not held in
        // the team-wide cooldown map.
        self.markDirty();
        // Syncing happens only when there is a file and it is server-side.
        if (self.getFile() != null && self.getFile().isServerSide()) {
            PerPlayerServer.syncTo(self, actor);
            PerPlayerServer.broadcastTeam(self);
        }
        // Cancel only after the per-player write, so the team-wide cooldown is never cleared for
        // this quest.
        ci.cancel();
    }

    // ── Completion count: the acting player's count. ──────────────────────────

    @Inject(method = "getCompletionCount", at = @At("HEAD"), cancellable = true, remap = false)
    private void ppq$perPlayerCompletionCount(Quest quest, CallbackInfoReturnable<Integer> cir) {
        if (!ppq$perPlayer(quest)) return;
        TeamData self = (TeamData) (Object) this;
        if (!(self instanceof IPerPlayerStore store)) return;
        // A non-repeatable quest reports 1 when completed, 0 otherwise — and that
        // needs no actor, so it short-circuits before resolution.
        if (!quest.canBeRepeated()) { cir.setReturnValue(self.isCompleted(quest) ? 1 : 0); return; }
        UUID actor = PerPlayerActor.resolve(self);
        if (actor == null) return;                // fall back to the original
        cir.setReturnValue(store.mqt$getPerPlayerCompletionCount(actor, quest.id));
    }

    // ── markRewardAsClaimed: redirect the global count + cooldown time writes. ──

    @Redirect(
            method = "markRewardAsClaimed",
            at = @At(value = "INVOKE", target = "Lit/unimi/dsi/fastutil/longs/Long2IntMap;merge(JILjava/util/function/BiFunction;)I"),
            remap = false)
    private int ppq$redirectCompletionCountMerge(Long2IntMap map, long questId, int value,
                                                 BiFunction<? super Integer, ? super Integer, ? extends Integer> fn,
                                                 UUID player, Reward reward, long date) {
        Quest quest = reward.getQuest();
        if (ppq$perPlayer(quest) && this instanceof IPerPlayerStore store) {
            // value is the increment merge would apply. With a stored count of 2 and value 1, this
            // writes and returns 3, matching merge's return of the new value.
            int updated = store.mqt$getPerPlayerCompletionCount(player, questId) + value;
            store.mqt$setPerPlayerCompletionCount(player, questId, updated);
            // The per-player fields live on the TeamData, not in FTBQuests' synced
            // data, so push them explicitly to this player and their team.
            TeamData self = (TeamData) (Object) this;
            PerPlayerServer.syncTo(self, player);
            PerPlayerServer.broadcastTeam(self);
            return updated;
        }
        // Quests that are not per-player keep the team-wide count.
        return map.merge(questId, value, fn);
    }

    @Redirect(
            method = "markRewardAsClaimed",
            at = @At(value = "INVOKE", target = "Lit/unimi/dsi/fastutil/longs/Long2LongMap;put(JJ)J"),
            remap = false)
    private long ppq$redirectRepeatableTimePut(Long2LongMap map, long questId, long when,
                                               UUID player, Reward reward, long date) {
        Quest quest = reward.getQuest();
        if (ppq$perPlayer(quest) && this instanceof IPerPlayerStore store) {
            // The team-wide repeatable-time map is left unwritten, so other players on the team
            // are not put on cooldown.
            store.mqt$setPerPlayerRepeatableTime(player, questId, when);
            TeamData self = (TeamData) (Object) this;
            PerPlayerServer.syncTo(self, player);
            PerPlayerServer.broadcastTeam(self);
            // Stands in for put's previous value.
            return 0L;
        }
        return map.put(questId, when);
    }

    // ── Reset: run the reset inside a per-player scope for THIS player. ──

    @Redirect(
            method = "markRewardAsClaimed",
            at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftbquests/quest/Quest;resetProgressIfRepeatable(Ldev/ftb/mods/ftbquests/quest/TeamData;Ljava/util/UUID;)Z"),
            remap = false)
    private boolean ppq$scopedResetProgressIfRepeatable(Quest quest, TeamData data, UUID player) {
        if (ppq$perPlayer(quest) && this instanceof IPerPlayerStore store) {
            // While this scope is open, the reset applies to this player's progress.
            store.ppq$beginPerPlayer(player);
            try {
                return quest.resetProgressIfRepeatable(data, player);
            } finally {
                // Closed in finally so that an exception from the reset cannot leave the store
                // stuck in this player's scope.
                store.ppq$endPerPlayer();
            }
        }
        return quest.resetProgressIfRepeatable(data, player);
    }
}
