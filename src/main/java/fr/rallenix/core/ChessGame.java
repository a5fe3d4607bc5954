package fr.rallenix.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

// PLACEHOLDER to be written
final class ChessGame implements Game {
    record Ply(int from, int to, int promotion) {}
    static ChessGame publicPosition(ChessState state) { return new ChessGame(); }
    List<Ply> legalPlies(int side) { return new ArrayList<>(); }
    ChessGame after(Ply ply, int side) { return this; }
    Integer terminal(int side, List<Ply> moves, int ply) { return null; }
    int evaluate(int side) { return 0; }
    @Override public String id() { return "chess"; }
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
