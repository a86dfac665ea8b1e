/*
 * Serializes one player's progress snapshot for the client. It holds task progress pairs, started
 * and completed object id arrays, and repeat-state triples. Each section is written as a VarInt
 * count followed by its elements, and read consumes them in exactly the order write produced them.
 * A received packet is handed to PerPlayerClientSync.apply on the client's main thread.
 */
package net.jalvoto.perplayerquests.network;

import dev.architectury.networking.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.jalvoto.perplayerquests.progression.PerPlayerClientSync;

/** Server → client: per-player progress snapshot. */
public record PerPlayerSyncPacket(List<long[]> taskProgress, long[] started, long[] completed, List<long[]> repeatState)
        implements CustomPacketPayload {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("perplayerquests", "per_player_sync");
    public static final Type<PerPlayerSyncPacket> TYPE = new Type<>(ID);

    public static final StreamCodec<FriendlyByteBuf, PerPlayerSyncPacket> STREAM_CODEC = StreamCodec.of(
            PerPlayerSyncPacket::write,
            PerPlayerSyncPacket::read
    );

    public static void write(FriendlyByteBuf buf, PerPlayerSyncPacket p) {
        buf.writeVarInt(p.taskProgress().size());
        for (long[] pr : p.taskProgress()) {
            // Each progress array is read as {id, value}; only the first two elements are sent.
            // The id is a fixed 8-byte long and the value a VarLong, which is shorter for small
            // non-negative numbers.
            buf.writeLong(pr[0]);
            buf.writeVarLong(pr[1]);
        }
        buf.writeVarInt(p.started().length);
        for (long v : p.started()) buf.writeLong(v);
        buf.writeVarInt(p.completed().length);
        for (long v : p.completed()) buf.writeLong(v);
        // Repeat state entries: questId, completion count, repeat time
        buf.writeVarInt(p.repeatState().size());
        for (long[] rs : p.repeatState()) {
            buf.writeLong(rs[0]);
            // The completion count is cast to int before writing, so only counts within int range
            // come back unchanged. rs[2] is the repeat time.
            buf.writeVarInt((int) rs[1]);
            buf.writeVarLong(rs[2]);
        }
    }

    public static PerPlayerSyncPacket read(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<long[]> tp = new ArrayList<>(n);
        // The list is presized from the received count. Each element is rebuilt as a fresh
        // two-element array in the {id, value} layout that write reads from.
        for (int i = 0; i < n; i++) tp.add(new long[]{buf.readLong(), buf.readVarLong()});
        long[] started = new long[buf.readVarInt()];
        for (int i = 0; i < started.length; i++) started[i] = buf.readLong();
        long[] completed = new long[buf.readVarInt()];
        for (int i = 0; i < completed.length; i++) completed[i] = buf.readLong();
        int rn = buf.readVarInt();
        List<long[]> repeat = new ArrayList<>(rn);
        // Java evaluates these arguments left to right, matching write's order. The int from
        // readVarInt widens into the long array, restoring the {questId, count, time} triple.
        for (int i = 0; i < rn; i++) repeat.add(new long[]{buf.readLong(), buf.readVarInt(), buf.readVarLong()});
        return new PerPlayerSyncPacket(tp, started, completed, repeat);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PerPlayerSyncPacket self, NetworkManager.PacketContext ctx) {
        ctx.queue(() -> PerPlayerClientSync.apply(self));
    }
}
