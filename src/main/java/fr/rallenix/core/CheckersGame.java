package fr.rallenix.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

// PLACEHOLDER to be written
final class CheckersGame implements Game {
    static CheckersGame publicPosition(TableGame.View view) { return new CheckersGame(); }
    List<int[]> legalHops(int side, int forced) { return new ArrayList<>(); }
    CheckersGame afterHop(int[] move, int side) { return this; }
    int continuation(int[] move, int side) { return -1; }
    int evaluate(int side) { return 0; }
    @Override public String id() { return "checkers"; }
    @Override public int seats() { return 2; }
    @Override public String countKey() { return ""; }
    @Override public String hintKey() { return ""; }
    @Override public String controlsKey() { return ""; }
    @Override public String startKey() { return ""; }
    @Override public void clear() {}
    @Override public void start(TableSession session, Random random) {}
    @Override public String apply(TableSession session, UUID actor, String action, int target, long revision) { return "invalid_action"; }
    @Override public void populate(TableSession session, ViewBuild view, UUID recipient) {}
}
