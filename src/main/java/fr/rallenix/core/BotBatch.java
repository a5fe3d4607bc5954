/*
 * Spreads bot turns over ticks. A queue kept between ticks is synced to the current tables, then
 * up to eight are served from its front and rotated to the back, stopping early once 4 ms have
 * passed.
 */
package fr.rallenix.core;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

/** Round-robin bot budget: a bounded number of tables and time per tick. */
public final class BotBatch {
    public static final int MAX_TABLES_PER_TICK = 8;
    private static final long MAX_NANOS_PER_TICK = 4_000_000L;
    private final LongSupplier clock;
    private final ArrayDeque<Object> queue = new ArrayDeque<>();

    public BotBatch() {
        this(System::nanoTime);
    }

    BotBatch(LongSupplier clock) {
        this.clock = clock;
    }

    public void reset() {
        queue.clear();
    }

    @SuppressWarnings("unchecked")
    public <T> void tick(List<T> tables, Consumer<T> act) {
        if (tables.isEmpty()) {
            reset();
            return;
        }
        var current = new LinkedHashSet<>(tables);
        // Tables that left are dropped and new ones appended in list order, so existing tables
        // keep their place in the rotation.
        queue.removeIf(table -> !current.contains(table));
        var queued = new HashSet<>(queue);
        for (T table : current) if (queued.add(table)) queue.addLast(table);

        long start = clock.getAsLong();
        for (int i = 0, max = Math.min(queue.size(), MAX_TABLES_PER_TICK); i < max; i++) {
            T table = (T) queue.removeFirst();
            queue.addLast(table);
            act.accept(table);
            // Checked after acting, so each tick serves at least one table. Example: with ten
            // tables, one tick serves the first eight and the next starts with the other two.
            if (clock.getAsLong() - start >= MAX_NANOS_PER_TICK) break;
        }
    }
}
