package fr.rallenix.core;

/** Seat viewed by a player camera; an invalid choice falls back to the own seat, then the first. */
public final class CameraSeat {
    private CameraSeat() {}

    /**
     * Falls back to 0 even when size is 0, so callers must handle empty tables.
     */
    public static int resolve(int preferred, int own, int size) {
        if (preferred >= 0 && preferred < size) return preferred;
        return own >= 0 && own < size ? own : 0;
    }

    /**
     * The chosen seat survives only for the same own seat and while it is below the seat count.
     *
     * @return {@code -1} for automatic selection, or the kept seat.
     */
    public static int updated(int preferred, int previousOwn, int own, int size) {
        // A change of own seat resets to automatic. A negative preferred value stays negative,
        // which also means automatic.
        return previousOwn == own && preferred < size ? preferred : -1;
    }
}
