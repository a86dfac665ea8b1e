package net.jalvoto.perplayerquests.progression;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Refreshes the open quest screen after the client's per-player state changed. */
@OnlyIn(Dist.CLIENT)
public final class PerPlayerScreenRefresh {
    private PerPlayerScreenRefresh() {
    }

    public static void refresh() {
        if (ClientQuestFile.INSTANCE != null) ClientQuestFile.INSTANCE.refreshGui();
    }
}
