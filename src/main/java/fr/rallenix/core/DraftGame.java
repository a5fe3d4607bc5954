/*
 * Runs a draft in which every occupied seat picks one card from its hand at the same time. start
 * deals seven cards to each occupied seat. apply records each seat's choice and, when the last
 * seat has chosen, removes every chosen card into that seat's picks and passes each hand on to the
 * next occupied seat. Play ends when all hands are empty, and the seat with the highest total of
 * card numbers wins. populate shows each seat's picks laid out in its own area.
 */
package fr.rallenix.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/** Every seat picks one card of its hand at once; then the hands pass on. Picks are shown once all have picked. */
final class DraftGame implements Game {
    private static final int HAND = 7;
    /**
     * Not final because the passing step replaces the whole list.
     */
    private List<List<Integer>> hands = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    private final List<List<Integer>> picked = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    /** The hand index each seat chose this round, or -1. */
    private final int[] choice = {-1, -1, -1, -1};

    @Override public String id() { return "draft"; }
    @Override public int seats() { return 4; }
    @Override public String countKey() { return "points"; }
    @Override public String hintKey() { return "lobby.hint.draft"; }
    @Override public String controlsKey() { return "controls.draft"; }
    @Override public String startKey() { return "start.draft"; }
    @Override public void clear() { hands.forEach(List::clear); picked.forEach(List::clear); Arrays.fill(choice, -1); }

    @Override
    public void start(TableSession session, Random random) {
        clear();
        var deck = new ArrayList<Integer>();
        for (int id = 0; id < 40; id++) deck.add(id);
        Collections.shuffle(deck, random);
        for (int seat = 0; seat < 4; seat++)
            for (int i = 0; session.occupied(seat) && i < HAND; i++) hands.get(seat).add(deck.removeLast());
        // All seats pick at once, so no seat holds the turn; the choice array tracks which seats
        // still have to pick.
        session.setTurn(-1);
    }

    private int[] sums() {
        return picked.stream().mapToInt(cards -> cards.stream().mapToInt(card -> Card.fromId(card).number()).sum()).toArray();
    }

    @Override
    public String apply(TableSession session, UUID actor, String action, int target, long revision) {
        String error = session.validateTurn(actor, revision);
        if (!error.isEmpty()) return error;
        if (!action.equals("play")) return "invalid_action";
        int seat = session.seatOf(actor);
        // Each seat may choose only once per round, and a choice cannot be changed.
        if (choice[seat] >= 0) return "not_your_turn";
        if (target < 0 || target >= hands.get(seat).size()) return "illegal_move";
        choice[seat] = target;
        for (int other = 0; other < 4; other++)
            if (session.occupied(other) && choice[other] < 0) {
                session.changed("picked", seat);
                return "";
            }
        // All have picked: each pick is taken, and each hand passes to the next occupied seat.
        var passed = new ArrayList<>(hands);
        for (int from = 0; from < 4; from++) {
            if (!session.occupied(from)) continue;
            // The pick is removed before the hand moves on, so the next seat never sees it.
            picked.get(from).add(hands.get(from).remove(choice[from]));
            int to = from;
            // Hands pass toward higher seat numbers, skipping empty seats: with seats 0 and 2
            // occupied, 0's hand goes to 2 and 2's hand goes to 0.
            do to = (to + 1) % 4; while (!session.occupied(to));
            passed.set(to, hands.get(from));
        }
        hands = passed;
        Arrays.fill(choice, -1);
        // Every hand shrinks by one each round, so after seven rounds all hands are empty
        // together.
        if (hands.stream().allMatch(List::isEmpty)) {
            // Unoccupied seats score 0 and still count in the tie check.
            int winner = MemoryGame.best(sums());
            session.finish(winner, winner < 0 ? "tied" : "played", seat);
        } else session.changed("passed", seat);
        return "";
    }

    @Override
    public void populate(TableSession session, ViewBuild view, UUID recipient) {
        int seat = session.seatOf(recipient);
        view.counts = sums();
        view.hand = seat < 0 ? List.of() : List.copyOf(hands.get(seat));
        view.moves = new ArrayList<>();
        view.pieces = new ArrayList<>();
        // Moves are offered only until the recipient has chosen this round.
        if (session.phase() == TableGame.Phase.PLAYING && seat >= 0 && choice[seat] < 0)
            for (int i = 0; i < view.hand.size(); i++) view.moves.add(new TableGame.Move("play", i));
        // Each seat's picks lie in a row across its own area.
        for (int s = 0; s < 4; s++) {
            double[] center = Layouts.seatCenter(s, 4);
            double yaw = Math.toRadians(Layouts.seatYaw(s, 4));
            for (int k = 0; k < picked.get(s).size(); k++) {
                // Centres the row on the middle of a full hand: pick 0 sits .21 to one side and
                // pick 6 sits .21 to the other.
                double offset = (k - (HAND - 1) / 2.0) * .07;
                view.pieces.add(new TableGame.Piece(s * 100 + k, picked.get(s).get(k), center[0] + Math.cos(yaw) * offset, .16,
                        center[1] - Math.sin(yaw) * offset, (float) Layouts.seatYaw(s, 4), .2f, "card", ""));
            }
        }
        if (session.phase() == TableGame.Phase.FINISHED) view.buttons = List.of("rematch");
    }
}
