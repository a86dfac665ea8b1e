package net.jalvoto.perplayerquests.mixin;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.UUID;

import net.jalvoto.perplayerquests.api.IPerPlayerObject;
import net.jalvoto.perplayerquests.progression.IPerPlayerStore;
import net.jalvoto.perplayerquests.progression.PerPlayerActor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Uncached actor-bound dependency evaluation.
 * <p>
 * A quest is handled here when it is per-player, or when one of its dependencies is
 * per-player, and an actor can be resolved. For these quests the team-level
 * {@code areDependenciesComplete}/{@code areDependenciesVisible} is bypassed and the
 * quest's dependencies are evaluated directly, either pinned to the actor (PER_ACTOR
 * scope) or collapsed. Plain quests whose deps touch no per-player object keep FTB's
 * behaviour untouched.
 */
@Mixin(value = TeamData.class, remap = false)
public abstract class PerPlayerDepCacheMixin {

    /** True when {@code quest} is per-player or directly depends on a per-player object. */
    @Unique
    private static boolean mqt$dependsOnPerPlayer(Quest quest) {
        // Only the quest and its direct dependencies are checked, not transitive ones.
        if (quest instanceof IPerPlayerObject q && q.mqt$isPerPlayer()) {
            return true;
        }
        for (QuestObject dep : quest.streamDependencies().toList()) {
            if (dep instanceof IPerPlayerObject dp && dp.mqt$isPerPlayer()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the quest itself or one of its direct dependencies is per-player with
     * PER_ACTOR exclusivity scope, so its dependencies must be evaluated pinned to the actor.
     */
    @Unique
    private static boolean mqt$requiresActorScope(Quest quest) {
        // Scope counts only on objects whose per-player flag is set.
        if (quest instanceof IPerPlayerObject qo
                && qo.mqt$isPerPlayer()
                && qo.mqt$getExclusivityScope() == IPerPlayerObject.ExclusivityScope.PER_ACTOR) {
            return true;
        }
        for (QuestObject dep : quest.streamDependencies().toList()) {
            if (dep instanceof IPerPlayerObject dp) {
                if (dp.mqt$isPerPlayer()
                        && dp.mqt$getExclusivityScope() == IPerPlayerObject.ExclusivityScope.PER_ACTOR) {
                    return true;
                }
            }
        }
        return false;
    }

    @Inject(method = "areDependenciesComplete", at = @At("HEAD"), cancellable = true, remap = false)
    private void mqt$uncachedDepsComplete(Quest quest, CallbackInfoReturnable<Boolean> cir) {
        TeamData self = (TeamData) (Object) this;
        // Without a resolvable actor there is no player to evaluate for, so FTB's team-level check
        // runs.
        UUID actor = PerPlayerActor.resolve(self);
        if (actor == null || !mqt$dependsOnPerPlayer(quest)) {
            return;
        }
        // No dependencies means complete, with no actor pinning needed.
        if (!quest.hasDependencies()) {
            cir.setReturnValue(true);
            return;
        }
        if (self instanceof IPerPlayerStore store) {
            boolean perActor = mqt$requiresActorScope(quest);
            // PER_ACTOR on the quest or any direct dependency takes precedence over collapsed
            // evaluation.
            if (perActor) {
                store.ppq$beginForceActorDeps(actor);
                try {
                    // Calls the quest's own check rather than TeamData's, so the team-level result
                    // is bypassed. The finally block clears the pin even if evaluation throws.
                    cir.setReturnValue(quest.areDependenciesComplete(self));
                } finally {
                    store.ppq$endForceActorDeps();
                }
                return;
            }
            // Team-scoped dependencies are evaluated collapsed.
            store.ppq$beginForceCollapsedDeps();
            try {
                cir.setReturnValue(quest.areDependenciesComplete(self));
            } finally {
                store.ppq$endForceCollapsedDeps();
            }
        } else {
            // A TeamData without the store still bypasses the team-level check but evaluates with
            // no forced mode.
            cir.setReturnValue(quest.areDependenciesComplete(self));
        }
    }

    /**
     * Mirrors the completion check step for step; keep the two in step when changing either.
     */
    @Inject(method = "areDependenciesVisible", at = @At("HEAD"), cancellable = true, remap = false)
    private void mqt$uncachedDepsVisible(Quest quest, CallbackInfoReturnable<Boolean> cir) {
        TeamData self = (TeamData) (Object) this;
        UUID actor = PerPlayerActor.resolve(self);
        if (actor == null || !mqt$dependsOnPerPlayer(quest)) {
            return;
        }
        if (!quest.hasDependencies()) {
            cir.setReturnValue(true);
            return;
        }
        if (self instanceof IPerPlayerStore store) {
            boolean perActor = mqt$requiresActorScope(quest);
            if (perActor) {
                store.ppq$beginForceActorDeps(actor);
                try {
                    cir.setReturnValue(quest.areDependenciesVisible(self));
                } finally {
                    store.ppq$endForceActorDeps();
                }
                return;
            }
            store.ppq$beginForceCollapsedDeps();
            try {
                cir.setReturnValue(quest.areDependenciesVisible(self));
            } finally {
                store.ppq$endForceCollapsedDeps();
            }
        } else {
            cir.setReturnValue(quest.areDependenciesVisible(self));
        }
    }
}
