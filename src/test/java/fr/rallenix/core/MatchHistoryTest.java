/*
 * Checks that MatchHistory tallies results per player, pages a player's matches, lists rivals,
 * ignores a match added twice, and builds a finished match from a table view. In the last test
 * only occupied seats become players, and bots keep their flag and their seat id.
 */
package fr.rallenix.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Random;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class MatchHistoryTest {
    final UUID ann = UUID.randomUUID(), bob = UUID.randomUUID(), bot = UUID.randomUUID();
    final MatchHistory.Player a = new MatchHistory.Player(ann, "Ann", false), b = new MatchHistory.Player(bob, "Bob", false),
            c = new MatchHistory.Player(bot, "Bot", true);

    /**
     * Builds a war match with a fresh id and time 0; a null winner is a draw.
     */
    MatchHistory.Match match(UUID winner, MatchHistory.Player... players) {
        return new MatchHistory.Match(UUID.randomUUID(), 0, "war", List.of(players), winner);
    }

    @Test
    void pagesCountResultsAndRivals() {
        var history = new MatchHistory();
        assertEquals(1, history.page(ann, -1, 3).pages());
        var first = match(ann, a, b);
        var last = match(bob, b, a);
        for (var match : List.of(first, match(null, a, b), match(bot, a, c), last, match(ann, a, c))) history.add(match);
        // The repeated match is refused, so Bob's totals below count three matches, not four.
        assertFalse(history.add(last));
        // Bob: a loss, a draw and a win against Ann; page 9 clamps to the last page.
        assertEquals(new MatchHistory.Page(1, 2, "Bob", 3, 1, 1, 1, 1, 2, 1, List.of(first), List.of()),
                history.page(bob, -1, 9));
        assertEquals(List.of(new MatchHistory.Rival("Ann", 3, 1, 1, 1)), history.page(bob, 1, 0).rivals());
        // Ann has five matches: wins over Bob and the bot, losses to the bot and Bob, and one
        // draw, which fill three pages, as pages of two entries would.
        var ann = history.page(null, 2, 0);
        assertEquals("Ann", ann.name());
        assertEquals(List.of(5, 2, 2, 1, 3), List.of(ann.played(), ann.wins(), ann.losses(), ann.draws(), ann.pages()));
        // Matches are listed newest first: page 0 holds the win over the bot, then the last match
        // with Bob.
        assertEquals(last, history.page(null, 0, 0).matches().get(1));
    }

    @Test
    void finishedMatchesSkipEmptySeats() {
        var table = new TableGame(new Random(3));
        table.selectGame("memory");
        // A table still in its lobby has no finished match, so null comes back.
        assertNull(MatchHistory.finished(UUID.randomUUID(), table.view(null), 0));
        table.addBot();
        table.addBot();
        table.start();
        TableGameTest.play(table);
        var match = MatchHistory.finished(table.matchId(), table.view(null), 9);
        assertEquals(2, match.players().size());
        assertTrue(match.players().get(1).bot());
        assertEquals(table.view(null).seats().get(1).id(), match.players().get(1).id());
    }
}
