/*
 * Chooses a checkers move for the bot's seat by scoring each legal hop with minimax over the
 * public position, within the difficulty's depth, node and time limits. A move is submitted in two
 * steps: first the piece, then, once it is raised, the destination. A per-instance count of
 * submitted hops lowers the score of repeats across calls.
 */
package fr.rallenix.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

/** Depth-limited minimax for the mandatory multi-capture rules. */
public final class CheckersBot {
    /** Standard node budget; {@link BotDifficulty} decides the table's actual depth/nodes. */
    public static final int MAX_NODES = 384;

    private final BotDifficulty difficulty;
    private final LongSupplier clock;
    private int nodes;
    private long started;

    public CheckersBot() { this(BotDifficulty.STANDARD); }
    public CheckersBot(BotDifficulty difficulty) { this(difficulty, System::nanoTime); }
    CheckersBot(BotDifficulty difficulty, LongSupplier clock) {
        this.difficulty = difficulty;
        this.clock = clock;
    }

    public TableGame.Move choose(TableGame.View view) {
        nodes = 0;
        started = clock.getAsLong();
        if (!"checkers".equals(view.gameId()) || view.phase() != TableGame.Phase.PLAYING
                || view.yourSeat() < 0 || view.turn() != view.yourSeat()) return null;
        var game = CheckersGame.publicPosition(view);
        int side = view.yourSeat() == 0 ? 1 : -1;
        // A token above the surface height .16 is the piece already selected; -1 when none.
        var raised = view.pieces().stream().filter(piece -> piece.kind().equals("token") && piece.y() > .16)
                .mapToInt(piece -> piece.id()).findFirst().orElse(-1);

        // A publicly declared constraint identifies the one forced piece of a chain.
        int mandatorySource = "help.continue_capture".equals(view.hintKey()) ? raised : -1;
        var legal = game.legalHops(side, mandatorySource);
        // When the raised piece has legal hops, only those are kept, so the second step picks that
        // piece's destination.
        if (raised >= 0 && legal.stream().anyMatch(move -> move[0] == raised))
            legal = legal.stream().filter(move -> move[0] == raised).toList();
        if (legal.isEmpty()) return null;
        // Defaults to the first legal hop, so a move is still returned if the budget runs out
        // before any scoring.
        int[] choice = legal.getFirst();
        int bestScore = Integer.MIN_VALUE;
        for (int[] move : legal) {
            if (exhausted()) break;
            var next = game.afterHop(move, side);
            int continuation = next.continuation(move, side);
            // A hop that allows a further capture keeps the same side to move, with the capture
            // limited to that piece.
            int score = continuation >= 0
                    ? search(next, side, side, continuation, difficulty.depth)
                    : search(next, -side, side, -1, difficulty.depth);
            // Keys are source:destination, e.g. 12:21; two earlier submissions of that hop cost 16
            // points.
            String key = move[0] + ":" + move[1];
            score -= visits.getOrDefault(key, 0) * 8; // penalizes moves already played
            if (score > bestScore) { bestScore = score; choice = move; }
            if (exhausted()) break;
        }
        // Selects the piece first; once it is raised, submits the destination.
        int source = raised == choice[0] ? choice[1] : choice[0];
        var submitted = new TableGame.Move("move", source);
        if (!view.allows(submitted.type(), submitted.target())) return null;
        // Counted only on the destination step, so a hop is recorded once per completed
        // submission.
        if (source == choice[1]) visits.merge(choice[0] + ":" + choice[1], 1, Integer::sum);
        return submitted;
    }

    private boolean exhausted() {
        return nodes >= difficulty.nodes || clock.getAsLong() - started >= difficulty.nanos;
    }

    private int search(CheckersGame game, int turn, int root, int forced, int depth) {
        // Leaves and out-of-budget positions are scored from the root's view without counting as
        // nodes. Every step of a chain, continued captures included, uses one level of depth.
        if (depth == 0 || exhausted()) return game.evaluate(root);
        nodes++;
        var legal = game.legalHops(turn, forced);
        // A side with no legal hop loses: -10000 if it is the root, 10000 otherwise.
        if (legal.isEmpty()) return turn == root ? -10_000 : 10_000;
        int best = turn == root ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        for (int[] move : legal) {
            var next = game.afterHop(move, turn);
            int continuation = next.continuation(move, turn);
            int score = search(next, continuation >= 0 ? turn : -turn, root, continuation, depth - 1);
            best = turn == root ? Math.max(best, score) : Math.min(best, score);
            if (exhausted()) break;
        }
        return best;
    }

    int searchedNodes() { return nodes; }

    // How often each move has been submitted by this bot.
    private final Map<String, Integer> visits = new HashMap<>();
}
