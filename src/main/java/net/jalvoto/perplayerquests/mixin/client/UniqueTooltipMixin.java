package net.jalvoto.perplayerquests.mixin.client;

import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.jalvoto.perplayerquests.api.IUniqueQuest;
import net.jalvoto.perplayerquests.progression.ClientClaimView;
import net.jalvoto.perplayerquests.progression.UniqueClaimClientCache;
import net.jalvoto.perplayerquests.progression.UniqueInheritance;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a claim status line to QuestButton tooltips for unique quests, directly flagged or inherited.
 * Unclaimed quests show how they get claimed; quests not claimed by someone else show "claimed by you".
 */
@Mixin(value = QuestButton.class, remap = false)
public class UniqueTooltipMixin {

    @Shadow @Final private Quest quest;

    @Inject(method = "addMouseOverText", at = @At("TAIL"), remap = false)
    private void ppq$addUniqueClaimTooltip(TooltipList list, CallbackInfo ci) {
        // Exceptions are swallowed, so a failure loses only the claim line, not the tooltip.
        try {
            boolean direct = quest instanceof IUniqueQuest u && u.mqt$isUniqueGlobal();
            boolean inherited = UniqueInheritance.inherits(quest);
            // Quests that are neither flagged nor inheriting get no line.
            if (!direct && !inherited) return;

            // Directly flagged quests read the claim cache by quest id. Inherited ones go through
            // ClientClaimView.
            boolean claimed = direct
                    ? UniqueClaimClientCache.isClaimed(quest.id)
                    : ClientClaimView.isClaimed(quest);
            // A quest claimed by someone else gets no line at all.
            boolean lockedForMe = ClientClaimView.isClaimedByOther(quest);

            if (!claimed) {
                // Any lock mode other than ON_START shows the on-complete wording. An inheriting
                // quest is claimed through its upstream UNIQUE quest, so that quest's mode counts.
                Quest lockSource = direct ? quest : UniqueInheritance.sourceQuest(quest);
                boolean onStart = lockSource instanceof IUniqueQuest u
                        && u.mqt$getUniqueLock() == IUniqueQuest.UniqueLock.ON_START;
                String key = onStart
                        ? "perplayerquests.unique.unclaimed_on_start"
                        : "perplayerquests.unique.unclaimed_on_complete";
                list.add(Component.translatable(key)
                        .withStyle(ChatFormatting.AQUA, ChatFormatting.ITALIC));
            } else if (!lockedForMe) {
                list.add(Component.translatable("perplayerquests.unique.claimed_by_you")
                        .withStyle(ChatFormatting.GOLD));
            }
        } catch (Exception ignored) {
        }
    }
}
