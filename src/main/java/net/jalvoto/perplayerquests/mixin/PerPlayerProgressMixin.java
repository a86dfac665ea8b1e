package net.jalvoto.perplayerquests.mixin;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.Set;
import java.util.UUID;

import net.jalvoto.perplayerquests.progression.IPerPlayerStore;
import net.jalvoto.perplayerquests.progression.PerPlayerActor;
import net.jalvoto.perplayerquests.progression.PerPlayerCollapse;
import net.jalvoto.perplayerquests.progression.PerPlayerServer;
import net.jalvoto.perplayerquests.progression.ServerGlobalProgress;
import net.jalvoto.perplayerquests.progression.ServerGlobalServer;
import net.jalvoto.perplayerquests.progression.UniqueGate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes FTB Quests' progress reads and writes on {@link TeamData}. Objects of a Server-Global
 * quest go to {@link ServerGlobalProgress} first; per-player objects then answer for one player
 * out of the per-player store, and the team's own values are left alone for them.
 */
@Mixin(value = TeamData.class, remap = false)
public abstract class PerPlayerProgressMixin {

    /** The forced actor, else the one of the open per-player scope, else the resolved player. */
    @Unique
    private UUID ppq$actor(IPerPlayerStore store) {
        UUID forced = store.ppq$forcedActor();
        if (forced != null) return forced;
        UUID active = store.ppq$activeActor();
        return active != null ? active : PerPlayerActor.resolve((TeamData) (Object) this);
    }

    @Inject(method = "getProgress", at = @At("HEAD"), cancellable = true, remap = false)
    private void ppq$readProgress(Task task, CallbackInfoReturnable<Long> cir) {
        if (ServerGlobalServer.isGlobalObject(task)) {
            cir.setReturnValue(ServerGlobalProgress.getProgress(task.id));
            return;
        }
        if (!PerPlayerServer.mqt$isPerPlayer(task) || !((Object) this instanceof IPerPlayerStore store)) return;
        UUID actor = ppq$actor(store);
        // Without a player to answer for, FTB's team value stands.
        if (actor != null) cir.setReturnValue(store.mqt$getPerPlayerProgress(actor, task.id));
    }

    @Inject(method = "isStarted", at = @At("HEAD"), cancellable = true, remap = false)
    private void ppq$readStarted(QuestObject object, CallbackInfoReturnable<Boolean> cir) {
        ppq$readFlag(object, false, cir);
    }

    @Inject(method = "isCompleted", at = @At("HEAD"), cancellable = true, remap = false)
    private void ppq$readCompleted(QuestObject object, CallbackInfoReturnable<Boolean> cir) {
        ppq$readFlag(object, true, cir);
    }

    /**
     * A Server-Global object's flag; a per-player object's flag for one player, or the team's
     * collapsed view while collapsed dependencies are forced without a forced actor, or when no
     * player can be resolved. Other objects keep FTB's answer.
     */
    @Unique
    private void ppq$readFlag(QuestObject object, boolean completed, CallbackInfoReturnable<Boolean> cir) {
        if (ServerGlobalServer.isGlobalObject(object)) {
            cir.setReturnValue(completed ? ServerGlobalProgress.isCompleted(object.id) : ServerGlobalProgress.isStarted(object.id));
            return;
        }
        if (!PerPlayerServer.mqt$isPerPlayer(object) || !((Object) this instanceof IPerPlayerStore store)) return;
        TeamData self = (TeamData) (Object) this;
        UUID actor = store.ppq$forceCollapsedDeps() && store.ppq$forcedActor() == null ? null : ppq$actor(store);
        if (actor == null) {
            cir.setReturnValue(completed ? PerPlayerCollapse.isCompletedCollapsed(self, object) : PerPlayerCollapse.isStartedCollapsed(self, object));
        } else {
            cir.setReturnValue(completed ? store.mqt$isPerPlayerCompleted(actor, object.id) : store.mqt$isPerPlayerStarted(actor, object.id));
        }
    }

