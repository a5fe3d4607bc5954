/*
 * Runs a pairs memory game on a 4 by 4 grid. start places eight distinct card ids twice each, in
 * shuffled order. apply flips one position at a time: a match removes both cards and the same seat
 * flips again, while a miss passes the turn but leaves both cards shown until the next flip. When
 * every card is gone the game ends, and best picks the seat with the most pairs, giving a tie if
 * the top is shared.
 */
package fr.rallenix.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/** Eight pairs of Card faces on a 4 × 4 grid; piece id = grid position. */
final class MemoryGame implements Game {
    private static final int COLUMNS = 4, ROWS = 4;
    /** Face per position; -1 once its pair has left the table. */
    private final int[] faces = new int[COLUMNS * ROWS];
    /**
     * Pairs scored per seat index.
     */
    private final int[] pairs = new int[4];
    /** Positions face up: one after a first flip, two after a miss until the next flip. */
    private final List<Integer> up = new ArrayList<>();

    /**
     * Clearing here gives every position the removed value until start deals.
     */
    MemoryGame() { clear(); }

    @Override public String id() { return "memory"; }
    @Override public int seats() { return 4; }
    @Override public String countKey() { return "pairs"; }
    @Override public String hintKey() { return "lobby.hint.memory"; }
    @Override public String controlsKey() { return "controls.memory"; }
    @Override public String startKey() { return "start.memory"; }
    @Override public void clear() { Arrays.fill(faces, -1); Arrays.fill(pairs, 0); up.clear(); }

    @Override
    public void start(TableSession session, Random random) {
        clear();
        var cards = new ArrayList<Integer>();
        for (int id = 0; id < 40; id++) cards.add(id);
        Collections.shuffle(cards, random);
        var deal = new ArrayList<Integer>();
        // Each of the first eight shuffled ids is added twice, filling all sixteen positions.
        for (int i = 0; i < faces.length / 2; i++) { deal.add(cards.get(i)); deal.add(cards.get(i)); }
        Collections.shuffle(deal, random);
        for (int i = 0; i < faces.length; i++) faces[i] = deal.get(i);
    }

    /** Face-down pieces, and after a miss the two shown ones, which the flip turns down first. */
    private boolean flippable(int index) {
        // After a miss, either shown card can be flipped again. For example with up = [3, 9],
        // flipping 3 clears up and leaves [3].
        return index >= 0 && index < faces.length && faces[index] >= 0 && (up.size() == 2 || !up.contains(index));
    }

    /** The seat with the highest score, or -1 when the top is shared. */
    static int best(int[] scores) {
        int winner = 0;
        // Ties keep the lower seat, then the second loop turns any shared top into -1. For example
        // {2, 3, 3, 0} gives -1, and {0, 4, 1, 1} gives 1.
        for (int seat = 1; seat < scores.length; seat++) if (scores[seat] > scores[winner]) winner = seat;
        for (int seat = 0; seat < scores.length; seat++) if (seat != winner && scores[seat] == scores[winner]) return -1;
        return winner;
    }

    @Override
    public String apply(TableSession session, UUID actor, String action, int target, long revision) {
        String error = session.validateTurn(actor, revision);
        if (!error.isEmpty()) return error;
        if (!action.equals("flip")) return "invalid_action";
        if (!flippable(target)) return "illegal_move";
        int seat = session.turn();
        // A miss left its two cards shown, and they are turned down only now.
        if (up.size() == 2) up.clear();
        up.add(target);
        if (up.size() == 1) session.changed("flipped", seat);
        else if (faces[up.get(0)] == faces[up.get(1)]) {
            // A pair leaves the table and the same seat flips again.
            for (int index : up) faces[index] = -1;
            up.clear();
            pairs[seat]++;
            if (Arrays.stream(faces).allMatch(face -> face < 0)) {
                int winner = best(pairs);
                session.finish(winner, winner < 0 ? "tied" : "played", seat);
            } else session.changed("pair", seat);
        } else {
            // The two missed cards stay up so everyone can see them until the next flip.
            session.passTurn();
            session.changed("missed", seat);
        }
        return "";
    }

    @Override
    public void populate(TableSession session, ViewBuild view, UUID recipient) {
        view.counts = pairs.clone();
        view.pieces = new ArrayList<>();
        view.moves = new ArrayList<>();
        boolean mine = session.phase() == TableGame.Phase.PLAYING && session.seatOf(recipient) == session.turn();
        // Cells .15 wide and .225 deep with a .04 gap give steps of .19 and .265, so the first
        // column sits at x = .215.
        double[] grid = Layouts.grid(COLUMNS, ROWS, .15, .15 * 1.5, .04);
        for (int i = 0; i < faces.length; i++) {
            if (faces[i] < 0) continue;
            boolean flip = flippable(i);
            // Face-down cards are sent with face -1, so a face is revealed only while its card is
            // up.
            view.pieces.add(new TableGame.Piece(i, up.contains(i) ? faces[i] : -1, grid[0] + i % COLUMNS * grid[2], .16,
                    grid[1] + i / COLUMNS * grid[3], 0, .3f, "memory", flip ? "flip" : ""));
            if (mine && flip) view.moves.add(new TableGame.Move("flip", i));
        }
        if (session.phase() == TableGame.Phase.FINISHED) view.buttons = List.of("rematch");
    }
}
