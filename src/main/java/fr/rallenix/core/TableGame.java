package fr.rallenix.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;

/**
 * A table: a fixed row of seats for players and bots, one game, and the view each recipient gets
 * of it. Every change bumps the revision, so a click sent against an older view is refused.
 */
public final class TableGame implements TableSession {
    public enum Phase { LOBBY, PLAYING, FINISHED }

    /** A target of -1 means none. */
    public record Move(String type, int target) {}

    /** An action of "" means the piece cannot be clicked. */
    public record Piece(int id, int card, double x, double y, double z, float angle, float scale,
            String kind, String action) {}

    /** An id of null is an empty seat; count is the game's per-seat count. */
    public record Seat(UUID id, String name, boolean automated, BotDifficulty botDifficulty,
            int appearance, int count) {}

    /** yourSeat -1 is a spectator, turn -1 lets every seat act at once, winner -1 is a draw or none. */
    public record View(String gameId, Phase phase, int yourSeat, int turn, long revision, int winner,
            List<Seat> seats, List<Integer> hand, int deckCount, List<Piece> pieces,
            List<Move> moves, List<String> buttons, String hintKey, ChessState chess,
            AgesState ages) {
        public boolean allows(String type, int target) { return moves.contains(new Move(type, target)); }
        public boolean allows(String type) { return moves.stream().anyMatch(move -> move.type().equals(type)); }
        public boolean hasTurnAction() { return !moves.isEmpty(); }
    }

    private final Random random;
    private final Map<Integer, Function<View, Move>> bots = new HashMap<>();
    private Game game;
    private Seat[] seats = new Seat[0];
    private BotDifficulty difficulty = BotDifficulty.STANDARD;
    private Phase phase = Phase.LOBBY;
    private int turn;
    private int winner = -1;
    private long revision;
    private String event = "";
    private UUID matchId;

    public TableGame(Random random) {
        this.random = random;
        selectGame(Games.ids().getFirst());
    }

    public String gameId() { return game.id(); }
    @Override public Phase phase() { return phase; }
    @Override public int turn() { return turn; }
    public long revision() { return revision; }
    /** The last event a game or the lobby reported, such as "battle" or "joined". */
    public String event() { return event; }
    /** The id of the match last started, or null before the first start. */
    public UUID matchId() { return matchId; }

    /** Chooses the game in the lobby or after a finish; seated players keep their places in order. */
    public String selectGame(String id) {
        if (phase == Phase.PLAYING) return "in_progress";
        var next = Games.create(id);
        if (next == null) return "unknown_game";
        var occupants = Arrays.stream(seats).filter(seat -> seat.id() != null).toList();
        game = next;
        seats = new Seat[next.seats()];
        for (int i = 0; i < seats.length; i++) seats[i] = i < occupants.size() ? occupants.get(i) : empty();
        phase = Phase.LOBBY;
        winner = -1;
        changed("game", -1);
        return "";
    }

    public String join(UUID player, String name) {
        if (phase != Phase.LOBBY) return "not_in_lobby";
        if (seatOf(player) >= 0) return "already_seated";
        return sit(new Seat(player, name, false, difficulty, 0, 0), "joined");
    }

    public String leave(UUID player) {
        if (phase != Phase.LOBBY) return "not_in_lobby";
        int seat = seatOf(player);
        if (seat < 0) return "not_seated";
        seats[seat] = empty();
        changed("left", seat);
        return "";
    }

    /** A bot is a seat with a random id. */
    public String addBot() {
        if (phase != Phase.LOBBY) return "not_in_lobby";
        int free = free();
        return sit(new Seat(UUID.randomUUID(), "Bot " + (free + 1), true, difficulty, 0, 0), "bot_added");
    }

    /** Removes the last bot. */
    public String removeBot() {
        if (phase != Phase.LOBBY) return "not_in_lobby";
        for (int seat = seats.length - 1; seat >= 0; seat--)
            if (seats[seat].automated()) {
                seats[seat] = empty();
                changed("bot_removed", seat);
                return "";
            }
        return "no_bot";
    }

    /** The bot level of the whole table; bots are rebuilt at the new level. */
    public void setBotDifficulty(BotDifficulty level) {
        difficulty = level;
        bots.clear();
        changed("bot_level", -1);
    }

    /** The seated player's choice of table look; the first seat's choice dresses the table. */
    public String setAppearance(UUID player, TableAppearance appearance) {
        int seat = seatOf(player);
        if (seat < 0) return "not_seated";
        var old = seats[seat];
        seats[seat] = new Seat(old.id(), old.name(), old.automated(), difficulty, appearance.encode(), 0);
        changed("appearance", seat);
        return "";
    }

