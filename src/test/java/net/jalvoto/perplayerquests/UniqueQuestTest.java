/*
 * Checks UNIQUE quests, where a claim on a quest holds across the whole server. The claim happens
 * on the first start by default, or on completion with ON_COMPLETE. It is announced, and shown by
 * name or anonymously. It passes to quests that inherit the lock, can be released by command or
 * admin menu, and is kept across a restart. UniqueGate.isLockedForActor is also called directly,
 * with and without a player context.
 */
package net.jalvoto.perplayerquests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.List;

import net.jalvoto.perplayerquests.progression.UniqueGate;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** UNIQUE quests: the first player claims one server-wide; an admin releases it; claims are saved. */
class UniqueQuestTest extends ConsoleTest {
    /**
     * Quest U1 and its task. The task takes two submits to finish, as its 0/2 progress shows.
     */
    static final String U1 = "0000000000001100";
    static final String U1_TASK = "0000000000001101";

    @Test
    void firstStartClaimsAndLocksOthersOut() throws Exception {
        run("join alice", "join bob");
        assertTrue(run("tooltip " + U1).contains("tooltip: UNIQUE: the first player to start it claims it"));
        // The first submit claims U1, and the announcement goes to the server log and to every
        // online player.
        assertEquals(List.of("[Server] alice claimed the UNIQUE quest U1!", "[alice] alice claimed the UNIQUE quest U1!",
                "[bob] alice claimed the UNIQUE quest U1!"), run("as alice submit " + U1_TASK));
        assertTrue(run("tooltip " + U1).contains("tooltip: UNIQUE: claimed by you"));
        // Bob's submit on U1 is refused outright and prints nothing.
        assertEquals(List.of(), run("as bob submit " + U1_TASK), "bob's submit is refused");
        run("client bob");
        // From bob's view U1 is locked and names alice as claimant; his own progress stays 0/2.
        assertTrue(last("quest " + U1).contains("canStart=false reason=Claimed by alice progress=0/2"));
    }

    @Test
    void onCompleteClaimsOnlyAtCompletion() throws Exception {
        // With ON_COMPLETE, starting the quest claims nothing, so alice's first submit is silent.
        run("join alice op", "join bob", "edit " + U1 + " mqt_unique/lock ON_COMPLETE");
        assertEquals(List.of(), run("as alice submit " + U1_TASK), "started, but not claimed");
        // Bob's two submits complete U1, and the claim and its announcements come only after the
        // completion lines.
        assertEquals(List.of("[bob] Task complete: U1 task", "[bob] Quest complete: U1", "[Server] bob claimed the UNIQUE quest U1!",
                "[alice] bob claimed the UNIQUE quest U1!", "[bob] bob claimed the UNIQUE quest U1!"),
                run("as bob submit " + U1_TASK, "as bob submit " + U1_TASK));
        run("as alice submit " + U1_TASK);
        // Alice's further submit is refused; her 1/2 from before stays, and the quest stays locked
        // to bob.
        assertTrue(last("quest " + U1).contains("canStart=false reason=Claimed by bob progress=1/2"));
    }

    @Test
    void hiddenAnonymousClaimShowsNoName() throws Exception {
        run("join alice", "join bob", "as bob submit 0000000000001201");
        // U2 is hidden from others and shows its claimant anonymously, so bob's claim is invisible
        // to alice and unnamed.
        assertTrue(last("quest 0000000000001200").startsWith("quest U2: visible=false canStart=false reason=Claimed by somebody "));
    }

    @Test
    void inheritingQuestIsOnlyForTheUpstreamOwner() throws Exception {
        run("join alice", "join bob", "party bob alice");
        // U3 takes on U1's lock, so its tooltip shows U1's claim-on-start text.
        assertTrue(run("tooltip 0000000000001300").contains("tooltip: UNIQUE: the first player to start it claims it"), "U1's lock");
        run("as alice submit " + U1_TASK, "as alice submit " + U1_TASK);
        // Bob's party has U1 done, but bob is not its owner, so the inherited lock refuses him.
        assertEquals(List.of(), run("as bob submit 0000000000001301"), "bob's team has U1 done, but bob does not own it");
        run("client bob");
        assertTrue(last("quest 0000000000001300").contains("canStart=false reason=Claimed by alice progress=0/1"));
        assertTrue(run("as alice submit 0000000000001301").contains("[alice] Quest complete: U3"));
    }

