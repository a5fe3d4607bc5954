/*
 * Picks a reversi placement for the seat to move by trying each legal placement on a copy of the
 * position rebuilt from the public view.
 */
package fr.rallenix.core;

public final class ReversiBot {

  private ReversiBot() {}

  /**
   * Greedy one-move lookahead. Returns null when it is not this seat's turn, and the pass when no
   * placement exists.
   */
  public static TableGame.Move choose(TableGame.View view) {
    if (!view.gameId().equals("reversi") || view.phase() != TableGame.Phase.PLAYING
        || view.yourSeat() < 0 || view.turn() != view.yourSeat()) return null;
    if (view.allows("pass", -1)) return new TableGame.Move("pass", -1);
    var game = ReversiGame.publicPosition(view);
    // Seat 0 plays the +1 discs, as in ReversiGame.
    int mine = view.yourSeat() == 0 ? 1 : -1;
    TableGame.Move best = null;
    int bestScore = Integer.MIN_VALUE;
    for (var move : view.moves()) {
      if (!move.type().equals("place")) continue;
      int square = move.target();
      int row = square / 8;
      int column = square % 8;
      var next = game.copy();
      next.place(square, mine);
      // Disc margin after the move, minus five for each reply left to the opponent.
      int score = next.count(mine) - next.count(-mine)
          - next.legal(-mine).size() * 5;
      if ((row == 0 || row == 7) && (column == 0 || column == 7)) {
        score += 1000;
      } else {
        if (row == 0 || row == 7 || column == 0 || column == 7) score += 15;
        // A square next to an empty corner costs 100: square 1 on the top edge scores 15 - 100 =
        // -85 before the disc terms.
        for (int danger : new int[]{0, 7, 56, 63})
          if (game.at(danger) == 0 && Math.abs(row - danger / 8) <= 1
              && Math.abs(column - danger % 8) <= 1) score -= 100;
      }
      // Strict comparison keeps the earliest move among equal scores.
      if (score > bestScore) {
        bestScore = score;
        best = move;
      }
    }
    return best;
  }
}
