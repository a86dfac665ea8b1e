package net.jalvoto.perplayerquests.mixin;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.reward.Reward;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reward-claim attribution guard. When the quest file's current player already names
 * the claiming player, the claim proceeds as is; otherwise (null or another player)
 * the claim is cancelled and re-entered under that player's context so the reward is
 * attributed to the right player.
 */
@Mixin(value = TeamData.class, remap = false)
public abstract class PerPlayerClaimContextMixin {

    @Inject(method = "claimReward(Lnet/minecraft/server/level/ServerPlayer;"
            + "Ldev/ftb/mods/ftbquests/quest/reward/Reward;ZJ)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void ppq$ensurePlayerContext(ServerPlayer player, Reward reward, boolean notify, long when,
                                         CallbackInfo ci) {
        // With no server quest file there is no context to set, so the claim runs unchanged.
        if (ServerQuestFile.INSTANCE == null) {
            return;
        }
        // withPlayerContext must make getCurrentPlayer() equal player while the callback runs, or
        // the re-entered claimReward lands back here.
        if (player.equals(ServerQuestFile.INSTANCE.getCurrentPlayer())) {
            return;
        }
        // Cancel first so the original body does not also run and claim twice.
        ci.cancel();
        TeamData self = (TeamData) (Object) this;
        ServerQuestFile.INSTANCE.withPlayerContext(player, () -> self.claimReward(player, reward, notify, when));
    }
}
