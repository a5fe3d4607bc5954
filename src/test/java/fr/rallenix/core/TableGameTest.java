/*
 * Drives TableGame through its lobby, turn checks, whole matches and rematches, and checks the
 * bots and the bot batch. Every refusal is returned as a short error string, and an empty string
 * means success, so most calls are asserted against "". Tables are seeded with 7 so deals are
 * repeatable, and the static play helper is shared with MatchHistoryTest to run bot-only tables to
 * their end.
 */
package fr.rallenix.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class TableGameTest {
    final UUID ann = UUID.randomUUID(), bob = UUID.randomUUID(), cid = UUID.randomUUID();

    /**
     * Fails at once if the game cannot be chosen or a player cannot sit, and uses each player's id
     * as their name.
     */
    TableGame table(String game, UUID... players) {
        var table = new TableGame(new Random(7));
        assertEquals("", table.selectGame(game));
        for (var player : players) assertEquals("", table.join(player, player.toString()));
        return table;
    }

    /**
     * Runs up to 2000 bot turns and then requires the match to be finished, so a game that never
     * ends fails the test.
     */
    static void play(TableGame table) {
        for (int i = 0; i < 2000 && table.phase() == TableGame.Phase.PLAYING; i++) table.botTurn();
        assertEquals(TableGame.Phase.FINISHED, table.phase());
    }

    @Test
    void lobbySeatsAndStart() {
        var table = table("memory", ann);
        assertEquals("already_seated", table.join(ann, "again"));
        assertEquals("not_enough_players", table.start());
        // Alone at the table, Ann may only leave or add a bot, and start is refused.
        assertEquals(List.of("leave", "add_bot"), table.view(ann).buttons());
        assertEquals("", table.addBot());
        assertEquals("", table.setAppearance(ann, new TableAppearance(2, 1, 2)));
        table.setBotDifficulty(BotDifficulty.HARD);
        // Bob is not seated, so his view offers join plus the bot and start buttons, and reads
        // back the appearance and bot level set by others.
        var view = table.view(bob);
        assertEquals(List.of("join", "add_bot", "remove_bot", "start"), view.buttons());
        assertEquals(new TableAppearance(2, 1, 2), TableAppearance.of(view));
        assertEquals(BotDifficulty.HARD, BotDifficulty.of(view));
        assertEquals(4, view.seats().size());
        assertEquals("unknown_game", table.selectGame("poker"));
        // A two-seat game keeps the first two occupants; the third cannot join.
        assertEquals("", table.join(bob, "Bob"));
        assertEquals("", table.leave(ann));
        assertEquals("", table.selectGame("war"));
        assertEquals("table_full", table.join(ann, "Ann"));
        // After the switch to war, Bob sits in seat 1.
        assertEquals(1, table.view(bob).yourSeat());
        // Removing the only bot frees the seat Ann then takes; a second removal finds no bot.
        assertEquals("", table.removeBot());
        assertEquals("no_bot", table.removeBot());
        assertEquals("", table.join(ann, "Ann"));
        assertEquals("", table.start());
        // Once play begins the lobby actions are refused, and a rematch is refused until the match
        // is finished.
        assertEquals("not_in_lobby", table.leave(ann));
        assertEquals("in_progress", table.selectGame("chess"));
        assertEquals("not_finished", table.act(bob, "rematch", -1, 0));
    }

    @Test
    void turnAndRevisionAreChecked() {
        var table = table("war", ann, bob);
        assertEquals("not_playing", table.act(ann, "draw", -1, table.revision()));
        table.start();
        long revision = table.revision();
        assertEquals("not_your_turn", table.act(bob, "draw", -1, revision));
        assertEquals("not_seated", table.act(cid, "draw", -1, revision));
        assertEquals("stale_revision", table.act(ann, "draw", -1, revision - 1));
        assertEquals("invalid_action", table.act(ann, "drop", 3, revision));
        assertTrue(table.view(bob).moves().isEmpty());
    }

    @Test
    void warIsPlayedToItsEndAndRematched() {
        var table = table("war", ann, bob);
        table.start();
        var first = table.matchId();
        // Twenty-six alternating draws finish war; the winner is the seat with more cards, or -1
        // when the counts tie.
        for (int draw = 0; draw < 26; draw++) {
            var player = draw % 2 == 0 ? ann : bob;
            assertEquals("", table.act(player, "draw", -1, table.view(player).revision()));
        }
        var view = table.view(ann);
        assertEquals(TableGame.Phase.FINISHED, view.phase());
        int a = view.seats().get(0).count(), b = view.seats().get(1).count();
        assertEquals(a == b ? -1 : a > b ? 0 : 1, view.winner());
        assertEquals(List.of("rematch"), view.buttons());
        // Either player may call the rematch, which starts play again under a new match id.
        assertEquals("", table.act(bob, "rematch", -1, view.revision()));
        assertEquals(TableGame.Phase.PLAYING, table.phase());
        assertNotEquals(first, table.matchId());
    }

    @Test
    void connectFourEndsOnFourInAColumn() {
        var table = table("connect4", ann, bob);
        table.start();
        // Ann drops in column 0 and Bob in column 1, so Ann's fourth disc, on the seventh drop,
        // makes four in a column and she wins.
        for (int i = 0; i < 7; i++) {
            var player = i % 2 == 0 ? ann : bob;
            assertEquals("", table.act(player, "drop", i % 2, table.view(player).revision()));
        }
        assertEquals(0, table.view(ann).winner());
        assertEquals(TableGame.Phase.FINISHED, table.phase());
    }

    @Test
    void botsFinishTheirGamesAtEveryLevel() {
        // Each game is played bot against bot at every level, which also catches any level that
        // stalls.
        for (var game : List.of("war", "connect4", "reversi", "dominoes"))
            for (var level : BotDifficulty.values()) {
                var table = table(game);
                table.addBot();
                table.addBot();
                table.setBotDifficulty(level);
                table.start();
                play(table);
                var view = table.view(null);
                int a = view.seats().get(0).count(), b = view.seats().get(1).count();
                // The winner of war or reversi holds more tricks or discs.
                if (view.winner() >= 0 && (game.equals("war") || game.equals("reversi")))
                    assertTrue(view.winner() == 0 ? a > b : b > a, game);
            }
    }

    @Test
    void botsChooseLegalMovesFromTheirSeat() {
        for (var game : List.of("connect4", "reversi", "dominoes")) {
            var table = table(game, ann, bob);
            table.start();
            var view = table.view(ann);
            // Each bot must pick a move Ann's view allows; DominoBot returns null for Bob because
            // he is off turn.
            var move = switch (game) {
                case "connect4" -> new ConnectFourBot(BotDifficulty.EASY).choose(view);
                case "reversi" -> ReversiBot.choose(view);
                default -> DominoBot.choose(view);
            };
            assertTrue(view.allows(move.type(), move.target()), game);
            assertNull(DominoBot.choose(table.view(bob)));
        }
    }

    @Test
    void botBatchRotatesWithinItsBudget() {
        // The clock is a mutable cell, so the test controls time by hand.
        long[] now = {0};
        var batch = new BotBatch(() -> now[0]);
        var tables = new ArrayList<Integer>();
        for (int i = 0; i < 10; i++) tables.add(i);
        var acted = new ArrayList<Integer>();
        batch.tick(tables, acted::add);
        // The first tick stops after eight of the ten tables.
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7), acted);
        acted.clear();
        // A slow table ends the tick after itself.
        batch.tick(tables, table -> { acted.add(table); now[0] += 5_000_000L; });
        assertEquals(List.of(8), acted);
        // The next tick resumes at table 9, which is past the end of this three-table list, so it
        // starts again from 0, and with the clock no longer moving all three act.
        batch.tick(tables.subList(0, 3), acted::add);
        assertEquals(List.of(8, 0, 1, 2), acted);
    }
}
