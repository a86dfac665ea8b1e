// Stand-in for FTB Quests' SubmitTaskMessage: a client hands in a task; the server submits it for
// the sender's team when the quest can be started.
package dev.ftb.mods.ftbquests.net;

import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Carries one long task id; handling submits that task for the sender's team unless the team is
 * locked, the task is unknown or its quest cannot start.
 */
public record SubmitTaskMessage(long taskId) implements CustomPacketPayload {
    public static final Type<SubmitTaskMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("ftbquests", "submit_task"));
    public static final StreamCodec<FriendlyByteBuf, SubmitTaskMessage> STREAM_CODEC =
            StreamCodec.of((buf, message) -> buf.writeLong(message.taskId()), SubmitTaskMessage::new);

    private SubmitTaskMessage(FriendlyByteBuf buf) {
        this(buf.readLong());
    }

    @Override
    public Type<SubmitTaskMessage> type() {
        return TYPE;
    }

    public static void handle(SubmitTaskMessage message, NetworkManager.PacketContext context) {
        context.queue(() -> {
            ServerPlayer player = (ServerPlayer) context.getPlayer();
            ServerQuestFile.INSTANCE.getTeamData(player).ifPresent(data -> {
                Task task = data.getFile().getTask(message.taskId());
                if (!data.isLocked() && task != null && data.canStartTasks(task.getQuest())) task.submitTask(data, player);
            });
        });
    }
}
