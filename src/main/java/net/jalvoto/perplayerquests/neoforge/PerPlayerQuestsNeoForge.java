/*
 * Serves as the NeoForge entry point. The constructor registers the network receivers and queues
 * PerPlayerQuests.init for the Architectury setup event. The nested Events class hooks command
 * registration on the NeoForge event bus.
 */
package net.jalvoto.perplayerquests.neoforge;

import dev.architectury.event.events.common.LifecycleEvent;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.jalvoto.perplayerquests.PerPlayerQuests;
import net.jalvoto.perplayerquests.commands.PPQCommands;
import net.jalvoto.perplayerquests.network.PPQNetwork;

@Mod("perplayerquests")
public final class PerPlayerQuestsNeoForge {

    public PerPlayerQuestsNeoForge(IEventBus modBus) {
        // Receivers are registered at construction, before the setup event runs init.
        PPQNetwork.registerReceivers();
        LifecycleEvent.SETUP.register(PerPlayerQuests::init);
    }

    @EventBusSubscriber(modid = "perplayerquests")
    public static class Events {

        @SubscribeEvent
        public static void onRegisterCommands(RegisterCommandsEvent event) {
            // Commands go onto whichever dispatcher each RegisterCommandsEvent supplies.
            PPQCommands.register(event.getDispatcher());
        }
    }
}
