/*
 * Carries an admin request from the client to the server, naming an action, a target player's UUID
 * and an object id, encoded as enum, UUID and long in that order. On receipt, handle passes the
 * packet on only if the sender is a server player, and queues PerPlayerAdminHandler.handle with
 * that sender and the packet.
 */
package net.jalvoto.perplayerquests.network;

import dev.architectury.networking.NetworkManager;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.jalvoto.perplayerquests.progression.PerPlayerAdminHandler;

/** Client → server: admin action on a target player and object. */
public record PerPlayerAdminPacket(Action action, UUID target, long objectId) implements CustomPacketPayload {

    public enum Action {
        /**
         * writeEnum stores each constant by its ordinal, so the order of these constants is part
         * of the wire format and must match on both sides.
         */
        RESET, COMPLETE, RELEASE_UNIQUE, RESET_GLOBAL, RESET_ALL
    }

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("perplayerquests", "per_player_admin");
    public static final Type<PerPlayerAdminPacket> TYPE = new Type<>(ID);

    public static final StreamCodec<FriendlyByteBuf, PerPlayerAdminPacket> STREAM_CODEC = StreamCodec.of(
            PerPlayerAdminPacket::write,
            PerPlayerAdminPacket::read
    );

    public static void write(FriendlyByteBuf buf, PerPlayerAdminPacket p) {
        // The field order here must match read exactly, or the UUID and id would be read from the
        // wrong bytes.
        buf.writeEnum(p.action()); buf.writeUUID(p.target()); buf.writeLong(p.objectId());
    }

    public static PerPlayerAdminPacket read(FriendlyByteBuf buf) {
        return new PerPlayerAdminPacket(buf.readEnum(Action.class), buf.readUUID(), buf.readLong());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PerPlayerAdminPacket self, NetworkManager.PacketContext ctx) {
        if (ctx.getPlayer() instanceof ServerPlayer sender) {
            // Queueing defers the admin action to the main game thread instead of the network
            // thread. A context whose player is not a ServerPlayer gets nothing queued.
            ctx.queue(() -> PerPlayerAdminHandler.handle(sender, self));
        }
    }
}
