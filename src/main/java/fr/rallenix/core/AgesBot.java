/*
 * Picks an Altag move for the bot's seat. It keeps the view's hand-card moves, orders them by
 * type, then scores each on the public position until the difficulty's time budget runs out. Easy
 * difficulty skips scoring and takes a seeded pick. With no move left, it falls back to skip when
 * that button is offered.
 */
package fr.rallenix.core;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.LongSupplier;

/** Altag bot: scores each playable hand move on the public position within a time budget. */
public final class AgesBot {
    private AgesBot() {}

    public static TableGame.Move choose(TableGame.View view) {
        return choose(view, System::nanoTime);
    }

    static TableGame.Move choose(TableGame.View view, LongSupplier clock) {
        if (!"wonders".equals(view.gameId()) || view.phase() != TableGame.Phase.PLAYING
                || view.yourSeat() < 0 || view.ages() == null) return null;
        // Only moves whose target indexes the hand survive, since the target is later used to read
        // the hand. The stable sort puts play and salvage first, then wonder, then discard, so a
        // time cut leaves discards unscored first.
        List<TableGame.Move> moves = view.moves().stream()
                .filter(move -> move.target() >= 0 && move.target() < view.hand().size())
                .filter(move -> Set.of("play", "wonder", "discard", "salvage").contains(move.type()))
                .sorted(Comparator.comparingInt(move -> switch (move.type()) {
                    case "play", "salvage" -> 0;
                    case "wonder" -> 1;
                    default /* discard */ -> 2;
                }))
                .toList();
        // Easy picks a varied move instead of scoring them.
        if (BotDifficulty.of(view) == BotDifficulty.EASY && !moves.isEmpty()) return BotDifficulty.varied(view, moves);

        TableGame.Move best = null;
        double bestScore = -Double.MAX_VALUE;
        long start = clock.getAsLong();
        for (var entry : moves) {
            AgesGame game = AgesGame.publicPosition(view);
            AgesCard card = AgesCard.byId(view.hand().get(entry.target()) - 1000);
            double score = game.botValue(view.yourSeat(), entry, card, view.deckCount());
            if (best == null || score > bestScore) { best = entry; bestScore = score; }
            // The budget is checked after scoring, so at least one move is scored whenever any
            // remain; the strict comparison above keeps the earlier move on ties.
            if (clock.getAsLong() - start >= BotDifficulty.of(view).nanos) break;
        }
        return best != null ? best : view.buttons().contains("skip") ? new TableGame.Move("skip", -1) : null;
    }
}
