/*
 * Carries progress for several players at once in two flat lists. The first holds started and
 * completed flags keyed by player and object id. The second holds repeatable-quest counters keyed
 * by player and quest id. write emits each list as a VarInt length, then each record field by
 * field, and read must consume the same fields in the same order or every later value shifts. The
 * decoded packet goes to PerPlayerClientSync.applyTeam, queued onto the client's main thread.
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
import net.jalvoto.perplayerquests.progression.PerPlayerClientSync;

/**
 * Server → client: a flat set of (player, objectId, started, completed) entries,
 * applied by the client to its per-player cache.
 */
public record PerPlayerTeamSyncPacket(
        List<Entry> entries,
        /** Repeatable state: one entry per (player × repeatable quest). */
        List<RepeatEntry> repeatEntries
) implements CustomPacketPayload {

    /**
     * Both flags are sent independently, so all four started/completed combinations can be
     * expressed.
     */
    public record Entry(UUID player, long objId, boolean started, boolean completed) {}

    /**
     * Unlike the repeat triples in PerPlayerSyncPacket, this record holds the count as an int from
     * the start, so no narrowing cast happens when it is written.
     */
    public record RepeatEntry(UUID player, long questId, int completionCount, long repeatableTime) {}

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("perplayerquests", "per_player_team_sync");
    public static final Type<PerPlayerTeamSyncPacket> TYPE = new Type<>(ID);

    public static final StreamCodec<FriendlyByteBuf, PerPlayerTeamSyncPacket> STREAM_CODEC = StreamCodec.of(
            PerPlayerTeamSyncPacket::write,
            PerPlayerTeamSyncPacket::read
    );

    public static void write(FriendlyByteBuf buf, PerPlayerTeamSyncPacket p) {
        buf.writeVarInt(p.entries().size());
        for (Entry e : p.entries()) {
            // Each entry costs a fixed 26 bytes: 16 for the UUID (two longs), 8 for the object id
            // and one for each flag. Ten entries therefore take 260 bytes plus the count.
            buf.writeUUID(e.player());
            buf.writeLong(e.objId());
            buf.writeBoolean(e.started());
            buf.writeBoolean(e.completed());
        }
        buf.writeVarInt(p.repeatEntries().size());
        for (RepeatEntry r : p.repeatEntries()) {
            buf.writeUUID(r.player());
            buf.writeLong(r.questId());
            // The count is a VarInt and the time a VarLong, so small non-negative values take
            // fewer bytes than fixed-width fields.
            buf.writeVarInt(r.completionCount());
            buf.writeVarLong(r.repeatableTime());
        }
    }

    /**
     * Either list may be empty, which is sent as a zero count, so read always returns two non-null
     * lists.
     */
    public static PerPlayerTeamSyncPacket read(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<Entry> entries = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            UUID player = buf.readUUID();
            long objId = buf.readLong();
            boolean started = buf.readBoolean();
            boolean completed = buf.readBoolean();
            entries.add(new Entry(player, objId, started, completed));
        }
        int rn = buf.readVarInt();
        List<RepeatEntry> repeats = new ArrayList<>(rn);
        for (int i = 0; i < rn; i++) {
            UUID player = buf.readUUID();
            long questId = buf.readLong();
            int count = buf.readVarInt();
            long time = buf.readVarLong();
            repeats.add(new RepeatEntry(player, questId, count, time));
        }
        return new PerPlayerTeamSyncPacket(entries, repeats);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PerPlayerTeamSyncPacket self, NetworkManager.PacketContext ctx) {
        ctx.queue(() -> PerPlayerClientSync.applyTeam(self));
    }
}
