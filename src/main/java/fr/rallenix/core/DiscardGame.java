package fr.rallenix.core;

import java.util.Random;
import java.util.UUID;

// PLACEHOLDER to be written
final class DiscardGame implements Game {
    private final boolean effects;
    DiscardGame(boolean effects) { this.effects = effects; }
    @Override public String id() { return effects ? "effects" : "discard"; }
    @Override public int seats() { return 4; }
    @Override public String countKey() { return ""; }
    @Override public String hintKey() { return ""; }
    @Override public String controlsKey() { return ""; }
    @Override public String startKey() { return ""; }
    @Override public void clear() {}
    @Override public void start(TableSession session, Random random) {}
    @Override public String apply(TableSession session, UUID actor, String action, int target, long revision) { return "invalid_action"; }
    @Override public void populate(TableSession session, ViewBuild view, UUID recipient) {}
}
