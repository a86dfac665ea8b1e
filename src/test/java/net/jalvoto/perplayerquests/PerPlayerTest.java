/*
 * Covers progress that the mod keeps for each player inside a shared party. It checks how quest
 * completion is judged from members' progress (the collapse rule), task modes, repeats, tooltips,
 * persistence and client syncing. Most tests call party() first and act through the console's "as"
 * and "client" verbs. A few tests read TeamData directly, through the mod's IPerPlayerStore view.
 */
package net.jalvoto.perplayerquests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.List;
import java.util.UUID;

import net.jalvoto.perplayerquests.network.UniqueClaimSyncPacket;
import net.jalvoto.perplayerquests.progression.IPerPlayerStore;
import net.jalvoto.perplayerquests.progression.UniqueClaimClientCache;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Per-player progress, its team view, notifications, repeats and syncing. */
class PerPlayerTest extends ConsoleTest {
    /**
     * Quest A; its two tasks A01 and A02 print as A1 and A2.
     */
    static final String A = "0000000000000A00";

    /**
     * Alice joins as op so that edit verbs work later. "party bob alice" puts the two players in
     * one party before any progress is made.
     */
    void party() throws Exception {
        run("join alice op", "join bob", "party bob alice");
    }

    ServerPlayer player(String name) {
        return ServerQuestFile.INSTANCE.server.getPlayerList().getPlayerByName(name);
    }

    /**
     * Fails the test at once if the quest file has no team data for that player.
     */
    TeamData data(String name) {
        return ServerQuestFile.INSTANCE.getTeamData(player(name)).orElseThrow();
    }

    @Test
    void progressCountsForTheActingPlayerOnly() throws Exception {
        party();
        List<String> out = run("as alice submit 0000000000000A01", "as alice submit 0000000000000A02");
        assertEquals(List.of("[alice] Task complete: A1", "[alice] Task complete: A2", "[alice] Quest complete: A"), out);
        // Alice's own progress is 2/2, while bob's client still sees 0/2 for the same party.
        assertTrue(last("quest " + A).contains("progress=2/2 started=true completed=true"));
        assertTrue(last("client bob", "quest " + A).contains("progress=0/2 started=false completed=false"));
    }

    @Test
    void dependentQuestUnlocksByTheCollapseRule() throws Exception {
        party();
        run("as alice submit 0000000000000A01", "as alice submit 0000000000000A02");
        // B waits on A, and under the default collapse every member must have A done, so the
        // reason names the member still short of it.
        assertTrue(last("quest 0000000000000B00").contains("canStart=false reason=Waiting on: bob"));
        run("as bob submit 0000000000000A01", "as bob submit 0000000000000A02");
        assertTrue(last("quest 0000000000000B00").contains("canStart=true"));
        // Bob's client is told of the unlock as well, not only the server.
        assertTrue(last("client bob", "quest 0000000000000B00").contains("canStart=true"));
    }

    @Test
    void anyCollapseNeedsOneOnlineMember() throws Exception {
        party();
        // With collapse ANY, alice finishing A is enough for the party.
        run("edit " + A + " mqt_per_player/collapse ANY", "as alice submit 0000000000000A01", "as alice submit 0000000000000A02");
        assertTrue(last("client bob", "quest 0000000000000B00").contains("canStart=true"));
        // Once alice leaves, no online member has A, so B locks again.
        assertTrue(last("leave alice", "quest 0000000000000B00").contains("canStart=false"), "offline members don't count");
    }

    @Test
    void perActorQuestIsJudgedForTheActingPlayer() throws Exception {
        party();
        // Alice completes A, F and E; E excludes D only for her, because the exclusivity is per
        // actor.
        run("as alice submit 0000000000000A01", "as alice submit 0000000000000A02", "as alice submit 0000000000000F01",
                "as alice submit 0000000000000E01");
        assertTrue(last("quest 0000000000000D00").contains("canStart=false"), "alice's own E excludes D for her");
        // Bob has only A done, so D is judged by his own dependencies and opens for him.
        run("client bob", "as bob submit 0000000000000A01", "as bob submit 0000000000000A02");
        assertTrue(last("quest 0000000000000D00").contains("canStart=true"), "bob's dependencies are his own");
        assertTrue(last("as bob submit 0000000000000D01", "quest 0000000000000D00").contains("completed=true"));
    }

    @Test
    void rosterTooltipListsEachMember() throws Exception {
        party();
        run("as alice submit 0000000000000A01", "as alice submit 0000000000000A02", "as bob submit 0000000000000A01");
        // A shows one roster line per member with that member's state. B shows no roster, so the
        // roster text is not on every quest.
        List<String> tooltip = run("tooltip " + A);
        assertTrue(tooltip.containsAll(List.of("tooltip: Team progress:", "tooltip:  alice: Complete", "tooltip:  bob: In Progress")), tooltip.toString());
        assertTrue(run("tooltip 0000000000000B00").stream().noneMatch(l -> l.contains("Team progress")));
    }

