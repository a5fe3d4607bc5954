/*
 * Tests the three-seat "wonders" game by driving an AgesGame of the test's own directly, with a
 * real TableGame as its session. The constructor seats three players and starts the table, then
 * starts the test's game on that table. From then on the table supplies seat lookup, turn and
 * revision checks, while the tests overwrite the game's fields (hands, built, coins, age, wonder,
 * stage, pile) to set up positions. Helpers send each action at the table's current revision and
 * build the ViewBuild the game fills in for one recipient. others() makes seats 1 and 2 discard,
 * so a round of simultaneous picks completes once seat 0 has picked.
 */
package fr.rallenix.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class AgesGameTest {
    /**
     * Seeded so that the table's own start is the same on every run.
     */
    private final TableGame table = new TableGame(new Random(1));
    private final UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();
    private final AgesGame game = new AgesGame();

    /** A started three-seat table that serves as the session of this test's own game. */
    AgesGameTest() {
        table.selectGame("wonders");
        table.join(a, "A");
        table.join(b, "B");
        table.join(c, "C");
        table.start();
        game.start(table, new Random(2));
        // Set after game.start so that the start cannot overwrite it.
        game.wonder[0] = 4;
    }

    /**
     * Always sends the table's current revision, so a refusal comes from the game's rules or turn
     * checks, never from a stale revision.
     */
    private String act(UUID who, String action, int target) { return game.apply(table, who, action, target, table.revision()); }

    private ViewBuild view(UUID who) {
        var view = new ViewBuild();
        game.populate(table, view, who);
        return view;
    }

    /**
     * orElseThrow makes a misspelled key fail the test at once instead of yielding a wrong id.
     */
    private static int card(String key) { return AgesCard.ALL.stream().filter(c -> c.key.equals(key)).findFirst().orElseThrow().id; }

    /**
     * Overwrites only the first keys.length slots in place, so the hand keeps its size and its
     * later cards.
     */
    private void hand(int seat, String... keys) { for (int i = 0; i < keys.length; i++) game.hands.get(seat).set(i, card(keys[i])); }

    private void build(int seat, String... keys) { for (var key : keys) game.built.get(seat).add(card(key)); }

    /**
     * Completes a round after seat 0's pick: the tests only see hands pass, war resolve or a
     * salvage turn begin after this call.
     */
    private void others() {
        act(b, "discard", 0);
        act(c, "discard", 0);
    }

    /**
     * A slot is playable only if seat 0's own view lists a "play" move for it.
     */
    private boolean plays(int target) { return view(a).moves.contains(new TableGame.Move("play", target)); }

    @Test
    void cardListLoadsAndEachAgeDealsSevenPerPlayer() {
        assertEquals(21, AgesCards.buildings().size());
        int market = AgesCard.byId(card("market")).handId();
        assertEquals("building_market", AgesCards.model(market));
        assertTrue(AgesCards.modelData(market) > AgesCards.MODEL_BASE);
        assertTrue(CardInfo.describe(market, k -> k).contains("ages.produces : 1 ages.resource.0 / 1 ages.resource.1"
                + " / 1 ages.resource.2 / 1 ages.resource.3"));
        // Checks 7 cards per player and age among the cards whose minimum player count is met,
        // e.g. 21 at three players and 49 at seven.
        for (int players : new int[]{3, 7})
            for (int age = 1; age <= 3; age++) {
                int now = age;
                assertEquals(7 * players, AgesCard.ALL.stream().filter(c -> c.age == now && c.min <= players).count());
            }
    }

    @Test
    void payingWithProductionCoinsOrChain() {
        game.coins[0] = 4;
        build(0, "lumber", "school");
        hand(0, "gardens", "walls", "lumber", "library");
        // gardens: wood own, two clay bought for 4; walls would cost 6; lumber is built; library chains from school
        assertTrue(plays(0) && !plays(1) && !plays(2) && plays(3));
        assertEquals("illegal_move", act(a, "play", 1));
        assertEquals("illegal_move", act(a, "play", 2));
        assertEquals("", act(a, "play", 0));
        // After a pick, the seat cannot pick again until the other seats have picked too.
        assertEquals("already_picked", act(a, "discard", 1));
        // The six cards left after slot 0 is played, which should reach seat 1 unchanged.
        var passed = new ArrayList<>(game.hands.get(0).subList(1, 7));
        others();
        assertEquals(List.of(0, 6), List.of(game.coins[0], game.coins[1]));
        // age 1 passes to the next seat, age 2 to the previous one
        assertEquals(passed, game.hands.get(1));
        game.age = 2;
        // With a six-card hand in age 2, playing slot 0 leaves five cards, and those go to seat 2,
        // the previous seat.
        hand(0, "library");
        assertEquals("", act(a, "play", 0));
        passed = new ArrayList<>(game.hands.get(0).subList(1, 6));
        others();
        assertEquals(passed, game.hands.get(2));
        // The chain from school makes the library free: seat 0 still has no coins after building
        // it.
        assertEquals(0, game.coins[0]);
        // Built cards are kept in build order: the two preset cards come first, then the two
        // played ones.
        assertEquals(List.of(card("lumber"), card("school"), card("gardens"), card("library")), game.built.get(0));
    }

    @Test
    void warAtAgeEndThenTiedFinalScore() {
        game.age = 3;
        // Leaves every hand with two cards, so this single round is the one that ends the age and
        // the game.
        for (int seat = 0; seat < 3; seat++) game.hands.get(seat).subList(2, 7).clear();
        build(0, "fortress", "altar");
        build(1, "palisade", "school", "library", "observatory", "academy");
        build(2, "palisade");
        act(a, "discard", 0);
        others();
        assertEquals(List.of(10, -1, -1, 0, 1, 1), List.of(game.war[0], game.war[1], game.war[2],
                game.defeats[0], game.defeats[1], game.defeats[2]));
        // 6 coins give 2; seat 1's science gives 2 * 2 + 1 + 1 + 7 for a full set
        assertArrayEquals(new int[]{14, 14, 1}, java.util.Arrays.copyOf(view(a).counts, 3));
        // The table's view shows the finish that the test's game reported through the shared
        // session; winner -1 is the 14-14 tie.
        var view = table.view(a);
        assertEquals(List.of(TableGame.Phase.FINISHED, -1, List.of("rematch")), List.of(view.phase(), view.winner(), view.buttons()));
    }

    @Test
    void salvageAfterTheStageThenSkip() {
        game.wonder[0] = 1;
        game.stage[0] = 1;
        game.coins[0] = 20;
        build(0, "lumber");
        game.pile.addAll(List.of(card("tavern"), card("lumber")));
        // Building a stage after the stage was set to 1 is what opens the salvage turn once the
        // round completes.
        assertEquals("", act(a, "wonder", 0));
        others();
        var view = view(a);
        assertEquals(game.pile.stream().map(id -> id + 1000).toList(), view.hand);
        assertTrue(view.moves.contains(new TableGame.Move("salvage", 0)) && view.moves.contains(new TableGame.Move("skip", -1)));
        // Slot 1 holds the lumber, which seat 0 has already built, and no salvage is offered for
        // it.
        assertFalse(view.moves.contains(new TableGame.Move("salvage", 1)));
        assertTrue(view(b).moves.isEmpty());
        // During the salvage only seat 0 holds the turn, so validateTurn refuses seat 1.
        assertEquals("not_your_turn", act(b, "discard", 0));
        assertEquals("", act(a, "salvage", 0));
        // the stage cost 3 of resource 3, bought for 6; the tavern gives 5
        assertEquals(List.of(19, -1, 2), List.of(game.coins[0], table.turn(), game.stage[0]));
        assertTrue(game.built.get(0).contains(card("tavern")));
        // Resets the stage so that the next wonder action opens a salvage again, this time to test
        // skip.
        game.stage[0] = 1;
        act(a, "wonder", 0);
        others();
        int pile = game.pile.size();
        assertEquals("", act(a, "skip", -1));
        // Skipping takes nothing from the pile and gives the turn back to -1, where every seat
        // acts at once.
        assertEquals(List.of(pile, -1), List.of(game.pile.size(), table.turn()));
    }

    @Test
    void botsFinishAtEveryLevel() {
        // Level ordinal 0 plays with 3 bots, ordinal 1 with 5, and so on.
        for (var level : BotDifficulty.values()) {
            var bots = new TableGame(new Random(level.ordinal()));
            bots.selectGame("wonders");
            bots.setBotDifficulty(level);
            for (int i = 0; i < 3 + 2 * level.ordinal(); i++) bots.addBot();
            bots.start();
            // Each botTurn plays at most one move, so 500 calls bound the loop if a match never
            // ends.
            for (int i = 0; i < 500 && bots.phase() == TableGame.Phase.PLAYING; i++) bots.botTurn();
            assertEquals(TableGame.Phase.FINISHED, bots.phase());
        }
    }
}
