package fr.rallenix.core;

import java.util.List;

/** Help prompts and rulebook translation keys. */
public final class GameHelp {
    private GameHelp() {}

    /** Translation keys for the detailed rules or the compact reminder. */
    public static List<String> rules(String game, boolean details) {
        // An unknown game yields no keys at all.
        if (!Games.ids().contains(game)) return List.of();
        String prefix = "rules." + game + ".";
        return details ? List.of(prefix + "details")
                : List.of(prefix + "goal", prefix + "step1", prefix + "step2", prefix + "step3", prefix + "end");
    }

    public static String prompt(TableGame.View view) {
        if (view.phase() == TableGame.Phase.LOBBY) return "help.lobby";
        if (view.phase() == TableGame.Phase.FINISHED) return "help.finished";
        if (view.yourSeat() < 0) return "help.spectator";
        // && binds before ||. A negative turn never forces waiting on its own, but a missing turn
        // action always does.
        if (view.turn() >= 0 && view.turn() != view.yourSeat() || !view.hasTurnAction()) return "help.wait";
        // Only hint keys in the help. namespace override the generic per-game turn prompt.
        if (view.hintKey().startsWith("help.")) return view.hintKey();
        if (view.allows("salvage")) return "help.salvage";
        return "help.turn." + view.gameId();
    }

    /**
     * Key explaining why a move is unavailable. Waiting, spectating and forced captures or
     * promotions take precedence over the game-specific explanation.
     */
    public static String unavailable(TableGame.View view) {
        // This reuses prompt(), so its precedence order applies here unchanged.
        String state = prompt(view);
        if (List.of("help.wait", "help.spectator", "help.capture_required", "help.continue_capture", "help.promote")
                .contains(state)) return state;
        return switch (view.gameId()) {
            case "discard", "effects" -> "help.match_card";
            case "dominoes" -> "help.domino_mismatch";
            case "memory" -> "help.hidden_card";
            case "wonders" -> "help.cost_or_duplicate";
            case "connect4" -> "error.column_full";
            default -> "help.legal_destination";
        };
    }

    /**
     * Whether clicking the piece maps to an allowed action. Drawing targets no specific piece.
     */
    public static boolean legal(TableGame.View view, TableGame.Piece piece) {
        return view.phase() == TableGame.Phase.PLAYING && !piece.action().isEmpty()
                && view.allows(piece.action(), "draw".equals(piece.action()) ? -1 : piece.id());
    }
}
