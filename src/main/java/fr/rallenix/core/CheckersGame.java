package fr.rallenix.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Pieces stand on the dark squares ((row + column) odd), index row * 8 + column. A square holds
 * 1 or 2 (man or king) for seat 0, which moves toward row 0, -1 or -2 for seat 1, 0 when empty.
 */
final class CheckersGame implements Game {
    private final int[] board = new int[64];
    /** The lifted piece, or -1. */
    private int selected = -1;
    /** Whether the lifted piece is in a capture chain and must capture again. */
    private boolean chain;
    /** Set by afterHop when the hop crowned the piece, which ends the move. */
    private boolean crowned;

    @Override public String id() { return "checkers"; }
    @Override public int seats() { return 2; }
    @Override public String countKey() { return "pieces"; }
    @Override public String hintKey() { return "lobby.hint.checkers"; }
    @Override public String controlsKey() { return "controls.checkers"; }
    @Override public String startKey() { return "start.checkers"; }
    @Override public void clear() { Arrays.fill(board, 0); selected = -1; chain = false; }

    @Override
    public void start(TableSession session, Random random) {
        clear();
        // Three rows of men each: seat 1 on rows 0..2, seat 0 on rows 5..7.
        for (int index = 0; index < 64; index++)
            if ((index / 8 + index % 8) % 2 == 1) board[index] = index < 24 ? -1 : index >= 40 ? 1 : 0;
    }

    /** Rebuilds the board from the "token" pieces, whose card is the square's value. */
    static CheckersGame publicPosition(TableGame.View view) {
        var result = new CheckersGame();
        for (var piece : view.pieces())
            if (piece.kind().equals("token") && piece.id() >= 0 && piece.id() < 64) result.board[piece.id()] = piece.card();
        return result;
    }

    /** The piece's hops as {from, to}: captures only when capturing is true, steps otherwise. */
    private void hops(int from, boolean capturing, List<int[]> result) {
        int value = board[from];
        int side = Integer.signum(value);
        int row = from / 8, column = from % 8;
        for (int dr = -1; dr <= 1; dr += 2) {
            // Men go forward only: side 1 toward row 0, side -1 toward row 7.
            if (Math.abs(value) == 1 && dr != -side) continue;
            for (int dc = -1; dc <= 1; dc += 2) {
                int reach = capturing ? 2 : 1;
                int r = row + dr * reach, c = column + dc * reach;
                if (r < 0 || r > 7 || c < 0 || c > 7 || board[r * 8 + c] != 0) continue;
                if (!capturing || Integer.signum(board[(row + dr) * 8 + column + dc]) == -side)
                    result.add(new int[]{from, r * 8 + c});
            }
        }
    }

    /**
     * The side's legal hops as {from, to}, only from forced when it is not -1; captures only when
     * any capture exists.
     */
    List<int[]> legalHops(int side, int forced) {
        var captures = new ArrayList<int[]>();
        var steps = new ArrayList<int[]>();
        for (int from = 0; from < 64; from++) {
            if (Integer.signum(board[from]) != side || forced >= 0 && from != forced) continue;
            hops(from, true, captures);
            hops(from, false, steps);
        }
        return captures.isEmpty() ? steps : captures;
    }

    /** A new position after the hop: the captured piece removed, a man on the far row crowned. */
    CheckersGame afterHop(int[] move, int side) {
        var result = new CheckersGame();
        System.arraycopy(board, 0, result.board, 0, 64);
        int from = move[0], to = move[1];
        result.board[to] = board[from];
        result.board[from] = 0;
        if (Math.abs(to / 8 - from / 8) == 2) result.board[(from + to) / 2] = 0;
        if (Math.abs(board[from]) == 1 && to / 8 == (side == 1 ? 0 : 7)) {
            result.board[to] = 2 * side;
            result.crowned = true;
        }
        return result;
    }

    /** On the position after the hop: the square that must capture again, or -1. */
    int continuation(int[] move, int side) {
        if (crowned || Math.abs(move[1] / 8 - move[0] / 8) != 2) return -1;
        var more = new ArrayList<int[]>();
        hops(move[1], true, more);
        return more.isEmpty() ? -1 : move[1];
    }

