/*
 * Checks quests whose progress is one count shared by the whole server, whichever team makes it.
 * Progress is made with console submits or set directly through ServerGlobalServer.setProgress. It
 * is then read back as seen by different teams, after a reset by command or menu, and after a
 * restart.
 */
package net.jalvoto.perplayerquests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.List;

import net.jalvoto.perplayerquests.progression.ServerGlobalServer;

import org.junit.jupiter.api.Test;

/** Server-Global quests: one progress for the whole server, whichever team makes it. */
class ServerGlobalTest extends ConsoleTest {
    /**
     * Quest G with tasks G1 and G2. Their maxima add up to the 3 in "progress=x/3".
     */
    static final String G = "0000000000002000";
    static final String G1 = "0000000000002001";
    static final String G2 = "0000000000002002";

    @Test
    void teamsAddToOneProgressAndCompleteTogether() throws Exception {
        // Alice and bob are in separate teams, and each of their G1 submits adds to the one count,
        // giving 2/3.
        run("join alice", "join bob", "as alice submit " + G1, "as bob submit " + G1);
        assertTrue(last("quest " + G).contains("progress=2/3 started=true completed=false"));
        run("as bob submit " + G2);
        assertTrue(last("quest " + G).contains("progress=3/3 started=true completed=true"), "alice's team");
        run("client bob");
        assertTrue(last("quest " + G).contains("progress=3/3 started=true completed=true"), "bob's team");
    }

    @Test
    void resetCommandClearsItForAll() throws Exception {
        run("join alice", "join bob", "as alice submit " + G1, "as bob submit " + G2);
        // A reset is reported by quest title. A quest that is not Server-Global is refused with
        // its id.
        assertEquals(List.of("[Server] Reset Server-Global progress for G.", "[Server] Not a Server-Global quest: 0000000000000B00"),
                run("/perplayerquests global reset " + G, "/perplayerquests global reset 0000000000000B00"));
        assertTrue(last("quest " + G).contains("progress=0/3 started=false completed=false"));
        run("client bob");
        assertTrue(last("quest " + G).contains("progress=0/3 started=false completed=false"));
    }

    @Test
    void adminMenuResetsIt() throws Exception {
        run("join alice op", "as alice submit " + G1);
        // The admin menu for G, shown to an op, offers the reset as item 3.
        assertEquals("menu 3: Reset Server-Global progress", last("menu " + G));
        assertEquals(List.of("[alice] Reset Server-Global progress for G."), run("menu " + G + " 3"));
        assertTrue(last("quest " + G).contains("progress=0/3 started=false"));
    }

    @Test
    void progressSurvivesARestart() throws Exception {
        run("join alice", "as alice submit " + G1);
        restart();
        // Carol is new to the world and sees alice's count from before the restart.
        run("join carol");
        assertTrue(last("quest " + G).contains("progress=1/3 started=true completed=false"));
    }

    @Test
    void progressIsClampedAndFlagsFollowIt() throws Exception {
        run("join alice");
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        TeamData data = file.getTeamData(file.server.getPlayerList().getPlayerByName("alice")).orElseThrow();
        Task g1 = file.getTask(0x2001L);
        Task g2 = file.getTask(0x2002L);
        // G1 is set to 5 and clamped to its maximum of 2. With G2 at 1 the total is 2 + 1 = 3/3,
        // so G completes.
        ServerGlobalServer.setProgress(data, g1, 5L);
        ServerGlobalServer.setProgress(data, g2, 1L);
        assertTrue(last("quest " + G).contains("progress=3/3 started=true completed=true"), "clamped at the max");
        // Lowering G1 to 1 gives 1 + 1 = 2/3 and takes back both the quest's and the task's
        // completion.
        ServerGlobalServer.setProgress(data, g1, 1L);
        assertTrue(last("quest " + G).contains("progress=2/3 started=true completed=false"), "completion unmarked");
        assertFalse(data.isCompleted(g1), "the task too");
        // A negative value clamps to 0. With G2 also at 0 the total is 0/3, and the started flags
        // are cleared too.
        ServerGlobalServer.setProgress(data, g1, -3L);
        ServerGlobalServer.setProgress(data, g2, 0L);
        assertTrue(last("quest " + G).contains("progress=0/3 started=false completed=false"), "nothing left started");
        assertFalse(data.isStarted(g1) || data.isStarted(g2), "nor its tasks");
    }
}
