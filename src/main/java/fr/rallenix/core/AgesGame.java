package fr.rallenix.core;

import java.util.Random;
import java.util.UUID;

// PLACEHOLDER to be written
final class AgesGame implements Game {
    static AgesGame publicPosition(TableGame.View view) { return new AgesGame(); }
    double botValue(int seat, TableGame.Move move, AgesCard card, int deckCount) { return 0; }
    @Override public String id() { return "wonders"; }
    @Override public int seats() { return 7; }
    @Override public String countKey() { return ""; }
    @Override public String hintKey() { return ""; }
    @Override public String controlsKey() { return ""; }
    @Override public String startKey() { return ""; }
    @Override public void clear() {}
    @Override public void start(TableSession session, Random random) {}
    @Override public String apply(TableSession session, UUID actor, String action, int target, long revision) { return "invalid_action"; }
    @Override public void populate(TableSession session, ViewBuild view, UUID recipient) {}
}
