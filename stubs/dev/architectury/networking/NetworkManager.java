// Stand-in for Architectury's NetworkManager: keeps the registered receivers; a payload is encoded
// with its codec into a byte buffer, decoded, and handed to the receiver on the other side. Only
// the local client (Minecraft's player) receives server-to-client packets; packets to other
// players are encoded and decoded but go no further.
package dev.architectury.networking;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class NetworkManager {
    private static final Map<Side, Map<ResourceLocation, Receiver<?>>> RECEIVERS = new HashMap<>();

    private NetworkManager() {
    }

    public enum Side {
        S2C, C2S
    }

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable task);
    }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    private record Receiver<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
        void deliver(Object payload, Player player, boolean handle) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
            @SuppressWarnings("unchecked") T value = (T) payload;
            codec.encode(buf, value);
            T decoded = codec.decode(new RegistryFriendlyByteBuf(buf.toByteArray()));
            if (!handle) return;
            receiver.receive(decoded, new PacketContext() {
                @Override
                public Player getPlayer() {
                    return player;
                }

                @Override
                public void queue(Runnable task) {
                    task.run();
                }
            });
        }
    }

    public static <T extends CustomPacketPayload> void registerReceiver(Side side, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
        RECEIVERS.computeIfAbsent(side, s -> new HashMap<>()).put(type.id(), new Receiver<>(codec, receiver));
    }

    private static Receiver<?> receiver(Side side, CustomPacketPayload payload) {
        Receiver<?> r = RECEIVERS.getOrDefault(side, Map.of()).get(payload.type().id());
        if (r == null) throw new IllegalStateException("No " + side + " receiver for " + payload.type().id());
        return r;
    }

    /** From the local client to its server, as the server-side copy of the local player. */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = mc.getSingleplayerServer();
        if (mc.player == null || server == null) throw new IllegalStateException("No client connected to a server");
        sendToServer(server.getPlayerList().getPlayer(mc.player.getUUID()), payload);
    }

    /** From the client of {@code sender} (any connected player, for the host) to the server. */
    public static void sendToServer(ServerPlayer sender, CustomPacketPayload payload) {
        receiver(Side.C2S, payload).deliver(payload, sender, sender != null);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        boolean local = mc.player != null && mc.player.getUUID().equals(player.getUUID());
        receiver(Side.S2C, payload).deliver(payload, mc.player, local);
    }
}
