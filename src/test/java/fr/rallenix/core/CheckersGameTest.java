/*
 * Tests checkers through TableGame with Ann at seat 0 and either Bob or a bot at seat 1. play()
 * sends each square as a "move" click from whichever seat holds the turn, so a move is written as
 * the piece's square followed by its destination squares. bot() lets seat 1 play by calling
 * botTurn until the turn returns to Ann. The bot tests rebuild the board from a public view with
 * CheckersGame.publicPosition and check the offered hops or the final position.
 */
package fr.rallenix.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Random;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class CheckersGameTest {
    final TableGame table = new TableGame(new Random(1));
    final UUID[] ids = {UUID.randomUUID(), UUID.randomUUID()};

    void start(boolean bot) {
        table.selectGame("checkers");
        table.join(ids[0], "Ann");
        if (bot) table.addBot(); else table.join(ids[1], "Bob");
        table.start();
    }

    void play(int... squares) {
        // The seat is read before each click, so a scripted list only works if the turn passes
        // exactly where the script expects.
        for (int square : squares) assertEquals("", act(table.turn(), "move", square));
    }

    String act(int seat, String action, int square) { return table.act(ids[seat], action, square, table.revision()); }

    void bot() {
        // One botTurn plays one click and a move can take several, hence the loop; the cap of 6
        // stops a bot that keeps the turn.
        for (int i = 0; i < 6 && table.turn() == 1; i++) table.botTurn();
    }

    TableGame.Move move(int square) { return new TableGame.Move("move", square); }

    TableGame.Piece token(TableGame.View view, int square) {
        return view.pieces().stream().filter(p -> p.kind().equals("token") && p.id() == square).findFirst().orElseThrow();
    }

    @Test
    void captureIsMandatoryAndChains() {
        start(false);
        play(44, 35, 21, 30, 53, 44, 30, 39, 35, 26);
        var view = table.view(ids[1]);
        assertEquals("help.capture_required", view.hintKey());
        // With a capture available, only the squares of pieces able to capture are offered.
        assertEquals(List.of(move(17), move(19), move(39)), view.moves());
        assertEquals("illegal_move", act(1, "move", 23));
        // "place" is no checkers action, so it is refused before any rule check.
        assertEquals("invalid_action", act(1, "place", 17));
        play(17, 35);
        view = table.view(ids[1]);
        assertEquals("help.continue_capture", view.hintKey());
        assertEquals(List.of(move(35), move(53)), view.moves());
        assertTrue(token(view, 35).y() > .16);
        // 39 can capture, but not mid-chain.
        assertEquals("illegal_move", act(1, "move", 39));
        play(53);
        assertEquals(0, table.turn());
        // Ann's count is her pieces left: 12 minus the two taken in the chain.
        assertEquals(10, table.view(ids[0]).seats().get(0).count());
    }

    @Test
    void crowningEndsTheMove() {
        start(false);
        // The king crowned on 58 could capture on; the turn passes.
        play(40, 33, 17, 26, 44, 35, 26, 44, 51, 37, 21, 30, 58, 51, 30, 44, 58);
        var view = table.view(ids[0]);
        assertEquals(0, view.turn());
        assertEquals(-2, token(view, 58).card());
    }

    @Test
    void sideWithoutMovesLoses() {
        start(false);
        play(46, 37, 19, 28, 37, 19, 12, 26, 42, 33, 5, 12, 33, 19, 5, 23, 30, 5, 23, 37, 3, 12, 44, 35, 17, 26, 35, 17,
                3, 7, 14, 40, 33, 21, 30, 37, 23, 5, 19, 1, 10, 3, 17, 8, 26, 40, 19, 10);
        var view = table.view(ids[1]);
        // Seat 1 is left without moves, so seat 0 wins.
        assertEquals(0, view.winner());
        assertEquals(List.of("rematch"), view.buttons());
    }

    @Test
    void botTakesACapture() {
        start(true);
        play(44, 35);
        bot();
        // Offers the bot a capture.
        var game = CheckersGame.publicPosition(table.view(ids[0]));
        // Picks an Ann move after which the bot's first legal hop spans more than 9 squares, i.e.
        // a capture rather than a single diagonal step such as 44 to 35.
        play(game.legalHops(1, -1).stream().filter(m -> {
            var reply = game.afterHop(m, 1).legalHops(-1, -1).getFirst();
            return Math.abs(reply[1] - reply[0]) > 9;
        }).findFirst().orElseThrow());
        bot();
        assertTrue(table.view(ids[0]).seats().get(0).count() < 12);
    }

    @Test
    void botsFinishAGame() {
        for (var level : BotDifficulty.values()) {
            var bots = new TableGame(new Random(1));
            bots.selectGame("checkers");
            bots.setBotDifficulty(level);
            bots.addBot();
            bots.addBot();
            bots.start();
            for (int i = 0; i < 3000 && bots.phase() == TableGame.Phase.PLAYING; i++) bots.botTurn();
            var view = bots.view(null);
            assertEquals(TableGame.Phase.FINISHED, view.phase());
            assertTrue(CheckersGame.publicPosition(view).legalHops(view.winner() == 0 ? -1 : 1, -1).isEmpty());
        }
    }
}
