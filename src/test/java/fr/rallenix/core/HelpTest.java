/*
 * Checks the help layer that turns a table view into message keys: rule lists per game, the prompt
 * for the viewer's situation, why a click is refused, which pieces are legal, and the move a
 * confirm gesture plays. Each table is dealt from a seeded random, so the same seats, hands and
 * first moves come back on every run. Ann joins before Bob, and her view gets the turn prompt
 * while Bob's gets the wait key, so she moves first.
 */
package fr.rallenix.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Random;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class HelpTest {
    final UUID ann = UUID.randomUUID(), bob = UUID.randomUUID();

    /**
     * Starts a two-player table with seed 5, so the deal and therefore the legal moves asserted
     * below are fixed.
     */
    TableGame started(String game) {
        var table = new TableGame(new Random(5));
        table.selectGame(game);
        table.join(ann, "Ann");
        table.join(bob, "Bob");
        table.start();
        return table;
    }

    @Test
    void promptsFollowThePhaseAndTheTurn() {
        // An unknown game gives no rule keys; with the flag set, war gives only its details key,
        // and without it the fifth key is the end rule.
        assertEquals(List.of(), GameHelp.rules("poker", false));
        assertEquals(List.of("rules.war.details"), GameHelp.rules("war", true));
        assertEquals("rules.war.end", GameHelp.rules("war", false).get(4));
        var table = new TableGame(new Random(5));
        assertEquals("help.lobby", GameHelp.prompt(table.view(ann)));
        table = started("war");
        // The first piece in Ann's war view is the deck she draws from; it is legal for her but
        // not for Bob, who is off turn.
        var deck = table.view(ann).pieces().getFirst();
        assertEquals("help.turn.war", GameHelp.prompt(table.view(ann)));
        assertTrue(GameHelp.legal(table.view(ann), deck));
        assertFalse(GameHelp.legal(table.view(bob), deck));
        assertEquals("help.wait", GameHelp.unavailable(table.view(bob)));
        assertEquals("help.spectator", GameHelp.prompt(table.view(null)));
        // For the player on turn, unavailable names the general reason a click fails, while in
        // connect four at this seed it gives the full-column error.
        assertEquals("help.legal_destination", GameHelp.unavailable(table.view(ann)));
        assertEquals("error.column_full", GameHelp.unavailable(started("connect4").view(ann)));
        // Draws alternate by table.turn() and stop as soon as the phase leaves PLAYING, so the
        // loop cannot act on a finished table.
        for (int i = 0; i < 26 && table.phase() == TableGame.Phase.PLAYING; i++) {
            var player = table.turn() == 0 ? ann : bob;
            table.act(player, "draw", -1, table.revision());
        }
        assertEquals("help.finished", GameHelp.prompt(table.view(ann)));
    }

    @Test
    void confirmPlaysAFittingDominoOrNothing() {
        var table = started("dominoes");
        var view = table.view(ann);
        var move = HandActions.confirm(view, view.moves().getFirst().target());
        assertEquals(new TableGame.Move("domino_left", view.moves().getFirst().target()), move);
        // Confirm gives null both for a seated player off turn and for a spectator view.
        assertNull(HandActions.confirm(table.view(bob), 0));
        assertNull(HandActions.confirm(table.view(null), 0));
        assertEquals("help.domino_mismatch", GameHelp.unavailable(view));
    }

    @Test
    void aDueCaptureOverridesTheTurnPrompt() {
        var table = started("checkers");
        // Each inner array is a from-square then a to-square click, Ann first, then Bob; after
        // these two moves Ann's prompt and refusal reason both become the due capture.
        for (int[] click : new int[][]{{42, 33}, {19, 26}}) {
            var player = table.turn() == 0 ? ann : bob;
            for (int square : click) assertEquals("", table.act(player, "move", square, table.revision()));
        }
        assertEquals("help.capture_required", GameHelp.prompt(table.view(ann)));
        assertEquals("help.capture_required", GameHelp.unavailable(table.view(ann)));
        var discard = started("discard").view(ann);
        int card = discard.moves().getFirst().target();
        assertEquals(new TableGame.Move("play", card), HandActions.confirm(discard, card));
        assertEquals("help.match_card", GameHelp.unavailable(discard));
    }

    @Test
    void cardTextsNameClassicAndDominoCards() {
        // Every symbol used in a building's cost, production or gain must have a glyph in
        // CardSymbols, or a card face could not draw it.
        for (var building : AgesCards.buildings())
            for (var amounts : List.of(building.face().cost(), building.face().production(), building.face().gain()))
                for (var amount : amounts) assertTrue(CardSymbols.symbols().contains(amount.symbol()), amount.symbol());
        // The identity translator makes describe return the raw keys, and an id it does not
        // recognise, 999 here, gives an empty list.
        assertEquals(List.of("classic.rank.ace · classic.suit.0"), CardInfo.describe(ClassicCard.id(0, 12), key -> key));
        assertEquals(List.of("classic.rank.3 · classic.suit.1"), CardInfo.describe(3014, key -> key));
        assertEquals("game.dominoes · 2 | 3", CardInfo.describe(2017, key -> key).getFirst());
        assertEquals(List.of(), CardInfo.describe(999, key -> key));
    }
}