    @Test
    void lockFailsClosedWithoutAPlayer() throws Exception {
        run("join alice", "join bob");
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        ServerPlayer alice = file.server.getPlayerList().getPlayerByName("alice");
        ServerPlayer bob = file.server.getPlayerList().getPlayerByName("bob");
        TeamData data = file.getTeamData(alice).orElseThrow();
        Quest u1 = (Quest) file.getBase(0x1100L);
        Quest u3 = (Quest) file.getBase(0x1300L);
        // Before any claim on U1, U3 has no upstream owner to inherit from and stays locked even
        // for alice.
        file.withPlayerContext(alice, () -> assertTrue(UniqueGate.isLockedForActor(data, u3), "no upstream owner yet"));
        run("as alice submit " + U1_TASK);
        // With no player context there is no actor to check, so both quests read as locked.
        assertTrue(UniqueGate.isLockedForActor(data, u1), "no player: locked");
        assertTrue(UniqueGate.isLockedForActor(data, u3), "no player: locked");
        file.withPlayerContext(alice, () -> {
            assertFalse(UniqueGate.isLockedForActor(data, u1));
            assertFalse(UniqueGate.isLockedForActor(data, u3));
        });
        // Bob is not the claimant, so U1 stays locked for him even though he shares alice's team
        // data.
        file.withPlayerContext(bob, () -> assertTrue(UniqueGate.isLockedForActor(data, u1)));
    }

    @Test
    void releaseCommandFreesTheClaim() throws Exception {
        run("join alice", "join bob", "as alice submit " + U1_TASK, "client bob");
        // Releasing a claimed quest and then releasing it again gives two different messages. A
        // quest that is not UNIQUE is refused with its id.
        assertEquals(List.of("[Server] Released UNIQUE claim on U1.", "[Server] Quest is not claimed.",
                "[Server] Not a UNIQUE quest: 0000000000000B00"), run("/perplayerquests unique release " + U1,
                "/perplayerquests unique release " + U1, "/perplayerquests unique release 0000000000000B00"));
        // Bob's client was told of the release and now lets him start U1.
        assertTrue(last("quest " + U1).contains("canStart=true"), "bob's client heard of the release");
        assertTrue(run("as bob submit " + U1_TASK).contains("[bob] bob claimed the UNIQUE quest U1!"));
    }

    @Test
    void adminMenuReleasesTheClaim() throws Exception {
        run("join alice op", "join bob", "as bob submit " + U1_TASK);
        // The admin menu for U1, shown to an op, offers the release as item 5.
        assertEquals("menu 5: Release UNIQUE claim", last("menu " + U1));
        assertEquals(List.of("[alice] Released UNIQUE claim on U1."), run("menu " + U1 + " 5"));
        assertTrue(run("as alice submit " + U1_TASK).contains("[alice] alice claimed the UNIQUE quest U1!"));
    }

    @Test
    void claimsSurviveARestart() throws Exception {
        run("join alice", "join bob", "as alice submit " + U1_TASK);
        restart();
        run("join bob");
        // The claim was saved with the world. Alice is offline, so her name is not shown.
        assertTrue(last("quest " + U1).contains("canStart=false reason=Claimed by somebody"), "owner offline");
        assertEquals(List.of(), run("as bob submit " + U1_TASK));
        run("join alice");
        // Alice's one submit from before the restart was kept, so one more submit completes U1.
        assertTrue(run("as alice submit " + U1_TASK).contains("[alice] Quest complete: U1"), "alice still owns it");
    }
}