    /** Starts a new match: at least two occupied seats, the first of them to play. */
    public String start() {
        if (phase == Phase.PLAYING) return "in_progress";
        if (Arrays.stream(seats).filter(seat -> seat.id() != null).count() < 2) return "not_enough_players";
        bots.clear();
        matchId = UUID.randomUUID();
        phase = Phase.PLAYING;
        winner = -1;
        turn = -1;
        passTurn();
        game.start(this, random);
        changed("started", -1);
        return "";
    }

    /** A game action, or the rematch a finished game offers. */
    public String act(UUID player, String action, int target, long revision) {
        if (action.equals("rematch")) return phase != Phase.FINISHED ? "not_finished" : seatOf(player) < 0 ? "not_seated" : start();
        return game.apply(this, player, action, target, revision);
    }

    public View view(UUID recipient) {
        var build = new ViewBuild();
        game.populate(this, build, recipient);
        int yours = seatOf(recipient);
        var shown = new ArrayList<Seat>();
        for (int i = 0; i < seats.length; i++) {
            var seat = seats[i];
            shown.add(new Seat(seat.id(), seat.name(), seat.automated(), difficulty, seat.appearance(),
                    i < build.counts.length ? build.counts[i] : 0));
        }
        var buttons = build.buttons;
        if (phase == Phase.LOBBY) {
            buttons = new ArrayList<>(buttons);
            boolean free = free() >= 0;
            if (yours < 0 && free) buttons.add("join");
            if (yours >= 0) buttons.add("leave");
            if (free) buttons.add("add_bot");
            if (shown.stream().anyMatch(Seat::automated)) buttons.add("remove_bot");
            if (shown.stream().filter(seat -> seat.id() != null).count() >= 2) buttons.add("start");
        }
        String hint = build.hintKey.isEmpty() && phase == Phase.LOBBY ? game.hintKey() : build.hintKey;
        return new View(game.id(), phase, yours, turn, revision, winner, List.copyOf(shown), build.hand,
                build.deckCount, build.pieces, build.moves, List.copyOf(buttons), hint, build.chess, build.ages);
    }

    /**
     * Lets every bot seat choose from its own view, then plays the first seat's choice: one bot move
     * per call, so every bot sees each change, its own among them, before the next move follows.
     */
    public void botTurn() {
        int mover = -1;
        Move chosen = null;
        for (int seat = 0; seat < seats.length && phase == Phase.PLAYING; seat++) {
            if (!seats[seat].automated()) continue;
            var move = bots.computeIfAbsent(seat, ignored -> bot()).apply(view(seats[seat].id()));
            if (chosen == null && move != null) { chosen = move; mover = seat; }
        }
        if (chosen != null) act(seats[mover].id(), chosen.type(), chosen.target(), revision);
    }

    /** One bot for one seat and match; the searching bots keep state between calls. */
    private Function<View, Move> bot() {
        return switch (game.id()) {
            case "chess" -> new ChessBot(difficulty)::choose;
            case "checkers" -> new CheckersBot(difficulty)::choose;
            case "memory" -> new MemoryBot(difficulty)::choose;
            case "connect4" -> new ConnectFourBot(difficulty)::choose;
            case "wonders" -> AgesBot::choose;
            case "discard", "effects" -> DiscardBot::choose;
            case "dominoes" -> DominoBot::choose;
            case "draft" -> DraftBot::choose;
            case "reversi" -> ReversiBot::choose;
            // war has one move: draw
            default -> view -> view.allows("draw", -1) ? new Move("draw", -1) : null;
        };
    }

    @Override
    public String validateTurn(UUID actor, long revision) {
        if (phase != Phase.PLAYING) return "not_playing";
        int seat = seatOf(actor);
        if (seat < 0) return "not_seated";
        if (turn >= 0 && seat != turn) return "not_your_turn";
        return revision == this.revision ? "" : "stale_revision";
    }

    @Override
    public int seatOf(UUID actor) {
        for (int seat = 0; actor != null && seat < seats.length; seat++)
            if (actor.equals(seats[seat].id())) return seat;
        return -1;
    }

    @Override
    public void passTurn() {
        for (int step = 1; step <= seats.length; step++) {
            int next = Math.floorMod(turn + step, seats.length);
            if (occupied(next)) {
                turn = next;
                return;
            }
        }
    }

    @Override
    public void changed(String event, int seat) {
        revision++;
        this.event = event;
    }

    @Override
    public void finish(int winner, String event, int seat) {
        phase = Phase.FINISHED;
        this.winner = winner;
        changed(event, seat);
    }

    @Override public boolean occupied(int seat) { return seat >= 0 && seat < seats.length && seats[seat].id() != null; }
    @Override public void setTurn(int seat) { turn = seat; }

    private Seat empty() { return new Seat(null, "", false, difficulty, 0, 0); }

    private int free() {
        for (int seat = 0; seat < seats.length; seat++) if (seats[seat].id() == null) return seat;
        return -1;
    }

    private String sit(Seat seat, String event) {
        int free = free();
        if (free < 0) return "table_full";
        seats[free] = seat;
        changed(event, free);
        return "";
    }
}
