package net.jalvoto.perplayerquests.mixin;

import dev.ftb.mods.ftbquests.net.SubmitTaskMessage;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the body of FTB's {@code SubmitTaskMessage.lambda$handle$1} so the
 * start-tasks check and the task submission run inside the acting player's context
 * via {@code ServerQuestFile.withPlayerContext}. Locked data, non-server files and
 * unknown tasks fall through to the original body.
 */
@Mixin(value = SubmitTaskMessage.class, remap = false)
public abstract class SubmitTaskContextMixin {

    @Inject(
        method = "lambda$handle$1",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private static void ppq$wrapGateInPlayerContext(
        SubmitTaskMessage message, ServerPlayer player, TeamData data, CallbackInfo ci
    ) {
        // Returning before cancel() lets the original body handle locked data, non-server files
        // and unknown tasks.
        if (data.isLocked()) return;
        if (!(data.getFile() instanceof ServerQuestFile sqf)) return;
        Task task = data.getFile().getTask(message.taskId());
        if (task == null) return;
        // Cancelled only after every check passes, so the original body never runs in addition to
        // the wrapped one.
        ci.cancel();
        sqf.withPlayerContext(player, () -> {
            // The start-tasks gate and the submission run inside the same player context.
            if (data.canStartTasks(task.getQuest())) task.submitTask(data, player);
        });
    }
}
