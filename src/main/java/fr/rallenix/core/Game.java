package fr.rallenix.core;

import java.util.Random;
import java.util.UUID;

/** One game's rules, played at a table through the {@link TableSession} it is handed. */
interface Game {
    String id();
    int seats();
    String countKey();
    String hintKey();
    String controlsKey();
    String startKey();
    void clear();
    void start(TableSession session, Random random);
    /** Returns an error key, or "" once the action is done. */
    String apply(TableSession session, UUID actor, String action, int target, long revision);
    void populate(TableSession session, ViewBuild view, UUID recipient);
    /** Width of the board in table units, for the camera's table span. */
    default double boardSpan() { return 1; }
}
