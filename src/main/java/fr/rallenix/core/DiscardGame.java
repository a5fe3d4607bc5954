/*
 * Runs a shedding card game for up to four seats, with optional effect cards. start deals from a
 * shuffled 40-card deck and turns one card onto the pile. apply either draws a card or plays a
 * matching card from the hand, then picks the next seat through next, whose result depends on the
 * shared direction. Emptying a hand wins at once. populate builds each recipient's view from the
 * same hands, deck and pile.
 */
package fr.rallenix.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/** Discard, and with effects on, numbers 0 skip, 1 reverse, 2 draw two aimed at the next seat. */
final class DiscardGame implements Game {
    private static final int HAND = 7;
    private final boolean effects;
    /**
     * One hand per seat index, including empty seats, so seat numbers index the list directly.
     */
    private final List<List<Integer>> hands = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    private final List<Integer> deck = new ArrayList<>();
    /** The last card is the top. */
    private final List<Integer> pile = new ArrayList<>();
    /**
     * Kept from start so that take can reshuffle the refilled deck with the same source.
     */
    private Random random;
    /**
     * direction is +1 or -1 and is flipped by a reverse; players counts the seats dealt in at
     * start.
     */
    private int direction = 1, players;

    DiscardGame(boolean effects) { this.effects = effects; }
    @Override public String id() { return effects ? "effects" : "discard"; }
    @Override public int seats() { return 4; }
    @Override public String countKey() { return "cards"; }
    @Override public String hintKey() { return "lobby.hint." + id(); }
    @Override public String controlsKey() { return "controls." + id(); }
    @Override public String startKey() { return "start." + id(); }
    @Override public void clear() { hands.forEach(List::clear); deck.clear(); pile.clear(); direction = 1; players = 0; }

    @Override
    public void start(TableSession session, Random random) {
        clear();
        this.random = random;
        // The card numbers used below come from id % 10, so ids 0..39 give four cards of each
        // number.
        for (int id = 0; id < 40; id++) deck.add(id);
        Collections.shuffle(deck, random);
        for (int seat = 0; seat < 4; seat++)
            if (session.occupied(seat)) {
                players++;
                // Each seat takes cards from the end of the shuffled deck, and the pile starts
                // with the next card from the end.
                for (int i = 0; i < HAND; i++) hands.get(seat).add(deck.removeLast());
            }
        pile.add(deck.removeLast());
    }

    private boolean fits(int card) { return Card.fromId(card).matches(Card.fromId(pile.getLast())); }

    /** The next occupied seat in the direction of play. */
    private int next(TableSession session, int seat) {
        // floorMod keeps the index in 0..3 when direction is -1; for example seat 0 going
        // backwards gives 3. This loop needs at least one occupied seat to end.
        do seat = Math.floorMod(seat + direction, 4); while (!session.occupied(seat));
        return seat;
    }

    /** Takes one card; an empty deck is first refilled from the pile under its top. Takes none when both are empty. */
    private void take(int seat) {
        if (deck.isEmpty()) {
            deck.addAll(pile.subList(0, pile.size() - 1));
            // Every card but the top leaves the pile, so the pile keeps its top and the deck gets
            // the rest.
            pile.subList(0, pile.size() - 1).clear();
            Collections.shuffle(deck, random);
        }
        if (!deck.isEmpty()) hands.get(seat).add(deck.removeLast());
    }

    @Override
    public String apply(TableSession session, UUID actor, String action, int target, long revision) {
        String error = session.validateTurn(actor, revision);
        if (!error.isEmpty()) return error;
        int seat = session.turn();
        var hand = hands.get(seat);
        if (action.equals("draw")) {
            take(seat);
            // Drawing always ends the turn, even when no card could be taken.
            session.setTurn(next(session, seat));
            session.changed("drew", seat);
            return "";
        }
        if (!action.equals("play")) return "invalid_action";
        // target is an index into the mover's hand, not a card id.
        if (target < 0 || target >= hand.size() || !fits(hand.get(target))) return "illegal_move";
        int number = hand.get(target) % 10;
        pile.add(hand.remove(target));
        // A hand emptied by any card wins before that card's effect applies.
        if (hand.isEmpty()) {
            session.finish(seat, "played", seat);
            return "";
        }
        int to = next(session, seat);
        // Skip: with seats 0, 1 and 2 occupied and direction 1, seat 0 playing a 0 moves the turn
        // from 1 on to 2.
        if (effects && number == 0) to = next(session, to);
        if (effects && number == 1) {
            direction = -direction;
            // With two players a reverse acts as a skip.
            to = players == 2 ? seat : next(session, seat);
        }
        // Draw two: the next seat takes two cards and loses its turn.
        if (effects && number == 2) {
            take(to);
            take(to);
            to = next(session, to);
        }
        session.setTurn(to);
        session.changed("played", seat);
        return "";
    }

    @Override
    public void populate(TableSession session, ViewBuild view, UUID recipient) {
        int seat = session.seatOf(recipient);
        // One count per seat index, so empty seats report 0.
        view.counts = hands.stream().mapToInt(List::size).toArray();
        view.deckCount = deck.size();
        // A recipient with no seat sees an empty hand.
        view.hand = seat < 0 ? List.of() : List.copyOf(hands.get(seat));
        view.playable = new ArrayList<>();
        view.moves = new ArrayList<>();
        view.pieces = new ArrayList<>();
        if (!pile.isEmpty()) {
            view.pieces.add(new TableGame.Piece(30000, -1, .28, .16, .45, 0, .32f, "deck", "draw"));
            view.pieces.add(new TableGame.Piece(30001, pile.getLast(), .61, .16, .45, 0, .32f, "card", ""));
        }
        if (session.phase() == TableGame.Phase.PLAYING && seat == session.turn()) {
            for (int i = 0; i < view.hand.size(); i++)
                if (fits(view.hand.get(i))) {
                    view.playable.add(i);
                    view.moves.add(new TableGame.Move("play", i));
                }
            // Drawing is always offered to the mover, even when a card could be played.
            view.moves.add(new TableGame.Move("draw", -1));
            view.buttons = List.of("draw");
        }
        if (session.phase() == TableGame.Phase.FINISHED) view.buttons = List.of("rematch");
    }
}