    /** Material from the side's view: a man 100 plus its rows advanced, a king 160. */
    int evaluate(int side) {
        int score = 0;
        for (int index = 0; index < 64; index++) {
            int value = board[index];
            if (value == 0) continue;
            int advanced = value > 0 ? 7 - index / 8 : index / 8;
            score += Integer.signum(value) * side * (Math.abs(value) == 2 ? 160 : 100 + advanced);
        }
        return score;
    }

    /** What the side may play now: in a chain, only the lifted piece's captures. */
    private List<int[]> legal(int side) { return legalHops(side, chain ? selected : -1); }

    private int count(int side) { return (int) Arrays.stream(board).filter(value -> Integer.signum(value) == side).count(); }

    @Override
    public String apply(TableSession session, UUID actor, String action, int target, long revision) {
        if (!action.equals("move")) return "invalid_action";
        String rejected = session.validateTurn(actor, revision);
        if (!rejected.isEmpty()) return rejected;
        int seat = session.turn();
        int side = seat == 0 ? 1 : -1;
        if (target < 0 || target >= 64) return "illegal_move";
        var legal = legal(side);
        // A click on an own piece that can move lifts it; in a chain only the lifted piece can.
        if (Integer.signum(board[target]) == side) {
            if (legal.stream().noneMatch(move -> move[0] == target)) return "illegal_move";
            selected = target;
            session.changed("selected", seat);
            return "";
        }
        var hop = legal.stream().filter(move -> move[0] == selected && move[1] == target).findFirst().orElse(null);
        if (hop == null) return "illegal_move";
        var next = afterHop(hop, side);
        System.arraycopy(next.board, 0, board, 0, 64);
        int again = next.continuation(hop, side);
        // A capture that can go on keeps the turn with the same piece lifted.
        if (again >= 0) {
            selected = again;
            chain = true;
            session.changed("captured", seat);
            return "";
        }
        selected = -1;
        chain = false;
        // The other side loses when it has no legal move on its turn.
        if (legalHops(-side, -1).isEmpty()) session.finish(seat, "played", seat);
        else {
            session.passTurn();
            session.changed("moved", seat);
        }
        return "";
    }

    @Override
    public void populate(TableSession session, ViewBuild view, UUID recipient) {
        // Seat 0's pieces first, then seat 1's.
        view.counts = new int[]{count(1), count(-1)};
        view.pieces = new ArrayList<>();
        view.moves = new ArrayList<>();
        boolean turn = session.phase() == TableGame.Phase.PLAYING && session.seatOf(recipient) == session.turn();
        int side = session.turn() == 0 ? 1 : -1;
        var legal = turn ? legal(side) : List.<int[]>of();
        if (turn && chain) view.hintKey = "help.continue_capture";
        else if (turn && !legal.isEmpty() && Math.abs(legal.getFirst()[1] / 8 - legal.getFirst()[0] / 8) == 2)
            view.hintKey = "help.capture_required";
        for (int index = 0; session.phase() != TableGame.Phase.LOBBY && index < 64; index++) {
            int square = index;
            // Squares are .112 apart around the centre, seat 0's rows toward +z.
            double x = .5 + (index % 8 - 3.5) * .112, z = .5 + (index / 8 - 3.5) * .112;
            boolean destination = legal.stream().anyMatch(move -> move[0] == selected && move[1] == square);
            boolean movable = legal.stream().anyMatch(move -> move[0] == square);
            view.pieces.add(new TableGame.Piece(index, (index / 8 + index % 8) % 2, x, .132, z, 0f, .112f,
                    "cell", destination ? "move" : ""));
            // Only the lifted piece stands above .16.
            if (board[index] != 0)
                view.pieces.add(new TableGame.Piece(index, board[index], x, index == selected ? .2 : .15, z, 0f,
                        .09f, "token", movable ? "move" : ""));
            if (destination || movable) view.moves.add(new TableGame.Move("move", index));
        }
        view.buttons = session.phase() == TableGame.Phase.FINISHED ? List.of("rematch") : List.of();
    }
}
