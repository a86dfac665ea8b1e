/*
 * JUnit tests that drive the mod through ConsoleTest's text commands. Players join and form a
 * party, submit tasks, run the per_player admin commands, open the quest screen's context menu and
 * the member picker, and then read a quest's state line. The tests check that admin actions change
 * only per-player quests and only the named or picked players. Team quests and other chapters must
 * stay as they were, and refusals and non-operators must change nothing. The seen helper reads
 * state as another player's client shows it.
 */
package net.jalvoto.perplayerquests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;

import java.util.List;

import net.jalvoto.perplayerquests.network.PerPlayerAdminPacket;
import net.jalvoto.perplayerquests.progression.PerPlayerAdminHandler;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Edit-mode labels, the admin commands, the quest screen's admin menu and the member picker. */
class AdminTest extends ConsoleTest {
    /**
     * Ids of the objects used below, with the roles the assertions show. A is a per-player quest
     * and A1 is one of its tasks. B has no mode, C is per-player, and F is a team quest. U1 is
     * UNIQUE and sits outside MAIN. G is Server-Global, and MAIN is a chapter. CMD is the prefix
     * of the admin command.
     */
    static final String A = "0000000000000A00", A1 = "0000000000000A01", B = "0000000000000B00", C = "0000000000000C00",
            F = "0000000000000F00", MAIN = "0000000000000100",
            U1 = "0000000000001100", G = "0000000000002000", CMD = "/perplayerquests per_player ";

    /** The {@code quest} line as {@code player}'s client sees it; alice is the client again afterwards. */
    String seen(String player, String quest) throws Exception {
        // Switching the client changes whose view the quest line reports.
        String line = last("client " + player, "quest " + quest);
        // alice is switched back so that later checks read the operator's view again.
        run("client alice");
        return line;
    }

    @Test
    void editModeLabelsNameTheKindForEditorsOnly() throws Exception {
        // Only alice is an operator. Mode labels show for her, while bob sees only the plain title
        // line.
        run("join alice op", "join bob");
        assertTrue(run("tooltip " + A).contains("tooltip: Per-player"));
        assertEquals(List.of("tooltip: A1", "tooltip: Per-player"), run("tooltip " + A1));
        assertTrue(run("tooltip " + U1).contains("tooltip: UNIQUE"));
        assertEquals(List.of("tooltip: G", "tooltip: Server-Global"), run("tooltip " + G));
        // An object with no mode gets no label line, even for an operator.
        assertEquals(List.of("tooltip: B"), run("tooltip " + B));
        run("client bob");
        assertFalse(run("tooltip " + A).contains("tooltip: Per-player"));
        assertEquals(List.of("tooltip: A1"), run("tooltip " + A1));
    }

    @Test
    void perPlayerCommandsActOnTheNamedPlayersOnly() throws Exception {
        // Each player submits A1 once, so each stands at 1/2 on A before any command runs.
        run("join alice op", "join bob", "party bob alice", "as alice submit " + A1, "as bob submit " + A1);
        // Completing for bob alone leaves alice at 1/2.
        assertEquals("[Server] Completed per-player for 1 player(s).", last(CMD + "complete bob " + A));
        assertTrue(seen("bob", A).contains("completed=true"));
        assertTrue(seen("alice", A).contains("progress=1/2 "));
        // @s resolves to the player who ran the command. Resetting task A1 drops alice's A to 0/2,
        // while bob keeps his forced 2/2.
        assertEquals("[alice] Reset per-player progress for 1 player(s).", last("as alice " + CMD + "reset @s " + A1));
        assertTrue(seen("alice", A).contains("progress=0/2 "));
        assertTrue(seen("bob", A).contains("progress=2/2 "));
        // @a reaches both members, which gives the count of 2 player(s).
        assertEquals("[Server] Reset per-player progress for 2 player(s).", last(CMD + "reset @a " + A));
        assertTrue(seen("bob", A).contains("progress=0/2 "));
    }

    @Test
    void chapterAndBookCommandsResetOnlyPerPlayerQuests() throws Exception {
        // alice's submits give her progress on A and C in MAIN, on the team quest F and on U1 in
        // another chapter. bob has progress only on A.
        run("join alice op", "join bob", "party bob alice", "as bob submit " + A1,
                "as alice submit " + A1, "as alice submit 0000000000000C01", "as alice submit 0000000000000F01",
                "as alice submit 0000000000001101");
        assertEquals("[Server] Reset per-player progress in chapter for 1 player(s).", last(CMD + "reset_chapter alice " + MAIN));
        assertTrue(last("quest " + A).contains("progress=0/2 "));
        assertTrue(last("quest " + C).contains("progress=0/1 "));
        assertTrue(last("quest " + F).contains("completed=true"), "a team quest is not reset");
        assertTrue(last("quest " + U1).contains("progress=1/2 "), "another chapter is not reset");
        // reset_all now also clears U1, but the team quest F still stays completed.
        assertEquals("[Server] Reset all per-player progress for 1 player(s).", last(CMD + "reset_all alice"));
        assertTrue(last("quest " + U1).contains("progress=0/2 "));
        assertTrue(last("quest " + F).contains("completed=true"));
        assertTrue(seen("bob", A).contains("progress=1/2 "), "bob was not named");
    }

