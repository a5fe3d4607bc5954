/*
 * Fixed presets for each difficulty, with the table's level read from its first seat and a seeded
 * random pick for Easy moves.
 */
package fr.rallenix.core;

import java.util.List;
import java.util.Locale;
import java.util.Random;

/** Per-table bot strength: search nodes, depth, time budget and memory. */
public enum BotDifficulty {
    EASY(64, 1, 1_000_000L, 4),
    STANDARD(384, 3, 2_000_000L, 8),
    HARD(1024, 4, 4_000_000L, 16);

    public final int nodes;
    public final int depth;
    public final long nanos;
    public final int memory;

    BotDifficulty(int nodes, int depth, long nanos, int memory) {
        this.nodes = nodes;
        this.depth = depth;
        this.nanos = nanos;
        this.memory = memory;
    }

    public String key() {
        return "bot.level." + name().toLowerCase(Locale.ROOT);
    }

    public static BotDifficulty of(TableGame.View view) {
        // The first seat decides for the whole table; a table with no seats gets STANDARD.
        return view.seats().isEmpty() ? STANDARD : view.seats().getFirst().botDifficulty();
    }

    /** A deterministic but varied choice among the given moves. */
    static TableGame.Move varied(TableGame.View view, List<TableGame.Move> moves) {
        if (moves.isEmpty()) return null;
        // The seed mixes the view's revision with the seat, and the seat's id bits when known. The
        // same view always yields the same move, while a new revision or another bot can yield a
        // different one.
        long seed = view.revision() * 0x9E3779B97F4A7C15L + view.yourSeat();
        if (view.yourSeat() >= 0 && view.seats().get(view.yourSeat()).id() != null)
            seed ^= view.seats().get(view.yourSeat()).id().getLeastSignificantBits();
        return moves.get(new Random(seed).nextInt(moves.size()));
    }
}
