/*
 * Holds a two-seat reversi position and its rules. apply checks and plays a seat's pass or
 * placement, and populate turns the board into positioned pieces and allowed moves for one viewer.
 * flips is the core rule that legal, place and populate build on, while copy and publicPosition
 * give the bot a separate board to try moves on. The session handles turns, validation and
 * finishing; the game keeps only the board and a count of consecutive passes.
 */
package fr.rallenix.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

final class ReversiGame implements Game {
  /**
   * Row-major cells at index row * 8 + column; 1 is seat 0's disc, -1 is seat 1's, 0 is empty.
   */
  private final int[] board = new int[64];
  /**
   * Consecutive passes since the last placement; two in a row end the game.
   */
  private int passes;

  @Override public String id() { return "reversi"; }
  @Override public int seats() { return 2; }
  @Override public String countKey() { return "tokens"; }
  @Override public String hintKey() { return "lobby.hint.reversi"; }
  @Override public String controlsKey() { return "controls.reversi"; }
  @Override public String startKey() { return "start.reversi"; }
  @Override public void clear() { Arrays.fill(board, 0); passes = 0; }

  @Override
  public void start(TableSession session, Random random) {
    clear();
    // Each colour starts on one diagonal of the four centre squares.
    board[36] = board[27] = -1;
    board[35] = board[28] = 1;
  }

  int at(int index) { return board[index]; }

  /**
   * Returns the opponent discs that placing color at index would turn, or an empty list for an
   * occupied or out-of-range square. In each of eight directions it walks over opponent discs and
   * keeps the run only if it ends on an own disc inside the board. From the start, color 1 at 19
   * walks down over the -1 at 27 to the 1 at 35, giving [27].
   */
  List<Integer> flips(int index, int color) {
    var result = new ArrayList<Integer>();
    if (index < 0 || index >= 64 || board[index] != 0) return result;
    int row = index / 8;
    int column = index % 8;
    for (int dy = -1; dy <= 1; dy++) {
      for (int dx = -1; dx <= 1; dx++) {
        if (dx == 0 && dy == 0) continue;
        var line = new ArrayList<Integer>();
        int y = row + dy;
        int x = column + dx;
        while (y >= 0 && y < 8 && x >= 0 && x < 8 && board[y * 8 + x] == -color) {
          line.add(y * 8 + x);
          y += dy;
          x += dx;
        }
        if (!line.isEmpty() && y >= 0 && y < 8 && x >= 0 && x < 8
            && board[y * 8 + x] == color) result.addAll(line);
      }
    }
    return result;
  }

  List<Integer> legal(int color) {
    var result = new ArrayList<Integer>();
    for (int index = 0; index < 64; index++) if (!flips(index, color).isEmpty()) result.add(index);
    return result;
  }

  /**
   * Changes nothing and returns false unless the move turns at least one disc.
   */
  boolean place(int index, int color) {
    var changed = flips(index, color);
    if (changed.isEmpty()) return false;
    board[index] = color;
    for (int flipped : changed) board[flipped] = color;
    return true;
  }

  int count(int color) { return (int) Arrays.stream(board).filter(value -> value == color).count(); }

  ReversiGame copy() {
    var result = new ReversiGame();
    System.arraycopy(board, 0, result.board, 0, 64);
    result.passes = passes;
    return result;
  }

  /**
   * Rebuilds the board from visible token pieces, using the id as the square and the card as the
   * colour; passes start at zero.
   */
  static ReversiGame publicPosition(TableGame.View view) {
    var result = new ReversiGame();
    for (var piece : view.pieces())
      if (piece.kind().equals("reversi_token") && piece.id() >= 0 && piece.id() < 64)
        result.board[piece.id()] = piece.card();
    return result;
  }

  private void finish(TableSession session, int seat) {
    int black = count(1);
    int white = count(-1);
    // More +1 discs means seat 0 wins and more -1 discs means seat 1 wins; equal counts report -1
    // with "tied". seat is the player who acted last.
    session.finish(black == white ? -1 : black > white ? 0 : 1,
        black == white ? "tied" : "played", seat);
  }

  @Override
  public String apply(TableSession session, UUID actor, String action, int target, long revision) {
    String rejected = session.validateTurn(actor, revision);
    if (!rejected.isEmpty()) return rejected;
    int seat = session.turn();
    int color = seat == 0 ? 1 : -1;
    if (action.equals("pass")) {
      // Passing is allowed only when the player has no placement.
      if (!legal(color).isEmpty()) return "cannot_pass";
      passes++;
      if (passes == 2) finish(session, seat);
      else {
        session.passTurn();
        session.changed("passed", seat);
      }
      return "";
    }
    if (!action.equals("place")) return "invalid_action";
    if (!place(target, color)) return "illegal_move";
    // A placement resets the count, so only two passes in a row finish the game.
    passes = 0;
    // A full board ends the game at once.
    if (count(1) + count(-1) == 64) finish(session, seat);
    else {
      session.passTurn();
      session.changed("played", seat);
    }
    return "";
  }

  @Override
  public void populate(TableSession session, ViewBuild view, UUID viewer) {
    view.counts = new int[]{ count(1), count(-1) };
    view.pieces = new ArrayList<>();
    view.moves = new ArrayList<>();
    // Legal moves are computed only when the viewer's seat is to move.
    boolean turn = session.phase() == TableGame.Phase.PLAYING
        && session.seatOf(viewer) == session.turn();
    var legal = turn ? legal(session.turn() == 0 ? 1 : -1) : List.<Integer>of();
    if (session.phase() != TableGame.Phase.LOBBY)
      view.pieces.add(new TableGame.Piece(100, 0, .5, .14, .5, 0f, 1f,
          "reversi_board", ""));
    for (int index = 0; session.phase() != TableGame.Phase.LOBBY && index < 64; index++) {
      // Squares sit 0.1 apart around 0.5: index 0 is at (0.15, 0.15) and index 63 at (0.85, 0.85).
      double x = .5 + ((index % 8) - 3.5) * .1;
      double z = .5 + ((index / 8) - 3.5) * .1;
      String move = legal.contains(index) ? "place" : "";
      view.pieces.add(new TableGame.Piece(index, (index / 8 + index % 8) % 2,
          x, .13, z, 0f, .10f, "cell", move));
      // Tokens use the square index as id and the colour as card, which publicPosition reads back.
      if (board[index] != 0)
        view.pieces.add(new TableGame.Piece(index, board[index], x, .16, z, 0f,
            .085f, "reversi_token", ""));
      if (!move.isEmpty()) view.moves.add(new TableGame.Move(move, index));
    }
    // Without a placement, the viewer is offered only the pass move.
    if (turn && legal.isEmpty()) {
      view.moves.add(new TableGame.Move("pass", -1));
      view.buttons = List.of("pass");
      view.hintKey = "help.pass_required";
    }
    if (session.phase() == TableGame.Phase.FINISHED) view.buttons = List.of("rematch");
  }
}
