/*
 * Applies server sync packets to the per-player store on the client's own team data. apply
 * replaces the local player's entries as a whole, while applyTeam overlays started, completed and
 * repeat entries for any listed players without clearing anything first. Both return silently when
 * there is no client quest file or the team data is not a store, and both refresh the quest screen
 * after writing.
 */
package net.jalvoto.perplayerquests.progression;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.perplayerquests.network.PerPlayerSyncPacket;
import net.jalvoto.perplayerquests.network.PerPlayerTeamSyncPacket;

@OnlyIn(Dist.CLIENT)
public final class PerPlayerClientSync {
    private PerPlayerClientSync() {
    }

    public static void apply(PerPlayerSyncPacket packet) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        UUID self = mc.player.getUUID();

        ClientQuestFile file = ClientQuestFile.INSTANCE;
        if (file == null) return;
        TeamData data = file.selfTeamData;
        if (!(data instanceof IPerPlayerStore store)) return;

        // Clearing first ensures that entries missing from the packet do not linger from an
        // earlier sync.
        store.mqt$clearAllFor(self);

        // Each pair holds a task id followed by its progress value.
        for (long[] pair : packet.taskProgress()) {
            store.mqt$setPerPlayerProgress(self, pair[0], pair[1]);
        }
        for (long id : packet.started()) {
            store.mqt$setPerPlayerStarted(self, id, true);
        }
        for (long id : packet.completed()) {
            store.mqt$setPerPlayerCompleted(self, id, true);
        }
        // Each entry holds a quest id, a completion count narrowed to int and a repeatable time.
        for (long[] entry : packet.repeatState()) {
            store.mqt$setPerPlayerCompletionCount(self, entry[0], (int) entry[1]);
            store.mqt$setPerPlayerRepeatableTime(self, entry[0], entry[2]);
        }
        PerPlayerScreenRefresh.refresh();
    }

    public static void applyTeam(PerPlayerTeamSyncPacket packet) {
        ClientQuestFile file = ClientQuestFile.INSTANCE;
        if (file == null) return;
        TeamData data = file.selfTeamData;
        if (!(data instanceof IPerPlayerStore store)) return;

        // Started and completed are written as given, including false, so a team entry can unset a
        // flag. Task progress for other players is not part of this packet.
        for (PerPlayerTeamSyncPacket.Entry e : packet.entries()) {
            store.mqt$setPerPlayerStarted(e.player(), e.objId(), e.started());
            store.mqt$setPerPlayerCompleted(e.player(), e.objId(), e.completed());
        }
        for (PerPlayerTeamSyncPacket.RepeatEntry e : packet.repeatEntries()) {
            store.mqt$setPerPlayerCompletionCount(e.player(), e.questId(), e.completionCount());
            store.mqt$setPerPlayerRepeatableTime(e.player(), e.questId(), e.repeatableTime());
        }
        PerPlayerScreenRefresh.refresh();
    }
}
