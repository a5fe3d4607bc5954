/*
 * Tests the memory, discard, effects and draft games only through TableGame's public calls and
 * views. table() seats the first n ids of p in join order and starts the match with the given
 * seed, and act() sends at the current revision. card() reads the card a view shows on a piece,
 * with -1 meaning face down. The bot test plays whole matches at each level until they finish. The
 * other tests script clicks and check turn order, hidden cards, penalties and hand passing.
 * playNumber drives a game until a card of the wanted number is played, and stores the view from
 * just before that play in before for later comparisons.
 */
package fr.rallenix.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class CardGamesTest {
    /**
     * join fills the first empty seat, so p[i] always ends up at seat i.
     */
    private final UUID[] p = {UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID()};
    private static final long SEED = 10;
    /**
     * Set by playNumber on every step, so after it returns it holds the playing seat's view from
     * just before its play.
     */
    private TableGame.View before;

    private TableGame table(String game, int players, long seed) {
        var t = new TableGame(new Random(seed));
        t.selectGame(game);
        for (int i = 0; i < players; i++) t.join(p[i], "P" + i);
        t.start();
        return t;
    }

    private String act(TableGame t, int seat, String action, int target) {
        return t.act(p[seat], action, target, t.revision());
    }

    private static int card(TableGame.View v, int id) {
        return v.pieces().stream().filter(q -> q.id() == id).findFirst().orElseThrow().card();
    }

    @Test
    void botsFinishEachGameAtEachLevel() {
        for (String id : List.of("memory", "discard", "effects", "draft"))
            for (var level : BotDifficulty.values()) {
                var t = new TableGame(new Random(7));
                t.selectGame(id);
                t.setBotDifficulty(level);
                // Three bots take the first three seats; botTurn plays one move per call.
                for (int i = 0; i < 3; i++) t.addBot();
                t.start();
                for (int i = 0; i < 3000 && t.phase() == TableGame.Phase.PLAYING; i++) t.botTurn();
                var v = t.view(null);
                assertEquals(TableGame.Phase.FINISHED, v.phase(), id + " " + level);
                assertEquals(List.of("rematch"), v.buttons());
                int w = v.winner();
                // In discard and effects the winner must have a count of 0. In the other games the
                // winner's count must be strictly above every other seat's, and a draw (w = -1)
                // skips this check.
                if (id.equals("discard") || id.equals("effects")) assertEquals(0, v.seats().get(w).count());
                else for (int s = 0; s < 4 && w >= 0; s++) assertTrue(s == w || v.seats().get(s).count() < v.seats().get(w).count(), id);
            }
    }

    @Test
    void memoryMissStaysUpUntilNextFlipAndPairLetsSeatGoOn() {
        var t = table("memory", 2, SEED);
        assertEquals("", act(t, 0, "flip", 0));
        // A card that is already face up cannot be flipped again.
        assertEquals("illegal_move", act(t, 0, "flip", 0));
        assertEquals("", act(t, 0, "flip", 1));
        var v = t.view(p[1]);
        int x = card(v, 0), y = card(v, 1);
        assertTrue(x >= 0 && y >= 0 && x != y);
        // The miss has passed the turn to seat 1, and both missed cards are still shown to the
        // other seat.
        assertEquals(1, v.turn());
        assertEquals("", act(t, 1, "flip", 2));
        v = t.view(p[0]);
        // Seat 1's next flip turns the missed pair face down again.
        assertEquals(-1, card(v, 0));
        assertEquals(-1, card(v, 1));
        // m is piece 0 when piece 2 shows x, otherwise piece 1; the test expects this flip to
        // complete a pair.
        int m = card(v, 2) == x ? 0 : 1;
        assertEquals("", act(t, 1, "flip", m));
        v = t.view(p[1]);
        // A pair keeps the turn with seat 1 and scores one. Both matched pieces leave the table,
        // and 14 flips remain offered.
        assertEquals(1, v.turn());
        assertEquals(1, v.seats().get(1).count());
        assertTrue(v.pieces().stream().noneMatch(q -> q.id() == 2 || q.id() == m));
        assertEquals(14, v.moves().size());
    }

    @Test
    void hardMemoryBotsFlipEveryPairTheTableHasShown() {
        var t = new TableGame(new Random(SEED));
        t.selectGame("memory");
        t.setBotDifficulty(BotDifficulty.HARD);
        t.addBot();
        t.addBot();
        var known = new HashMap<Integer, Integer>();
        // start() is allowed after a finish, so each pass through the loop plays a new match;
        // known is cleared because the cards are dealt anew.
        for (int match = 0; match < 10; match++)
            for (t.start(), known.clear(); t.phase() == TableGame.Phase.PLAYING; ) {
                var v = t.view(null);
                // Remembers every card the public view has shown face up, keyed by piece id.
                v.pieces().stream().filter(q -> q.card() >= 0).forEach(q -> known.put(q.id(), q.card()));
                // Forgets pieces that have left the table as matched pairs.
                known.keySet().retainAll(v.pieces().stream().map(TableGame.Piece::id).toList());
                var up = v.pieces().stream().filter(q -> q.card() >= 0).toList();
                // The match of a lone card up, otherwise any card of a pair shown before, must be flipped.
                var due = known.keySet().stream().filter(id -> up.size() == 1
                        ? id != up.getFirst().id() && known.get(id) == up.getFirst().card()
                        : known.values().stream().filter(known.get(id)::equals).count() == 2).toList();
                t.botTurn();
                var after = t.view(null).pieces();
                // A due piece counts as flipped if it is face up or gone after the bot's single
                // move.
                assertTrue(due.isEmpty() || due.stream().anyMatch(id -> after.stream().noneMatch(q -> q.id() == id && q.card() < 0)),
                        "missed a known pair " + due);
            }
    }

    @Test
    void discardRefusesCardNotMatchingTop() {
        var t = table("discard", 2, 1);
        var v = t.view(p[0]);
        // The first piece of kind "card" is taken as the top of the pile that a play must match.
        var top = Card.fromId(v.pieces().stream().filter(q -> q.kind().equals("card")).findFirst().orElseThrow().card());
        int i = 0;
        while (Card.fromId(v.hand().get(i)).matches(top)) i++;
        // A refused play leaves the hand and the turn as they were.
        assertEquals("illegal_move", act(t, 0, "play", i));
        assertEquals(v.hand(), t.view(p[0]).hand());
        assertEquals(0, t.turn());
        // Plays each turn's first offered move while the hand has more than two cards, otherwise
        // draws, and stops once the deck is empty.
        for (int seat = 0; v.deckCount() > 0; v = t.view(p[seat = t.turn()]))
            act(t, seat, v.hand().size() > 2 ? v.moves().getFirst().type() : "draw", v.moves().getFirst().target());
        // Drawing stays legal with an empty deck.
        assertEquals("", act(t, t.turn(), "draw", -1));
        // With two seats the turn has now passed, so turn ^ 1 is the seat that drew, and its hand
        // grew by one card.
        assertEquals(v.hand().size() + 1, t.view(p[t.turn() ^ 1]).hand().size());
    }

    /** Plays until the seat to act can play a card of that number, plays it and returns that seat. */
    private int playNumber(TableGame t, int number) {
        // Bounds the search at 300 moves, then fails with the number that never came up.
        for (int step = 0; step < 300; step++) {
            int seat = t.turn(), other = -1;
            before = t.view(p[seat]);
            for (var m : before.moves()) {
                // A move without a target (a draw) gets -1; otherwise the helper takes the last
                // digit of the card id as the card's number.
                int n = m.target() < 0 ? -1 : before.hand().get(m.target()) % 10;
                if (n == number) {
                    assertEquals("", act(t, seat, "play", m.target()));
                    return seat;
                }
                // Keeps a card numbered above 2 as a fallback play, but only while more than two
                // cards are in hand; otherwise the seat draws.
                if (n > 2 && before.hand().size() > 2) other = m.target();
            }
            assertEquals("", act(t, seat, other < 0 ? "draw" : "play", other));
        }
        throw new AssertionError("no card " + number);
    }

    @Test
    void effectsCardsSkipDrawTwoAndReverse() {
        var t = table("effects", 4, SEED);
        // A 0 skips the next seat, so the turn lands two seats on.
        int s = playNumber(t, 0);
        assertEquals((s + 2) % 4, t.turn());
        // A 2 also skips the next seat, and that seat's count grows by two compared with the view
        // before the play.
        s = playNumber(t, 2);
        assertEquals((s + 2) % 4, t.turn());
        int victim = (s + 1) % 4;
        assertEquals(before.seats().get(victim).count() + 2, t.view(null).seats().get(victim).count());
        s = playNumber(t, 1);
        // A 1 reverses the direction: the turn goes to the previous seat, s + 3 of 4, and a plain
        // draw continues backwards to s + 2.
        assertEquals((s + 3) % 4, t.turn());
        assertEquals("", act(t, t.turn(), "draw", -1));
        assertEquals((s + 2) % 4, t.turn());
        t = table("effects", 2, SEED);
        s = playNumber(t, 1);
        // With two seats, reversing leaves the turn with the seat that played.
        assertEquals(s, t.turn());
    }

    @Test
    void draftHandsPassToNextOccupiedSeatOnceAllPicked() {
        var t = table("draft", 3, SEED);
        var hands = List.of(t.view(p[0]).hand(), t.view(p[1]).hand(), t.view(p[2]).hand());
        // Turn -1: all seats pick at the same time.
        assertEquals(-1, t.turn());
        assertEquals("", act(t, 2, "play", 0));
        // Once a seat has picked, a further pick is refused, its hand stays as it was and it is
        // offered no moves until the others pick.
        assertEquals("not_your_turn", act(t, 2, "play", 1));
        assertEquals(hands.get(2), t.view(p[2]).hand());
        assertTrue(t.view(p[2]).moves().isEmpty());
        assertEquals("", act(t, 0, "play", 3));
        assertEquals("", act(t, 1, "play", 6));
        var v = t.view(p[0]);
        // After the third pick each remaining hand moves to the next seat: seat 0 gets seat 2's
        // cards, seat 1 gets seat 0's and seat 2 gets seat 1's.
        assertEquals(hands.get(2).subList(1, 7), v.hand());
        var rest = new ArrayList<>(hands.get(0));
        rest.remove(3);
        assertEquals(rest, t.view(p[1]).hand());
        assertEquals(hands.get(1).subList(0, 6), t.view(p[2]).hand());
        // A seat's count is the sum of its picked cards' numbers; after one pick it equals that
        // card's number.
        assertEquals(Card.fromId(hands.get(0).get(3)).number(), v.seats().get(0).count());
        assertEquals(3, v.pieces().size());
        // Three pieces, one picked card per seat, and six moves, one per card left in hand.
        assertEquals(6, v.moves().size());
    }
}
