/*
 * Sends the client the current list of unique quest claims. Each claim names the quest id, the
 * owning player's UUID and a display name for that owner. Entries go out as a VarInt count, then a
 * long, a UUID and a UTF string per entry, and read rebuilds them in that order. The decoded
 * packet is queued for UniqueClaimClientCache.apply on the client's main thread.
 */
package net.jalvoto.perplayerquests.network;

import dev.architectury.networking.NetworkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.jalvoto.perplayerquests.progression.UniqueClaimClientCache;

/** Server → client: unique-claim map snapshot with owner names. */
public record UniqueClaimSyncPacket(List<Entry> entries) implements CustomPacketPayload {

    public record Entry(long questId, UUID owner, String ownerName) {}

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("perplayerquests", "unique_claim_sync");
    public static final Type<UniqueClaimSyncPacket> TYPE = new Type<>(ID);

    public static final StreamCodec<FriendlyByteBuf, UniqueClaimSyncPacket> STREAM_CODEC = StreamCodec.of(
            UniqueClaimSyncPacket::write,
            UniqueClaimSyncPacket::read
    );

    public static void write(FriendlyByteBuf buf, UniqueClaimSyncPacket p) {
        buf.writeVarInt(p.entries().size());
        for (Entry e : p.entries()) {
            buf.writeLong(e.questId());
            buf.writeUUID(e.owner());
            // writeUtf length-prefixes the string and enforces FriendlyByteBuf's default maximum
            // of 32767 characters. A longer name makes encoding throw, and readUtf applies the
            // same limit.
            buf.writeUtf(e.ownerName());
        }
    }

    public static UniqueClaimSyncPacket read(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<Entry> list = new ArrayList<>(n);
        // Java evaluates constructor arguments left to right, so questId, owner and ownerName are
        // read in the order write emitted them.
        for (int i = 0; i < n; i++) list.add(new Entry(buf.readLong(), buf.readUUID(), buf.readUtf()));
        return new UniqueClaimSyncPacket(list);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UniqueClaimSyncPacket self, NetworkManager.PacketContext ctx) {
        ctx.queue(() -> UniqueClaimClientCache.apply(self));
    }
}
