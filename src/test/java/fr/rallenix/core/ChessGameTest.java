package fr.rallenix.core;

import static fr.rallenix.core.TableGame.Phase.FINISHED;
import static fr.rallenix.core.TableGame.Phase.PLAYING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Random;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class ChessGameTest {
    private final TableGame table = new TableGame(new Random(1));
    private final UUID[] seat = {UUID.randomUUID(), UUID.randomUUID()};

    /** Seats the first `players` seats with players and the rest with bots, then starts. */
    private void start(int players) {
        table.selectGame("chess");
        for (int i = 0; i < 2; i++) assertEquals("", i < players ? table.join(seat[i], "P" + i) : table.addBot());
        table.start();
        // A bot's id shows in the view, so the test may also click for it.
        for (int i = 0; i < 2; i++) seat[i] = table.view(null).seats().get(i).id();
    }

    private static int sq(String move, int at) {
        return (8 - (move.charAt(at + 1) - '0')) * 8 + move.charAt(at) - 'a';
    }

    private String click(String action, int target) {
        return table.act(seat[table.turn()], action, target, table.revision());
    }

    /** Plays moves like "e2e4" with two clicks each; returns the first refused move and its error. */
    private String play(String moves) {
        for (var move : moves.split(" ")) {
            String error = click("move", sq(move, 0));
            if (error.isEmpty()) error = click("move", sq(move, 2));
            if (!error.isEmpty()) return move + " " + error;
        }
        return "";
    }

    private int at(String square) {
        return table.view(seat[0]).chess().board().get(sq(square, 0));
    }

    private void ends(String moves, int winner) {
        assertEquals("", play(moves));
        var view = table.view(seat[0]);
        assertEquals(FINISHED, view.phase());
        assertEquals(winner, view.winner());
        assertEquals(List.of("rematch"), view.buttons());
        assertEquals("", table.act(seat[0], "rematch", -1, table.revision()));
    }

    @Test
    void twoClickMoveAndWrongClicks() {
        start(2);
        var view = table.view(seat[0]);
        assertTrue(view.allows("move", 52) && !view.allows("move", 60) && !view.allows("move", 36));
        assertEquals("illegal_move", click("move", 36));
        assertEquals("not_your_turn", table.act(seat[1], "move", 12, table.revision()));
        assertEquals("", click("move", 51));
        // another own piece reselects
        assertEquals("", click("move", 52));
        view = table.view(seat[0]);
        assertEquals(List.of(52), view.pieces().stream()
                .filter(p -> p.kind().equals("chess") && p.y() > .16).map(TableGame.Piece::id).toList());
        assertTrue(view.allows("move", 44) && view.allows("move", 36) && !view.allows("move", 28));
        assertEquals("illegal_move", click("move", 28));
        assertEquals("", click("move", 36));
        assertEquals(1, table.turn());
        assertEquals(44, table.view(seat[1]).chess().enPassant());
    }

    @Test
    void rulesRefuseAndAllowTheRightMoves() {
        start(2);
        // en passant on d6, then the pawn takes on b8 and waits for its owner's choice
        assertEquals("", play("e2e4 a7a6 e4e5 d7d5 e5d6 a6a5 d6c7 a5a4 c7b8"));
        assertEquals(0, at("d5"));
        var view = table.view(seat[0]);
        assertEquals(0, view.turn());
        assertEquals("help.promote", view.hintKey());
        assertTrue(view.allows("promote_knight", -1));
        assertEquals("invalid_action", click("move", 48));
        assertEquals("", click("promote_knight", -1));
        assertEquals(2, at("b8"));
        // the queen pins d2 to the king
        assertEquals("", play("d8a5"));
        assertEquals("illegal_move", click("move", sq("d2", 0)));
        // the bishop on a6 watches f1, so the king may not castle through it until the queen blocks
        assertEquals("", play("g1f3 b7b6 g2g3 c8a6 f1g2 h7h6"));
        assertEquals("e1g1 illegal_move", play("e1g1"));
        assertEquals("", play("d1e2 h6h5 e1g1"));
        assertEquals(6, at("g1"));
        assertEquals(4, at("f1"));
    }

    @Test
    void mateStalemateAndRepetitionEndTheGame() {
        start(2);
        ends("e2e4 e7e5 f1c4 b8c6 d1h5 g8f6 h5f7", 0);
        ends("e2e3 a7a5 d1h5 a8a6 h5a5 h7h5 h2h4 a6h6 a5c7 f7f6 c7d7 e8f7 d7b7 d8d3 b7b8 d3h7 b8c8 f7g6 c8e6", -1);
        ends("g1f3 g8f6 f3g1 f6g8 g1f3 g8f6 f3g1 f6g8", -1);
        // The position after a double step, with no pawn to take en passant, comes back a third time.
        ends("e2e4 g8f6 g1f3 f6g8 f3g1 g8f6 g1f3 f6g8 f3g1", -1);
    }

    @Test
    void botTakesMateInOne() {
        start(1);
        assertEquals("", play("f2f3 e7e5 g2g4"));
        // A frozen clock leaves only the node budget, so a loaded machine cannot cut the search short.
        var bot = new ChessBot(BotDifficulty.STANDARD, () -> 0L);
        for (int click = 0; click < 2; click++) {
            var view = table.view(seat[1]);
            var move = bot.choose(view);
            assertEquals("", table.act(seat[1], move.type(), move.target(), view.revision()));
        }
        assertEquals(1, table.view(seat[0]).winner());
        assertEquals(-5, at("h4"));
    }

    @Test
    void twoBotsFinishAtEachLevel() {
        start(0);
        for (var level : BotDifficulty.values()) {
            table.setBotDifficulty(level);
            for (int turns = 0; turns < 5_000 && table.phase() == PLAYING; turns++) table.botTurn();
            assertEquals(FINISHED, table.phase());
            table.act(seat[0], "rematch", -1, table.revision());
        }
    }
}
