package net.jalvoto.perplayerquests.mixin;

import dev.ftb.mods.ftbquests.quest.Excludable;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.UUID;

import net.jalvoto.perplayerquests.api.IPerPlayerObject;
import net.jalvoto.perplayerquests.progression.IPerPlayerStore;
import net.jalvoto.perplayerquests.progression.PerPlayerActor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Per-actor evaluation of {@code TeamData#isExcludedByOtherQuestline}.
 * <p>
 * For an {@link IPerPlayerObject.ExclusivityScope#PER_ACTOR} quest the exclusion is evaluated
 * with the current actor pinned ({@link IPerPlayerStore}), reusing FTB's own
 * {@link Excludable#isQuestObjectExcluded} but scoped to that player (dependencies are
 * resolved per-actor as well - see {@link PerPlayerDepCacheMixin}). When an actor is already
 * pinned, the exclusion is evaluated directly. {@code TEAM}-scoped quests, and any object
 * that is not {@link Excludable}, keep FTB's behaviour.
 */
@Mixin(value = TeamData.class, remap = false)
public abstract class PerPlayerExclusivityMixin {

    @Inject(method = "isExcludedByOtherQuestline",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void ppq$perActorExclusion(QuestObject qo, CallbackInfoReturnable<Boolean> cir) {
        // Objects that are not Excludable keep FTB's check.
        if (!(qo instanceof Excludable excludable)) {
            return;
        }
        TeamData self = (TeamData) (Object) this;
        if (!(self instanceof IPerPlayerStore store)) {
            return;
        }
        // Already inside a forced-actor evaluation: evaluate under that actor.
        UUID nestedActor = store.ppq$forcedActor();
        // Evaluated without a second begin/end pair, so the outer pinned actor stays in force.
        // This applies to any Excludable, whatever its scope.
        if (nestedActor != null) {
            cir.setReturnValue(excludable.isQuestObjectExcluded(self));
            return;
        }
        // Only the scope decides here; the per-player flag is not checked.
        boolean perActor = qo instanceof IPerPlayerObject ppo
                && ppo.mqt$getExclusivityScope() == IPerPlayerObject.ExclusivityScope.PER_ACTOR;
        if (!perActor) {
            return;
        }
        UUID actor = PerPlayerActor.resolve(self);
        // With no actor to pin, FTB's team-level check runs.
        if (actor == null) {
            return;
        }
        // Pin the actor around FTB's own exclusion check.
        store.ppq$beginForceActorDeps(actor);
        try {
            cir.setReturnValue(excludable.isQuestObjectExcluded(self));
        } finally {
            store.ppq$endForceActorDeps();
        }
    }
}
