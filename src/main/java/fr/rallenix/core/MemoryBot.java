/*
 * Plays the memory game by remembering face-up cards, up to a limit set by its difficulty, and
 * preferring flips that complete a remembered pair. choose calls observe itself, so memory is
 * refreshed on every move request. Leaving the game or the playing phase wipes both the memory and
 * the fallback cursor.
 */
package fr.rallenix.core;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MemoryBot {

  /**
   * Piece id to card value, ordered from oldest to newest sighting, so eviction forgets the oldest
   * first.
   */
  private final Map<Integer, Integer> seen = new LinkedHashMap<>();
  private final int capacity;
  private int cursor;

  public MemoryBot() { this(BotDifficulty.STANDARD); }
  public MemoryBot(BotDifficulty difficulty) { this.capacity = difficulty.memory; }

  public void observe(TableGame.View view) {
    if (!"memory".equals(view.gameId()) || view.phase() != TableGame.Phase.PLAYING) {
      seen.clear();
      cursor = 0;
      return;
    }
    var current = new HashSet<Integer>();
    for (var piece : view.pieces())
      if (piece.kind().equals("memory")) {
        current.add(piece.id());
        if (piece.card() >= 0) {
          // Removing before putting moves the entry to the end, marking it as just seen.
          seen.remove(piece.id());
          seen.put(piece.id(), piece.card());
        }
      }
    // Drops pieces no longer on the table, then evicts the oldest sightings until within capacity.
    seen.keySet().retainAll(current);
    while (seen.size() > capacity) seen.remove(seen.keySet().iterator().next());
  }

  public TableGame.Move choose(TableGame.View view) {
    observe(view);
    if (!"memory".equals(view.gameId()) || view.phase() != TableGame.Phase.PLAYING
        || view.yourSeat() < 0 || view.turn() != view.yourSeat()) return null;
    var moves = view.moves().stream()
        .filter(move -> move.type().equals("flip")).toList();
    var open = view.pieces().stream()
        .filter(piece -> piece.kind().equals("memory") && piece.card() >= 0).toList();
    // With one card open, flip a remembered card of the same value; otherwise flip the first card
    // of any remembered pair.
    if (open.size() == 1) {
      int wanted = open.getFirst().card();
      for (var move : moves)
        if (seen.getOrDefault(move.target(), -1) == wanted) return move;
    } else {
      for (var first : moves)
        for (var second : moves)
          if (first.target() != second.target() && seen.containsKey(first.target())
              && seen.get(first.target()).equals(seen.get(second.target()))) return first;
    }
    var unknown = moves.stream()
        .filter(move -> !seen.containsKey(move.target())).toList();
    // The fallback prefers never-seen cards; the cursor rotates through them across calls.
    var choices = unknown.isEmpty() ? moves : unknown;
    return choices.isEmpty() ? null : choices.get(Math.floorMod(cursor++, choices.size()));
  }

  int rememberedCount() { return seen.size(); }
}
