// Stand-in for FTB Quests' client-side quest book: the book and the local team's data as the server
// sent them (through writeNetData/readNetData), edit mode, and the open quest screen.
package dev.ftb.mods.ftbquests.client;

import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;

public class ClientQuestFile extends BaseQuestFile {
    public static ClientQuestFile INSTANCE;

    public TeamData selfTeamData;

    @Override
    public boolean isServerSide() {
        return false;
    }

    /** An operator's client is in edit mode. */
    @Override
    public boolean canEdit() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.hasPermissions(2);
    }

    /** Receives the book and the team's data from the server, as at login. */
    public static ClientQuestFile sync(BaseQuestFile server, TeamData team) {
        RegistryFriendlyByteBuf book = new RegistryFriendlyByteBuf();
        server.writeBookNetData(book);
        team.writeNetData(book);
        ClientQuestFile file = new ClientQuestFile();
        RegistryFriendlyByteBuf received = new RegistryFriendlyByteBuf(book.toByteArray());
        file.readBookNetData(received);
        file.selfTeamData = new TeamData(team.getTeamId(), file);
        file.selfTeamData.readNetData(received);
        INSTANCE = file;
        return file;
    }

    /** Receives the team's own progress after a change on the server. */
    public void updateProgress(TeamData team) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        team.writeProgressNetData(buf);
        selfTeamData.readProgressNetData(new RegistryFriendlyByteBuf(buf.toByteArray()));
        refreshGui();
    }

    /** Rebuilds the open quest screen, if one is open. */
    public void refreshGui() {
        if (Minecraft.getInstance().screen instanceof QuestScreen screen) screen.refreshWidgets();
    }
}
