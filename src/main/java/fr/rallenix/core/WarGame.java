/*
 * Runs a two-seat card battle: start shuffles the card ids and deals them to both seats, and each
 * valid draw flips the top card of both decks, giving a point to the higher rank. The session
 * checks turns and is told of each change or the finish. populate turns the decks, shown cards and
 * scores into each recipient's view.
 */
package fr.rallenix.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

final class WarGame implements Game {
    private final List<List<Integer>> decks = new ArrayList<>();
    private final int[] score = new int[2];
    /**
     * Last card id flipped per seat; -1 means none yet, so populate skips that face-up piece.
     */
    private final int[] shown = {-1, -1};
    private int battles;
    @Override public String id() { return "war"; } @Override public int seats() { return 2; } @Override public String countKey() { return "tricks"; }
    @Override public String hintKey() { return "lobby.hint.war"; } @Override public String controlsKey() { return "controls.war"; } @Override public String startKey() { return "start.war"; }
    @Override public void clear() { decks.clear(); score[0] = score[1] = 0; shown[0] = shown[1] = -1; battles = 0; }
    /**
     * Seat 0 gets the first 26 shuffled ids and seat 1 the rest; calling clear first lets a
     * rematch reuse this instance.
     */
    @Override public void start(TableSession s, Random random) { clear(); List<Integer> deck = new ArrayList<>(); for (int i = 0; i < ClassicCard.COUNT; i++) deck.add(ClassicCard.HAND+i); Collections.shuffle(deck, random); decks.add(new ArrayList<>(deck.subList(0, 26))); decks.add(new ArrayList<>(deck.subList(26, ClassicCard.COUNT))); }
    @Override public String apply(TableSession s, UUID actor, String action, int target, long revision) {
        if (!action.equals("draw")) return "invalid_action";
        String error = s.validateTurn(actor, revision); if (!error.isEmpty()) return error; int seat = s.seatOf(actor);
        // The last list element is each deck's top card.
        shown[0] = decks.get(0).remove(decks.get(0).size()-1); shown[1] = decks.get(1).remove(decks.get(1).size()-1);
        int cmp = Integer.compare(ClassicCard.rank(shown[0]), ClassicCard.rank(shown[1])); if (cmp > 0) score[0]++; if (cmp < 0) score[1]++;
        // Play ends after 26 draws. The winner is -1 on equal scores, else the higher seat: 14 to
        // 12 gives finish(0, "battle", seat).
        battles++; if (battles == 26) s.finish(score[0] == score[1] ? -1 : score[0] > score[1] ? 0 : 1, score[0] == score[1] ? "tied" : "battle", seat);
        else { s.passTurn(); s.changed(cmp == 0 ? "war.tie" : "battle", seat); }
        return "";
    }
    @Override public void populate(TableSession s, ViewBuild v, UUID recipient) {
        v.counts = score.clone(); v.deckCount = decks.isEmpty() ? 0 : decks.get(0).size() + decks.get(1).size(); v.hand = List.of(); List<TableGame.Piece> pieces = new ArrayList<>();
        // Seat 1's pieces sit at z 0.22 and are rotated 180 degrees to face that player.
        if (!decks.isEmpty()) for (int p = 0; p < 2; p++) { double z = p == 0 ? 0.78 : 0.22; if (!decks.get(p).isEmpty()) pieces.add(new TableGame.Piece(30000+p, -1, 0.29, 0.16, z, p*180, 0.31F, "deck", "draw")); if (shown[p] >= 0) pieces.add(new TableGame.Piece(30010+p, shown[p], 0.59, 0.165, z, p*180+(p == 0 ? -4 : 4), 0.38F, "classic", "")); }
        // Only the seat to move, during play, gets the draw button and move.
        boolean mine = s.phase() == TableGame.Phase.PLAYING && s.seatOf(recipient) == s.turn();
        v.buttons = mine ? List.of("draw") : s.phase() == TableGame.Phase.FINISHED ? List.of("rematch") : List.of();
        v.moves = mine ? List.of(new TableGame.Move("draw", -1)) : List.of(); v.pieces = pieces;
    }
}
