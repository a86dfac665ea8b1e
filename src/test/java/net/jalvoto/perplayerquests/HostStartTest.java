/*
 * Checks the mod end to end through ConsoleTest's console helpers: who may run the mod's command,
 * whether quest settings edited at runtime persist, and whether party progress persists. Each test
 * starts on an empty world, and restart() reopens that same world with the sample quest book.
 */
package net.jalvoto.perplayerquests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;

import java.util.List;

import net.jalvoto.perplayerquests.api.IPerPlayerObject;
import net.jalvoto.perplayerquests.api.IServerGlobalQuest;
import net.jalvoto.perplayerquests.api.IUniqueQuest;

import org.junit.jupiter.api.Test;

/** The start: the mod loads, its command answers, and world state survives a restart. */
class HostStartTest extends ConsoleTest {

    @Test
    void commandIsRegisteredForOperatorsOnly() throws Exception {
        run("join alice op", "join bob");
        // The console source runs resync on @a and counts both joined players, so the expected
        // count is 2.
        assertEquals(List.of("[Server] Resynced 2 player(s)."), run("/perplayerquests per_player resync @a"));
        // Bob joined without op, so the command's node is not usable by him and parsing fails on
        // the first word.
        assertTrue(last("as bob /perplayerquests per_player resync @a").startsWith("[bob] Unknown or incomplete command"));
        assertEquals("[alice] Resynced 1 player(s).", last("as alice /perplayerquests per_player resync @s"));
    }

    @Test
    void editedSettingsReachTheServerAndSurviveARestart() throws Exception {
        // Edits need a player in edit mode, here alice joined as op; each line sets one group/key
        // setting on quest B00.
        run("join alice op",
                "edit 0000000000000B00 mqt_per_player/enabled true",
                "edit 0000000000000B00 mqt_unique/global true",
                "edit 0000000000000B00 mqt_unique/lock ON_START",
                "edit 0000000000000B00 ppq_server_global/enabled true");
        restart();
        // After the restart the settings are read back from the server's quest file, so they must
        // have been saved with the world and not only held in memory.
        Object quest = ServerQuestFile.INSTANCE.getBase(0xB00L);
        assertTrue(((IPerPlayerObject) quest).mqt$isPerPlayer());
        assertEquals(IUniqueQuest.UniqueLock.ON_START, ((IUniqueQuest) quest).mqt$getUniqueLock());
        assertTrue(((IServerGlobalQuest) quest).ppq$isServerGlobal());
    }

    @Test
    void editNeedsEditMode() throws Exception {
        run("join bob");
        // Bob joined without op, so the edit verb is refused.
        assertEquals("Error: Not in edit mode", last("edit 0000000000000B00 mqt_per_player/enabled true"));
    }

    @Test
    void partyAndProgressSurviveARestart() throws Exception {
        run("join alice op", "join bob", "party bob alice", "as bob submit 0000000000000F01");
        // Players are gone after a restart, so both must join again before the quest can be asked
        // about.
        restart();
        run("join alice", "join bob");
        assertTrue(last("quest 0000000000000F00").contains("completed=true"), "the party's progress is back");
    }
}