    @Test
    void commandRefusals() throws Exception {
        // alice's 1/2 on A is the baseline that every refusal below must leave unchanged.
        run("join alice op", "join bob", "party bob alice", "as alice submit " + A1);
        assertEquals(List.of("[Server] Object not found: 0000000000000999", "[Server] Object not found: zz",
                "[Server] Not a chapter: " + A, "[Server] No player was found"),
                run(CMD + "complete alice 0000000000000999", CMD + "reset alice zz",
                        CMD + "reset_chapter alice " + A, CMD + "reset carol " + A));
        // bob is not an operator, so the command is refused as unknown.
        assertTrue(last("as bob " + CMD + "reset @s " + A).startsWith("[bob] Unknown or incomplete command"));
        // Clearing the static quest file makes every subcommand report that none is loaded. The
        // finally block puts the file back so the check after it and later tests see it again.
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        ServerQuestFile.INSTANCE = null;
        try {
            assertEquals(List.of("[Server] No quest file loaded."), run(CMD + "reset alice " + A));
            assertEquals(List.of("[Server] No quest file loaded."), run(CMD + "complete alice " + A));
            assertEquals(List.of("[Server] No quest file loaded."), run(CMD + "resync alice"));
            assertEquals(List.of("[Server] No quest file loaded."), run(CMD + "reset_chapter alice " + MAIN));
            assertEquals(List.of("[Server] No quest file loaded."), run(CMD + "reset_all alice"));
        } finally {
            ServerQuestFile.INSTANCE = file;
        }
        assertTrue(last("quest " + A).contains("progress=1/2 "), "nothing was reset");
    }

    @Test
    void menuEntriesFollowTheObjectAndOperatorsReleaseClaimsAndResetGlobalProgress() throws Exception {
        run("join alice op", "join bob", "party bob alice");
        // A quest and its task show the same per-player entry. The chapter gets the two member
        // resets instead, U1 also gets the claim release, and G gets only the global reset.
        List<String> perPlayer = List.of("menu 1: Edit", "menu 2: ---", "menu 3: Per-player progress...");
        assertEquals(perPlayer, run("menu " + A));
        assertEquals(perPlayer, run("menu " + A1));
        assertEquals(List.of("menu 1: Edit", "menu 2: ---", "menu 3: Reset this chapter for a member...",
                "menu 4: Reset the whole quest book for a member..."), run("menu " + MAIN));
        assertEquals(List.of("menu 1: Edit", "menu 2: ---", "menu 3: Per-player progress...", "menu 4: ---",
                "menu 5: Release UNIQUE claim"), run("menu " + U1));
        assertEquals(List.of("menu 1: Edit", "menu 2: ---", "menu 3: Reset Server-Global progress"), run("menu " + G));
        // bob's submits claim U1 and give G progress, so there is a claim to release and progress
        // to reset.
        run("as bob submit 0000000000001101", "as bob submit 0000000000002002");
        assertEquals("[alice] Released UNIQUE claim on U1.", last("menu " + U1 + " 5"));
        assertTrue(last("quest " + U1).contains("canStart=true"));
        // A second release finds no claim.
        assertEquals("[alice] Quest was not claimed.", last("menu " + U1 + " 5"));
        assertEquals("[alice] Reset Server-Global progress for G.", last("menu " + G + " 3"));
        assertTrue(last("quest " + G).contains("progress=0/3 "));
        // As a non-operator, bob gets no Edit entry and no G entry, and for U1 only the per-player
        // progress view.
        run("client bob");
        assertEquals(List.of("menu 1: ---", "menu 2: Per-player progress..."), run("menu " + U1));
        assertEquals(List.of(), run("menu " + G));
    }

