/*
 * Hides a globally unique quest from some viewers. At the head of Quest.isVisible it returns false
 * only when three things hold: the quest is unique-global, its view mode is HIDDEN_FOR_OTHERS, and
 * UniqueVisibility reports the quest id hidden for the given team data. In every other case the
 * normal visibility check runs.
 */
package net.jalvoto.perplayerquests.mixin;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.jalvoto.perplayerquests.api.IUniqueQuest;
import net.jalvoto.perplayerquests.progression.UniqueVisibility;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Quest.class, remap = false)
public abstract class UniqueQuestVisibilityMixin {

	@Inject(method = "isVisible", at = @At("HEAD"), cancellable = true, remap = false)
	private void mqt$hideClaimedUnique(TeamData data, CallbackInfoReturnable<Boolean> cir) {
		// Going through Object lets the instanceof test see the IUniqueQuest interface that
		// UniqueQuestExtension adds to Quest.
		Object self = this;
		if (!(self instanceof IUniqueQuest u) || !u.mqt$isUniqueGlobal()) return;
		if (u.mqt$getUniqueView() != IUniqueQuest.UniqueView.HIDDEN_FOR_OTHERS) return;

		long id = ((Quest) (Object) this).id;
		if (UniqueVisibility.isHiddenForViewer(data, id)) cir.setReturnValue(false);
	}
}
