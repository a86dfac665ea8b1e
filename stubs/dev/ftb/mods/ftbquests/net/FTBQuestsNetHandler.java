// Stand-in for FTB Quests' network setup: registers the receivers of its client-to-server messages.
package dev.ftb.mods.ftbquests.net;

import dev.architectury.networking.NetworkManager;

public final class FTBQuestsNetHandler {
    private FTBQuestsNetHandler() {
    }

    public static void init() {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, SubmitTaskMessage.TYPE, SubmitTaskMessage.STREAM_CODEC, SubmitTaskMessage::handle);
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, ClaimRewardMessage.TYPE, ClaimRewardMessage.STREAM_CODEC, ClaimRewardMessage::handle);
    }
}
