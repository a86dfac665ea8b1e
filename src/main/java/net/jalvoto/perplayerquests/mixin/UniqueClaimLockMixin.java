/*
 * Adds claim locking to a team's quest start rules. canStartTasks is forced to false when
 * UniqueClaimLock says the quest is locked for this team. getCannotStartReason reports the
 * claim-lock reason first, then the per-player collapse reason. Only when both are null does the
 * normal reason logic run.
 */
package net.jalvoto.perplayerquests.mixin;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.network.chat.Component;
import net.jalvoto.perplayerquests.progression.PerPlayerCollapseLock;
import net.jalvoto.perplayerquests.progression.UniqueClaimLock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TeamData.class, remap = false)
public abstract class UniqueClaimLockMixin {

	@Inject(method = "canStartTasks", at = @At("HEAD"), cancellable = true, remap = false)
	private void ppq$lockClaimedUnique(Quest quest, CallbackInfoReturnable<Boolean> cir) {
		// Casting through Object lets the mixin treat itself as the TeamData it is merged into.
		TeamData self = (TeamData) (Object) this;
		if (UniqueClaimLock.isLockedForViewer(self, quest)) {
			cir.setReturnValue(false);
		}
	}

	@Inject(method = "getCannotStartReason", at = @At("HEAD"), cancellable = true, remap = false)
	private void ppq$claimLockReason(Quest quest, CallbackInfoReturnable<Component> cir) {
		TeamData self = (TeamData) (Object) this;
		Component claimReason = UniqueClaimLock.reasonForViewer(self, quest);
		if (claimReason != null) {
			cir.setReturnValue(claimReason);
			// Returning here makes the claim reason win when both a claim lock and a collapse lock
			// apply.
			return;
		}
		Component collapseReason = PerPlayerCollapseLock.reasonForViewer(self, quest);
		if (collapseReason != null) {
			cir.setReturnValue(collapseReason);
		}
	}
}
