/*
 * Wipes a team's per-player quest progress when the team is deleted. The hook runs at the head of
 * deleteTeam, so it acts before the team is removed. It does nothing if there is no server quest
 * file, if the team or its id is null, or if the team's quest data does not carry the per-player
 * store.
 */
package net.jalvoto.perplayerquests.mixin;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbteams.data.AbstractTeam;

import java.util.UUID;

import net.jalvoto.perplayerquests.progression.IPerPlayerStore;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "dev/ftb/mods/ftbteams/data/TeamManagerImpl", remap = false)
public abstract class TeamDeletionCleanupMixin {

    @Inject(method = "deleteTeam", at = @At("HEAD"), remap = false)
    private void ppq$clearPerPlayerOnDelete(AbstractTeam team, CallbackInfo ci) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null || team == null) return;

        UUID teamId = team.getId();
        if (teamId == null) return;

        // A null result fails the instanceof test below, so a team with no quest data is skipped.
        TeamData data = file.getNullableTeamData(teamId);
        if (data instanceof IPerPlayerStore ppl) {
            ppl.mqt$clearEverything();
        }
    }
}
