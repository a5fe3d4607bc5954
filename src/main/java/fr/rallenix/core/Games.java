package fr.rallenix.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** The games a table can hold, in lobby order; each table gets its own instance. */
public final class Games {
    private Games() {}

    private static final Map<String, Supplier<Game>> GAMES = new LinkedHashMap<>();
    static {
        GAMES.put("war", WarGame::new);
        GAMES.put("connect4", ConnectFourGame::new);
        GAMES.put("reversi", ReversiGame::new);
        GAMES.put("dominoes", DominoGame::new);
        GAMES.put("checkers", CheckersGame::new);
        GAMES.put("chess", ChessGame::new);
        GAMES.put("memory", MemoryGame::new);
        GAMES.put("discard", () -> new DiscardGame(false));
        GAMES.put("effects", () -> new DiscardGame(true));
        GAMES.put("draft", DraftGame::new);
        GAMES.put("wonders", AgesGame::new);
    }
    private static final List<String> IDS = List.copyOf(GAMES.keySet());

    public static List<String> ids() { return IDS; }

    /** A new game for the id, or null for an unknown id. */
    static Game create(String id) {
        var game = GAMES.get(id);
        return game == null ? null : game.get();
    }
}
