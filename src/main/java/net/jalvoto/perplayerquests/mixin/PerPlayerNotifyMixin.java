package net.jalvoto.perplayerquests.mixin;

import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.jalvoto.perplayerquests.api.IPerPlayerObject;
import net.jalvoto.perplayerquests.progression.PerPlayerActor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Per-player quest notifications. For per-player tasks, the online members notified by
 * {@code markTaskCompleted} are narrowed to the actor who completed the task (none if
 * that actor is not online). Falls back to all online members if the actor can't be
 * resolved; other tasks are untouched.
 */
@Mixin(value = TeamData.class, remap = false)
public abstract class PerPlayerNotifyMixin {

    /**
     * Replaces the getOnlineMembers call inside markTaskCompleted; the Task parameter is
     * markTaskCompleted's own argument, captured by the redirect.
     */
    @Redirect(method = "markTaskCompleted",
            at = @At(value = "INVOKE",
                    target = "Ldev/ftb/mods/ftbquests/quest/TeamData;getOnlineMembers()Ljava/util/Collection;"),
            remap = false)
    private Collection<ServerPlayer> mqt$scopeNotifyToActor(TeamData instance, Task task) {
        Collection<ServerPlayer> all = instance.getOnlineMembers();
        if (!(task instanceof IPerPlayerObject ppo) || !ppo.mqt$isPerPlayer()) {
            return all;
        }
        UUID actor = PerPlayerActor.resolve(instance);
        if (actor == null) {
            return all;
        }
        // Matched by UUID. An offline actor yields an empty list, so nobody is notified rather
        // than falling back to the whole team.
        for (ServerPlayer p : all) {
            if (p.getUUID().equals(actor)) {
                // List.of is immutable; the caller may only read it.
                return List.of(p);
            }
        }
        return List.of();
    }
}
