package fr.rallenix.core;

/**
 * Turns a selected hand card into the first allowed hand action, falling back to passing.
 */
public final class HandActions {
    private HandActions() {}

    public static TableGame.Move confirm(TableGame.View view, int selected) {
        if (view.phase() != TableGame.Phase.PLAYING || view.yourSeat() < 0) return null;
        // Array order is priority: salvage wins over play, and play wins over either domino end.
        for (String action : new String[]{"salvage", "play", "domino_left", "domino_right"})
            if (view.allows(action, selected))
                return new TableGame.Move(action, selected);
        // Returns null when neither a hand action nor passing is allowed.
        return view.allows("pass", -1) ? new TableGame.Move("pass", -1) : null;
    }
}