    @Test
    void pickerCompletesAndResetsAQuestOrTaskForThePickedMember() throws Exception {
        run("join alice op", "join bob", "party bob alice", "as alice submit " + A1, "as bob submit " + A1);
        // In the picker, row 2 is bob. Right completes and left resets.
        assertEquals("[alice] Completed per-player for target.", last("menu " + A + " 3", "row 2 right"));
        assertTrue(seen("bob", A).contains("completed=true"));
        assertTrue(last("quest " + A).contains("progress=1/2 "), "alice was not picked");
        // Resetting only task A1 moves bob's completed A back to 1/2, since the part of A outside
        // A1 stays done.
        assertEquals("[alice] Reset per-player progress for target.", last("menu " + A1 + " 3", "row 2 left"));
        assertTrue(seen("bob", A).contains("progress=1/2 "), "only the task was reset");
        assertTrue(last("quest " + A).contains("progress=1/2 "));
    }

    @Test
    void chapterAndWholeBookPickersActOnPerPlayerQuestsOnly() throws Exception {
        run("join alice op", "join bob", "party bob alice", "as bob submit " + A1);
        // Option 3 on the chapter opens the picker for the whole chapter, and row 1 is the
        // operator herself.
        run("menu " + MAIN + " 3");
        assertEquals("[alice] Completed per-player for target.", last("row 1 right"));
        assertTrue(last("quest " + A).contains("completed=true"));
        assertTrue(last("quest " + C).contains("completed=true"));
        // alice's picker completion reaches only per-player quests, so F stays open.
        assertTrue(last("quest " + F).contains("completed=false"), "a team quest is not completed");
        assertTrue(seen("bob", A).contains("progress=1/2 "), "bob was not picked");
        // bob's submit completes the team quest, which the chapter reset must then leave alone.
        run("as bob submit 0000000000000F01");
        assertEquals("[alice] Reset per-player progress for target.", last("menu " + MAIN + " 3", "row 1 left"));
        assertTrue(last("quest " + C).contains("progress=0/1 "));
        assertTrue(last("quest " + F).contains("completed=true"), "a team quest is not reset");
        // Right-clicking the whole-book row prints nothing, and the picker stays open.
        assertEquals(List.of(), run("menu " + MAIN + " 4", "row 2 right"));
        assertEquals("picker: Per-player: Everything", run("picker").get(0), "no complete for the whole book");
        assertEquals("[alice] Reset all per-player progress for target.", last("row 2 left"));
        assertTrue(seen("bob", A).contains("progress=0/2 "));
    }

    @Test
    void offlineMembersAreResetButNotCompletedAndNonOperatorsAreIgnored() throws Exception {
        run("join alice op", "join bob", "party bob alice", "as bob submit " + A1);
        ServerPlayer bob = ServerQuestFile.INSTANCE.server.getPlayerList().getPlayerByName("bob");
        // Counting output lines shows that the handler printed nothing for a sender who is not an
        // operator.
        int printed = host.output().size();
        // bob sends admin packets himself. The id in the second packet is the same as A.
        PerPlayerAdminHandler.handle(bob, new PerPlayerAdminPacket(PerPlayerAdminPacket.Action.RESET_ALL, bob.getUUID(), 0L));
        PerPlayerAdminHandler.handle(bob, new PerPlayerAdminPacket(PerPlayerAdminPacket.Action.COMPLETE, bob.getUUID(), 0xA00L));
        assertEquals(printed, host.output().size());
        assertTrue(seen("bob", A).contains("progress=1/2 "), "a non-operator changed nothing");
        // Once bob has left, complete is refused because it needs the target online. A reset still
        // goes through and shows once he rejoins.
        assertEquals("[alice] Target must be online to force-complete.", last("menu " + A + " 3", "leave bob", "row 2 right"));
        assertEquals("[alice] Reset per-player progress for target.", last("menu " + A + " 3", "row 2 left"));
        run("join bob");
        assertTrue(seen("bob", A).contains("progress=0/2 "));
    }

    @Test
    void pickerListsMembersFiltersAndResetsATypedName() throws Exception {
        // carol joins the party and then leaves, so she is an offline member who is still listed.
        run("join alice op", "join bob", "join carol", "party bob alice", "party carol alice", "leave carol",
                "as bob submit " + A1);
        List<String> all = List.of("picker: Per-player: A", "row: Yourself", "row: bob", "row: carol");
        assertEquals(all, run("menu " + A + " 3", "picker"));
        // The search ignores case, since AR keeps carol. The Yourself row stays while bob is
        // dropped.
        assertEquals(List.of("picker: Per-player: A", "row: Yourself", "row: carol"), run("search AR", "picker"));
        assertEquals(all, run("search", "type", "type nobody", "picker"), "a blank or unknown name does nothing");
        // A typed name is matched without case, resets that member and closes the picker.
        assertEquals("[alice] Reset per-player progress for target.", last("type BOB"));
        assertEquals("Error: No picker open", last("picker"));
        assertTrue(seen("bob", A).contains("progress=0/2 "));
    }
}
