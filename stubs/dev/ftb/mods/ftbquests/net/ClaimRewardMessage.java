// Stand-in for FTB Quests' ClaimRewardMessage: a client claims a reward of a completed quest.
package dev.ftb.mods.ftbquests.net;

import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.reward.Reward;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Carries one long reward id; handling claims that reward for the sender's team, timestamped now,
 * if the id names a Reward.
 */
public record ClaimRewardMessage(long rewardId) implements CustomPacketPayload {
    public static final Type<ClaimRewardMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("ftbquests", "claim_reward"));
    public static final StreamCodec<FriendlyByteBuf, ClaimRewardMessage> STREAM_CODEC =
            StreamCodec.of((buf, message) -> buf.writeLong(message.rewardId()), buf -> new ClaimRewardMessage(buf.readLong()));

    @Override
    public Type<ClaimRewardMessage> type() {
        return TYPE;
    }

    public static void handle(ClaimRewardMessage message, NetworkManager.PacketContext context) {
        context.queue(() -> {
            ServerPlayer player = (ServerPlayer) context.getPlayer();
            if (ServerQuestFile.INSTANCE.getBase(message.rewardId()) instanceof Reward reward) {
                ServerQuestFile.INSTANCE.getTeamData(player)
                        .ifPresent(data -> data.claimReward(player, reward, true, System.currentTimeMillis()));
            }
        });
    }
}
