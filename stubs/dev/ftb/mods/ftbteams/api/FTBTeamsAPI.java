// Stand-in for FTB Teams' API entry point: the server's team manager and the client's view of it.
package dev.ftb.mods.ftbteams.api;

import dev.ftb.mods.ftbteams.api.client.ClientTeamManager;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;

public final class FTBTeamsAPI {
    private static final API API = new API() {
        @Override
        public TeamManager getManager() {
            return TeamManagerImpl.INSTANCE;
        }

        @Override
        public ClientTeamManager getClientManager() {
            return ClientTeamManager.INSTANCE;
        }
    };

    private FTBTeamsAPI() {
    }

    public static API api() {
        return API;
    }

    public interface API {
        TeamManager getManager();

        ClientTeamManager getClientManager();
    }
}
