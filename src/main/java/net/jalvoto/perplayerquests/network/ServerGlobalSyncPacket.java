/*
 * Encodes the server-wide progress snapshot that is sent to clients. It holds progress entries as
 * {id, value} pairs, followed by the started and completed id arrays. The layout is the same as
 * PerPlayerSyncPacket without its repeat-state section: each section is a VarInt count followed by
 * its elements. Decoding rebuilds the pairs and arrays in write's order and queues
 * ServerGlobalClientCache.apply on the client's main thread.
 */
package net.jalvoto.perplayerquests.network;

import dev.architectury.networking.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.jalvoto.perplayerquests.progression.ServerGlobalClientCache;

/** Server → client: full server-global progress snapshot. */
public record ServerGlobalSyncPacket(List<long[]> progress, long[] started, long[] completed)
        implements CustomPacketPayload {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("perplayerquests", "server_global_sync");
    public static final Type<ServerGlobalSyncPacket> TYPE = new Type<>(ID);

    public static final StreamCodec<FriendlyByteBuf, ServerGlobalSyncPacket> STREAM_CODEC = StreamCodec.of(
            ServerGlobalSyncPacket::write,
            ServerGlobalSyncPacket::read
    );

    public static void write(FriendlyByteBuf buf, ServerGlobalSyncPacket p) {
        buf.writeVarInt(p.progress().size());
        // Only pr[0] and pr[1] are sent, so each progress array needs at least two elements. The
        // id is a fixed long and the value a VarLong; a value of 300, for example, takes two
        // bytes.
        for (long[] pr : p.progress()) { buf.writeLong(pr[0]); buf.writeVarLong(pr[1]); }
        buf.writeVarInt(p.started().length);
        // An empty array writes just a single zero-count byte and no elements.
        for (long v : p.started()) buf.writeLong(v);
        buf.writeVarInt(p.completed().length);
        for (long v : p.completed()) buf.writeLong(v);
    }

    public static ServerGlobalSyncPacket read(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<long[]> prog = new ArrayList<>(n);
        // Pairs are rebuilt as fresh two-element arrays in the order they were sent.
        for (int i = 0; i < n; i++) prog.add(new long[]{buf.readLong(), buf.readVarLong()});
        long[] started = new long[buf.readVarInt()];
        for (int i = 0; i < started.length; i++) started[i] = buf.readLong();
        long[] completed = new long[buf.readVarInt()];
        for (int i = 0; i < completed.length; i++) completed[i] = buf.readLong();
        return new ServerGlobalSyncPacket(prog, started, completed);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerGlobalSyncPacket self, NetworkManager.PacketContext ctx) {
        ctx.queue(() -> ServerGlobalClientCache.apply(self));
    }
}
