package fr.rallenix.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Squares are row * 8 + column; row 7 is seat 0's back rank. A square holds a piece code (1 pawn,
 * 2 knight, 3 bishop, 4 rook, 5 queen, 6 king), positive for seat 0 (side 1), negative for seat 1.
 */
final class ChessGame implements Game {
    /** A promotion of 0 is a plain move; 2..5 is the piece a pawn becomes. */
    record Ply(int from, int to, int promotion) {}

    /** Straight directions first, then diagonals. */
    private static final int[][] LINES = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}, {-1, -1}, {-1, 1}, {1, -1}, {1, 1}};
    private static final int[][] JUMPS = {{-2, -1}, {-2, 1}, {-1, -2}, {-1, 2}, {1, -2}, {1, 2}, {2, -1}, {2, 1}};
    private static final int[] BACK = {4, 2, 3, 5, 6, 3, 2, 4};
    private static final int[] VALUE = {0, 100, 320, 330, 500, 900, 0};
    /** Indexed by piece code - 2. */
    private static final List<String> PROMOTIONS = List.of("promote_knight", "promote_bishop", "promote_rook", "promote_queen");

    private final int[] board = new int[64];
    /** The square a pawn skipped with its double step, or -1. */
    private int enPassant = -1;
    /** The square of a pawn waiting for its promotion choice, or -1. */
    private int promotion = -1;
    private int halfmove;
    /** Bits 1 and 2: seat 0 king and queen side; 4 and 8: the same for seat 1. */
    private int castling;
    /** Keys of the positions since the last pawn move or capture, the current one last. */
    private final List<Long> history = new ArrayList<>();
    /** The piece the mover has picked up, or -1. */
    private int selected = -1;

    @Override public String id() { return "chess"; }
    @Override public int seats() { return 2; }
    @Override public String countKey() { return "pieces"; }
    @Override public String hintKey() { return "lobby.hint.chess"; }
    @Override public String controlsKey() { return "controls.chess"; }
    @Override public String startKey() { return "start.chess"; }

    @Override
    public void clear() {
        Arrays.fill(board, 0);
        enPassant = promotion = selected = -1;
        halfmove = castling = 0;
        history.clear();
    }

    @Override
    public void start(TableSession session, Random random) {
        clear();
        for (int column = 0; column < 8; column++) {
            board[column] = -BACK[column];
            board[8 + column] = -1;
            board[48 + column] = 1;
            board[56 + column] = BACK[column];
        }
        castling = 15;
        history.add(key(1));
    }

    static ChessGame publicPosition(ChessState state) {
        var game = new ChessGame();
        for (int square = 0; square < 64; square++) game.board[square] = state.board().get(square);
        game.enPassant = state.enPassant();
        game.promotion = state.promotion();
        game.halfmove = state.halfmove();
        game.castling = state.castling();
        game.history.addAll(state.history());
        return game;
    }

    private ChessState state() {
        return new ChessState(Arrays.stream(board).boxed().toList(), enPassant, promotion, halfmove, castling, history);
    }

    private ChessGame copy() {
        var game = new ChessGame();
        System.arraycopy(board, 0, game.board, 0, 64);
        game.enPassant = enPassant;
        game.promotion = promotion;
        game.halfmove = halfmove;
        game.castling = castling;
        game.history.addAll(history);
        return game;
    }

    private int at(int row, int column) {
        return row >= 0 && row < 8 && column >= 0 && column < 8 ? board[row * 8 + column] : 0;
    }

    private boolean attacked(int square, int by) {
        int row = square / 8, column = square % 8;
        // A pawn of side `by` attacks the row toward which it moves, so it stands one row behind.
        if (at(row + by, column - 1) == by || at(row + by, column + 1) == by) return true;
        for (int[] jump : JUMPS) if (at(row + jump[0], column + jump[1]) == 2 * by) return true;
        for (int d = 0; d < 8; d++) {
            int dr = LINES[d][0], dc = LINES[d][1], r = row + dr, c = column + dc;
            if (at(r, c) == 6 * by) return true;
            while (r >= 0 && r < 8 && c >= 0 && c < 8 && board[r * 8 + c] == 0) { r += dr; c += dc; }
            int piece = at(r, c);
            if (piece == 5 * by || piece == (d < 4 ? 4 : 3) * by) return true;
        }
        return false;
    }

    private boolean inCheck(int side) {
        for (int square = 0; square < 64; square++) if (board[square] == 6 * side) return attacked(square, -side);
        return false;
    }

    List<Ply> legalPlies(int side) {
        var result = new ArrayList<Ply>();
        if (promotion >= 0) {
            for (int kind = 5; kind >= 2; kind--) result.add(new Ply(promotion, promotion, kind));
            return result;
        }
        for (int from = 0; from < 64; from++) {
            int kind = board[from] * side, row = from / 8, column = from % 8;
            if (kind <= 0) continue;
            if (kind == 1) {
                int ahead = row - side;
                var targets = new ArrayList<Integer>();
                if (at(ahead, column) == 0) {
                    targets.add(ahead * 8 + column);
                    if (row == (side > 0 ? 6 : 1) && at(ahead - side, column) == 0) targets.add((ahead - side) * 8 + column);
                }
                for (int c = column - 1; c <= column + 1; c += 2)
                    if (c >= 0 && c < 8 && (at(ahead, c) * side < 0 || ahead * 8 + c == enPassant)) targets.add(ahead * 8 + c);
                // A pawn reaching the last rank gives one ply per piece it may become.
                for (int to : targets)
                    if (ahead == 0 || ahead == 7) for (int promoted = 5; promoted >= 2; promoted--) result.add(new Ply(from, to, promoted));
                    else result.add(new Ply(from, to, 0));
                continue;
            }
            int[][] steps = kind == 2 ? JUMPS : LINES;
            for (int d = kind == 3 ? 4 : 0; d < (kind == 4 ? 4 : 8); d++) {
                int r = row + steps[d][0], c = column + steps[d][1];
                while (r >= 0 && r < 8 && c >= 0 && c < 8 && board[r * 8 + c] * side <= 0) {
                    result.add(new Ply(from, r * 8 + c, 0));
                    if (board[r * 8 + c] != 0 || kind == 2 || kind == 6) break;
                    r += steps[d][0];
                    c += steps[d][1];
                }
            }
        }
        // Castling: the king neither starts in nor passes through check; where it lands is
        // checked below with every other ply.
        int home = side > 0 ? 60 : 4, rights = side > 0 ? castling : castling >> 2;
        if (board[home] == 6 * side && (rights & 3) != 0 && !attacked(home, -side)) {
            if ((rights & 1) != 0 && board[home + 1] == 0 && board[home + 2] == 0 && !attacked(home + 1, -side))
                result.add(new Ply(home, home + 2, 0));
            if ((rights & 2) != 0 && board[home - 1] == 0 && board[home - 2] == 0 && board[home - 3] == 0
                    && !attacked(home - 1, -side))
                result.add(new Ply(home, home - 2, 0));
        }
        result.removeIf(ply -> after(ply, side).inCheck(side));
        return result;
    }

    /** The position after the ply; this one is unchanged. */
    ChessGame after(Ply ply, int side) {
        var game = copy();
        if (promotion >= 0) game.promote(ply.promotion(), side);
        else game.play(ply, side);
        return game;
    }

    /** Castling rights lost when a piece leaves or lands on the square. */
    private static int lost(int square) {
        return switch (square) {
            case 60 -> 3;
            case 63 -> 1;
            case 56 -> 2;
            case 4 -> 12;
            case 7 -> 4;
            case 0 -> 8;
            default -> 0;
        };
    }

    /** Moves a piece; a pawn reaching the last rank with promotion 0 waits there for its choice. */
    private void play(Ply ply, int side) {
        int from = ply.from(), to = ply.to(), piece = board[from];
        boolean pawn = piece == side;
        // The pawn taken en passant stands beside the mover's pawn, one row behind the target.
        if (pawn && to == enPassant) board[to + 8 * side] = 0;
        halfmove = pawn || board[to] != 0 ? 0 : halfmove + 1;
        if (piece == 6 * side && Math.abs(to - from) == 2) {
            int rook = to > from ? from + 3 : from - 4;
            board[(from + to) / 2] = board[rook];
            board[rook] = 0;
        }
        enPassant = pawn && Math.abs(to - from) == 16 ? (from + to) / 2 : -1;
        castling &= ~(lost(from) | lost(to));
        board[to] = ply.promotion() > 0 ? ply.promotion() * side : piece;
        board[from] = 0;
        if (pawn && ply.promotion() == 0 && (to < 8 || to >= 56)) promotion = to;
        else done(side);
    }

    private void promote(int kind, int side) {
        board[promotion] = kind * side;
        promotion = -1;
        done(side);
    }

    /** Records the position the other side now faces. */
    private void done(int side) {
        if (halfmove == 0) history.clear();
        history.add(key(-side));
    }

    private long key(int side) {
        // The skipped square tells positions apart only while a pawn of the side to move can take there.
        int row = enPassant / 8 + side, column = enPassant % 8;
        boolean takes = enPassant >= 0 && (at(row, column - 1) == side || at(row, column + 1) == side);
        long key = castling * 64L + (takes ? enPassant : -1);
        for (int piece : board) key = key * 0x100000001B3L + piece;
        return key * 31 + side;
    }

    /**
     * Null while play goes on, 0 for a draw (stalemate, fifty moves, threefold repetition), or
     * -(100_000 - ply) when the side to move is mated, so a mate found sooner weighs more.
     */
    Integer terminal(int side, List<Ply> moves, int ply) {
        if (moves.isEmpty()) return inCheck(side) ? -(100_000 - ply) : 0;
        long key = key(side);
        return halfmove >= 100 || history.stream().filter(k -> k == key).count() >= 3 ? 0 : null;
    }

    /** Material plus a little for central pieces and advanced pawns, from side's view. */
    int evaluate(int side) {
        int score = 0;
        for (int square = 0; square < 64; square++) {
            int piece = board[square], kind = Math.abs(piece), row = square / 8, column = square % 8;
            if (piece == 0) continue;
            int value = VALUE[kind] + (kind < 6 ? 14 - Math.abs(2 * row - 7) - Math.abs(2 * column - 7) : 0)
                    + (kind == 1 ? 4 * (piece > 0 ? 6 - row : row - 1) : 0);
            score += Integer.signum(piece) * value;
        }
        return score * side;
    }

    @Override
    public String apply(TableSession session, UUID actor, String action, int target, long revision) {
        String error = session.validateTurn(actor, revision);
        if (!error.isEmpty()) return error;
        int seat = session.turn(), side = seat == 0 ? 1 : -1;
        if (promotion >= 0) {
            int kind = PROMOTIONS.indexOf(action) + 2;
            if (kind < 2) return "invalid_action";
            promote(kind, side);
            ended(session, seat);
            return "";
        }
        if (!action.equals("move")) return "invalid_action";
        var plies = legalPlies(side);
        for (var ply : plies)
            if (ply.from() == selected && ply.to() == target) {
                selected = -1;
                play(new Ply(ply.from(), ply.to(), 0), side);
                // The mover keeps the turn until the promotion is chosen.
                if (promotion >= 0) session.changed("promotion", seat);
                else ended(session, seat);
                return "";
            }
        // Any other click must pick up an own piece that can move.
        if (plies.stream().noneMatch(ply -> ply.from() == target)) return "illegal_move";
        selected = target;
        session.changed("selected", seat);
        return "";
    }

    /** After a finished move: mate wins for the mover, a draw ends tied, otherwise the turn passes. */
    private void ended(TableSession session, int seat) {
        int next = seat == 0 ? -1 : 1;
        Integer end = terminal(next, legalPlies(next), 0);
        if (end == null) {
            session.passTurn();
            session.changed("played", seat);
        } else session.finish(end == 0 ? -1 : seat, end == 0 ? "tied" : "checkmate", seat);
    }

    @Override
    public void populate(TableSession session, ViewBuild view, UUID recipient) {
        view.counts = new int[]{
            (int) Arrays.stream(board).filter(piece -> piece > 0).count(),
            (int) Arrays.stream(board).filter(piece -> piece < 0).count()};
        view.pieces = new ArrayList<>();
        view.moves = new ArrayList<>();
        if (session.phase() == TableGame.Phase.LOBBY) return;
        view.chess = state();
        boolean mine = session.phase() == TableGame.Phase.PLAYING && session.seatOf(recipient) == session.turn();
        // Clickable squares: every own piece that can move, and the selected piece's destinations.
        var click = new boolean[64];
        if (mine && promotion < 0)
            for (var ply : legalPlies(session.turn() == 0 ? 1 : -1)) {
                click[ply.from()] = true;
                if (ply.from() == selected) click[ply.to()] = true;
            }
        if (mine && promotion >= 0) {
            view.buttons = PROMOTIONS.reversed();
            for (var button : view.buttons) view.moves.add(new TableGame.Move(button, -1));
            view.hintKey = "help.promote";
        }
        for (int square = 0; square < 64; square++) {
            int row = square / 8, column = square % 8, piece = board[square];
            double x = .108 + column * .112, z = .108 + row * .112;
            String action = click[square] ? "move" : "";
            view.pieces.add(new TableGame.Piece(square, (row + column) % 2, x, .132, z, 0f, .112f, "cell", action));
            // The selected piece is lifted above the others.
            if (piece != 0)
                view.pieces.add(new TableGame.Piece(square, piece, x, square == selected ? .2 : .15, z,
                        piece > 0 ? 0f : 180f, .112f, "chess", action));
            if (click[square]) view.moves.add(new TableGame.Move("move", square));
        }
        if (session.phase() == TableGame.Phase.FINISHED) view.buttons = List.of("rematch");
    }
}
