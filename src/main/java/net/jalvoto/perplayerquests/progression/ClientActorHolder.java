package net.jalvoto.perplayerquests.progression;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-only lookup of the local player's UUID, kept in its own class so
 * {@code PerPlayerActor} does not reference {@code Minecraft} directly.
 */
@OnlyIn(Dist.CLIENT)
final class ClientActorHolder {
    private ClientActorHolder() {
    }

    /**
     * Returns null when there is no client instance or no local player, so callers must handle a
     * missing actor.
     */
    static UUID localPlayerUuid() {
        Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.player != null ? mc.player.getUUID() : null;
    }
}
