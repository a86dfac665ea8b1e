package net.jalvoto.perplayerquests.progression;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Refreshes the open quest screen after the client's Server-Global state changed. */
@OnlyIn(Dist.CLIENT)
public final class ServerGlobalScreenRefresh {
    private ServerGlobalScreenRefresh() {
    }

    public static void refresh() {
        PerPlayerScreenRefresh.refresh();
    }
}