    @Inject(method = "setProgress", at = @At("HEAD"), cancellable = true, remap = false)
    private void ppq$writeProgress(Task task, long progress, CallbackInfo ci) {
        TeamData self = (TeamData) (Object) this;
        if (ServerGlobalServer.isGlobalObject(task)) {
            if (self.getFile().isServerSide()) {
                ServerGlobalServer.setProgress(self, task, progress);
                ci.cancel();
            }
            return;
        }
        if (!((Object) this instanceof IPerPlayerStore store)) return;
        UUID actor = ppq$actor(store);
        // The UNIQUE gate sees every task's progress (a reset to 0 is none, so it claims nothing); it
        // lets non-UNIQUE quests and an unknown actor through.
        if (progress > 0L && !UniqueGate.onProgressAttempt(self, task.getQuest(), actor)) {
            ci.cancel();
            return;
        }
        if (!PerPlayerServer.mqt$isPerPlayer(task) || actor == null) return;
        long value = Math.max(0L, Math.min(progress, task.getMaxProgress()));
        store.mqt$setPerPlayerProgress(actor, task.id, value);
        if (value > 0L) {
            // In the actor's scope each flag goes where it is read: a team quest's to the team.
            store.ppq$beginPerPlayer(actor);
            try {
                self.setStarted(task.id, true);
                self.setStarted(task.getQuest().id, true);
            } finally {
                store.ppq$endPerPlayer();
            }
        }
        self.markDirty();
        PerPlayerServer.afterTaskProgress(self, task, actor);
        ci.cancel();
    }

    /**
     * A shared task of a per-player quest completes in each member's per-player scope, so FTB's own
     * check completes the quest for every member whose tasks are then all done.
     */
    @Inject(method = "markTaskCompleted", at = @At("HEAD"), cancellable = true, remap = false)
    private void ppq$completeSharedTask(Task task, CallbackInfo ci) {
        TeamData self = (TeamData) (Object) this;
        Quest quest = task.getQuest();
        if (!((Object) this instanceof IPerPlayerStore store) || store.ppq$activeActor() != null
                || PerPlayerServer.mqt$isPerPlayer(task) || !PerPlayerServer.mqt$isPerPlayer(quest)) return;
        ci.cancel();
        for (UUID member : FTBTeamsAPI.api().getManager().getTeamByID(self.getTeamId()).map(Team::getMembers).orElse(Set.of())) {
            boolean questWasComplete = store.mqt$isPerPlayerCompleted(member, quest.id);
            store.ppq$beginPerPlayer(member);
            try {
                self.markTaskCompleted(task);
            } finally {
                store.ppq$endPerPlayer();
            }
            if (!questWasComplete && store.mqt$isPerPlayerCompleted(member, quest.id)) UniqueGate.onCompleted(self, quest, member);
            PerPlayerServer.syncTo(self, member);
        }
        PerPlayerServer.broadcastTeam(self);
    }

    @Inject(method = "setStarted", at = @At("HEAD"), cancellable = true, remap = false)
    private void ppq$writeStarted(long id, boolean value, CallbackInfo ci) {
        if (ppq$writeFlag(id, value, false)) ci.cancel();
    }

    @Inject(method = "setCompleted", at = @At("HEAD"), cancellable = true, remap = false)
    private void ppq$writeCompleted(long id, boolean value, CallbackInfo ci) {
        if (ppq$writeFlag(id, value, true)) ci.cancel();
    }

    /** While a per-player scope is open, a per-player object's flag is written for its actor. */
    @Unique
    private boolean ppq$writeFlag(long id, boolean value, boolean completed) {
        if (!((Object) this instanceof IPerPlayerStore store)) return false;
        UUID actor = store.ppq$activeActor();
        if (actor == null || !PerPlayerServer.mqt$isPerPlayer(((TeamData) (Object) this).getFile().getBase(id))) return false;
        if (completed) store.mqt$setPerPlayerCompleted(actor, id, value);
        else store.mqt$setPerPlayerStarted(actor, id, value);
        return true;
    }
}
