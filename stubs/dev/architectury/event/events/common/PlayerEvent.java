// Stand-in for Architectury's PlayerEvent: a player joining the server.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;

import net.minecraft.server.level.ServerPlayer;

public interface PlayerEvent {
    Event<PlayerJoin> PLAYER_JOIN = Event.of(listeners -> player -> listeners.forEach(l -> l.join(player)));

    interface PlayerJoin {
        void join(ServerPlayer player);
    }
}