    @Test
    void sharedLastTaskCompletesTheQuestForEachMemberWhoseTasksAreDone() throws Exception {
        party();
        // A02 is set to FORCE_OFF, so it is one party-wide task. Carol and alice each finish A01
        // for themselves, and bob does not.
        run("join carol", "party carol alice", "edit 0000000000000A02 mqt_per_player/mode FORCE_OFF",
                "as carol submit 0000000000000A01", "as alice submit 0000000000000A01");
        // Alice's A02 counts for the whole party, so A completes for every member whose own A01 is
        // done. That is alice and carol (2/2), while bob stays at 1/2.
        List<String> out = run("as alice submit 0000000000000A02");
        assertTrue(out.containsAll(List.of("[alice] Quest complete: A", "[carol] Quest complete: A")) && !out.contains("[bob] Quest complete: A"), out.toString());
        assertTrue(last("quest " + A).contains("completed=true completions=1"));
        assertTrue(last("client carol", "quest " + A).contains("completed=true completions=1"));
        assertTrue(last("client bob", "quest " + A).contains("progress=1/2 started=false completed=false"));
        assertTrue(last("quest 0000000000000B00").contains("reason=Waiting on: bob"));
        // Bob needs only his own A01 now, because the shared A02 is already done.
        assertTrue(run("as bob submit 0000000000000A01").contains("[bob] Quest complete: A"));
        // After the restart all three members have A, so the ALL collapse lets B start, and the
        // roster marks each one Complete.
        restart();
        run("join alice op", "join bob", "join carol");
        assertTrue(last("quest 0000000000000B00").contains("canStart=true"));
        assertTrue(run("tooltip " + A).containsAll(List.of("tooltip:  alice: Complete", "tooltip:  bob: Complete", "tooltip:  carol: Complete")));
    }

    @Test
    void repeatableQuestCountsAndCoolsDownPerPlayer() throws Exception {
        party();
        // C is repeatable. Completing and claiming it resets alice's copy: 0/1, one completion,
        // and a running cooldown that keeps canStart false.
        run("as alice submit 0000000000000C01", "as alice claim 0000000000000C0F");
        String c = last("quest 0000000000000C00");
        assertTrue(c.contains("canStart=false") && c.contains("progress=0/1") && c.contains("completions=1") && !c.contains("cooldown=0s"), c);
        assertTrue(last("client bob", "quest 0000000000000C00").contains("canStart=true"));
        // Bob's repeat state is separate. His completion reads completions=0 when it has not been
        // claimed yet.
        assertTrue(last("as bob submit 0000000000000C01", "quest 0000000000000C00").contains("completed=true completions=0"));
    }

    @Test
    void progressIsMergedSavedAndClearedWithTheParty() throws Exception {
        // Alice completes A before any party exists. When the party forms, her progress is merged
        // into it.
        run("join alice op", "join bob", "as alice submit 0000000000000A01", "as alice submit 0000000000000A02", "party alice bob");
        assertTrue(last("quest " + A).contains("completed=true"), "merged into the party");
        restart();
        run("join alice op", "join bob");
        assertTrue(last("quest " + A).contains("completed=true"), "saved with the team data");
        // The party's store is taken before the disband, because data("alice") afterwards may give
        // a different TeamData.
        IPerPlayerStore party = (IPerPlayerStore) data("alice");
        run("disband bob");
        // Disbanding clears the per-player progress that was held in the party's data.
        assertFalse(party.mqt$isPerPlayerCompleted(player("alice").getUUID(), 0xA00L));
    }

    @Test
    void joiningPlayerGetsTheClaims() throws Exception {
        run("join alice", "as alice submit 0000000000001101");
        restart();
        // An empty sync packet clears the client's claim cache. Only what bob receives on joining
        // can then show alice's claim, and alice is offline, so the claimant reads as somebody.
        UniqueClaimClientCache.apply(new UniqueClaimSyncPacket(List.of()));
        assertTrue(last("join bob", "quest 0000000000001100").contains("reason=Claimed by somebody"));
    }

    @Test
    void readsAnswerForForcedActorOrCollapse() throws Exception {
        party();
        run("as alice submit 0000000000000A01", "as alice submit 0000000000000A02");
        TeamData data = data("alice");
        IPerPlayerStore store = (IPerPlayerStore) data;
        QuestObject a = (QuestObject) ServerQuestFile.INSTANCE.getBase(0xA00L);
        UUID alice = player("alice").getUUID();
        // With no player context there is no actor, so A is judged by the ALL collapse, and bob
        // has not done A.
        assertFalse(data.isCompleted(a), "no player context: the ALL collapse");
        ServerQuestFile.INSTANCE.withPlayerContext(player("alice"), () -> {
            assertTrue(data.isCompleted(a));
            // A forced collapse overrides alice's player context.
            store.ppq$beginForceCollapsedDeps();
            assertFalse(data.isCompleted(a), "forced collapse without a forced actor");
            // A forced actor overrides the forced collapse. The begin calls are paired with end
            // calls in reverse order, so the store is back to normal after the block.
            store.ppq$beginForceActorDeps(alice);
            assertTrue(data.isCompleted(a), "a forced actor wins over the collapse");
            store.ppq$endForceActorDeps();
            store.ppq$endForceCollapsedDeps();
        });
        // In bob's context A is judged for bob, who has no progress on it.
        ServerQuestFile.INSTANCE.withPlayerContext(player("bob"), () -> assertFalse(data.isCompleted(a)));
    }

    @Test
    void taskModeDecidesWhoseProgressItIs() throws Exception {
        party();
        // A01 is forced to one shared copy for the party. F01 is forced per-player, and A02
        // follows its quest.
        run("edit 0000000000000A01 mqt_per_player/mode FORCE_OFF", "edit 0000000000000F01 mqt_per_player/mode FORCE_ON",
                "as alice submit 0000000000000A01", "as alice submit 0000000000000A02", "as alice submit 0000000000000F01");
        run("client bob");
        // From bob's view only the shared A01 counts, giving 1/2. F01 is per-player, so F shows
        // 0/1 for bob, yet F still shows as started.
        assertTrue(last("quest " + A).contains("progress=1/2"), "A1 is the team's, A2 (inherited) alice's");
        assertTrue(last("quest 0000000000000F00").contains("progress=0/1 started=true"), "F1 is forced per-player, F the team's");
    }
}
