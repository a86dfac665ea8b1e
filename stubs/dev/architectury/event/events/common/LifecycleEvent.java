// Stand-in for Architectury's LifecycleEvent: common setup and server start/stop.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;

import net.minecraft.server.MinecraftServer;

/**
 * Invokers call each registered listener in turn.
 */
public interface LifecycleEvent {
    Event<Runnable> SETUP = Event.of(listeners -> () -> listeners.forEach(Runnable::run));
    Event<ServerState> SERVER_STARTED = Event.of(listeners -> server -> listeners.forEach(l -> l.stateChanged(server)));
    Event<ServerState> SERVER_STOPPING = Event.of(listeners -> server -> listeners.forEach(l -> l.stateChanged(server)));

    interface ServerState {
        void stateChanged(MinecraftServer server);
    }
}
