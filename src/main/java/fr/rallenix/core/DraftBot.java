package fr.rallenix.core;

import java.util.Comparator;

/** Picks a Draft move: a varied one on easy, otherwise the playable hand card with the highest number. */
public final class DraftBot {
    private DraftBot() {}

    public static TableGame.Move choose(TableGame.View view) {
        if (!"draft".equals(view.gameId())
                || view.phase() != TableGame.Phase.PLAYING || view.yourSeat() < 0) return null;
        // Easy mode passes every play move on, without the hand bounds check.
        if (BotDifficulty.of(view) == BotDifficulty.EASY)
            return BotDifficulty.varied(view, view.moves().stream()
                    .filter(m -> m.type().equals("play")).toList());
        // Hard mode keeps only play moves whose target indexes the hand, then takes the highest
        // card number. Returns null when no such move exists.
        return view.moves().stream()
                .filter(m -> m.type().equals("play")
                        && m.target() >= 0 && m.target() < view.hand().size())
                .max(Comparator.comparingInt(m -> Card.fromId(view.hand().get(m.target())).number()))
                .orElse(null);
    }
}
