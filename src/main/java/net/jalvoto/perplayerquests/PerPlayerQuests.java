/*
 * Hooks the mod into Architectury events. Each player join is passed to PerPlayerLifecycle.onJoin.
 * Both claim storage and server-global storage load once the server has started and save while it
 * is stopping. init must run before the server starts, or none of these hooks exist and nothing is
 * loaded or saved.
 */
package net.jalvoto.perplayerquests;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;

import net.jalvoto.perplayerquests.progression.PerPlayerLifecycle;
import net.jalvoto.perplayerquests.progression.ServerGlobalStorage;
import net.jalvoto.perplayerquests.progression.UniqueClaimStorage;

/**
 * Common entry point: registers the player join hook and the server start/stop storage hooks.
 */
public final class PerPlayerQuests {
    public static final String MOD_ID = "perplayerquests";

    public static void init() {
        PlayerEvent.PLAYER_JOIN.register(player -> PerPlayerLifecycle.onJoin(player));

        LifecycleEvent.SERVER_STARTED.register(UniqueClaimStorage::load);
        LifecycleEvent.SERVER_STOPPING.register(UniqueClaimStorage::save);

        LifecycleEvent.SERVER_STARTED.register(ServerGlobalStorage::load);
        LifecycleEvent.SERVER_STOPPING.register(ServerGlobalStorage::save);
    }
}
