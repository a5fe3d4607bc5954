package fr.rallenix.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.stream.IntStream;

/**
 * Altag: three ages of simultaneous picks. Each round every seat plays, spends on its wonder or
 * discards one card of its hand, then hands pass; the most points at the end win.
 */
final class AgesGame implements Game {
    private static final int SEATS = 7, HAND = 7, STAGES = 3;
    /**
     * Middle stage of each wonder: {points, coins, shields, power}; power 1 = a free build once per
     * age, 2 = salvage. The first stage gives 3 points, the last 7.
     */
    private static final int[][] MIDDLE = {{0, 0, 0, 1}, {0, 0, 0, 2}, {0, 0, 2, 0}, {0, 9, 0, 0},
            {5, 0, 0, 0}, {0, 0, 2, 0}, {0, 9, 0, 0}};

    // Package-private so tests can set a position.
    final boolean[] seated = new boolean[SEATS], freeUsed = new boolean[SEATS];
    final int[] wonder = new int[SEATS], stage = new int[SEATS], coins = new int[SEATS], war = new int[SEATS],
            defeats = new int[SEATS];
    final List<List<Integer>> hands = new ArrayList<>(), built = new ArrayList<>();
    final List<Integer> pile = new ArrayList<>();
    int age, salvager = -1;
    private final TableGame.Move[] picks = new TableGame.Move[SEATS];
    private Random random;

    AgesGame() {
        for (int s = 0; s < SEATS; s++) { hands.add(new ArrayList<>()); built.add(new ArrayList<>()); }
    }

    @Override public String id() { return "wonders"; }
    @Override public int seats() { return SEATS; }
    @Override public String countKey() { return "points"; }
    @Override public String hintKey() { return "lobby.hint.wonders"; }
    @Override public String controlsKey() { return "controls.wonders"; }
    @Override public String startKey() { return "start.wonders"; }

    @Override
    public void clear() {
        for (int[] values : new int[][]{wonder, stage, coins, war, defeats}) Arrays.fill(values, 0);
        Arrays.fill(seated, false);
        Arrays.fill(freeUsed, false);
        Arrays.fill(picks, null);
        hands.forEach(List::clear);
        built.forEach(List::clear);
        pile.clear();
        age = 0;
        salvager = -1;
    }

    @Override
    public void start(TableSession session, Random random) {
        clear();
        this.random = random;
        var order = new ArrayList<>(List.of(0, 1, 2, 3, 4, 5, 6));
        Collections.shuffle(order, random);
        for (int s = 0; s < SEATS; s++) {
            seated[s] = session.occupied(s);
            wonder[s] = order.get(s);
            coins[s] = seated[s] ? 3 : 0;
        }
        deal(1);
        session.setTurn(-1);
    }

    private void deal(int next) {
        age = next;
        Arrays.fill(freeUsed, false);
        int players = (int) IntStream.range(0, SEATS).filter(s -> seated[s]).count();
        var deck = new ArrayList<Integer>();
        for (var card : AgesCard.ALL) if (card.age == age && card.min <= players) deck.add(card.id);
        Collections.shuffle(deck, random);
        for (int s = 0; s < SEATS; s++) for (int i = 0; seated[s] && i < HAND; i++) hands.get(s).add(deck.removeLast());
    }

    /** {points, coins, shields, power} of stage s of wonder w. */
    private static int[] reward(int w, int s) { return s == 1 ? MIDDLE[w] : new int[]{s == 0 ? 3 : 7, 0, 0, 0}; }

    private boolean power(int s, int power) { return stage[s] > 1 && MIDDLE[wonder[s]][3] == power; }

    private boolean freeBuild(int s) { return power(s, 1) && !freeUsed[s]; }

    private int next(int s, int step) {
        do s = Math.floorMod(s + step, SEATS); while (!seated[s]);
        return s;
    }

    private int[] neighbours(int s) {
        return next(s, 1) == next(s, -1) ? new int[]{next(s, 1)} : new int[]{next(s, 1), next(s, -1)};
    }

    private int shields(int s) {
        int sum = stage[s] > 1 ? MIDDLE[wonder[s]][2] : 0;
        for (int id : built.get(s)) sum += AgesCard.byId(id).military;
        return sum;
    }

    /** Units of a packed cost the seat's production leaves short; its wonder yields one of resource wonder. */
    private int lacking(int s, int cost) {
        int[] need = new int[7];
        for (int i = 0; i < 7; i++) need[i] = AgesCard.qty(cost, AgesCard.RES[i]);
        need[wonder[s]]--;
        var choices = new ArrayList<Integer>();
        for (int id : built.get(s)) {
            var card = AgesCard.byId(id);
            int options = card.special == 21 ? 0b1111 : card.special == 20 ? 0b1110000 : card.prodOr ? card.prodRes : 0;
            if (options != 0) choices.add(options);
            else for (int i = 0; i < 7; i++) if ((card.prodRes & AgesCard.RES[i]) != 0) need[i] -= card.prodCount;
        }
        return lacking(need, choices, 0);
    }

    /** Tries each choice card on each resource it offers, keeping the fewest units left. */
    private static int lacking(int[] need, List<Integer> choices, int from) {
        if (from == choices.size()) return Arrays.stream(need).map(n -> Math.max(n, 0)).sum();
        int best = lacking(need, choices, from + 1);
        for (int i = 0; i < 7; i++) if ((choices.get(from) & AgesCard.RES[i]) != 0 && need[i] > 0) {
            need[i]--;
            best = Math.min(best, lacking(need, choices, from + 1));
            need[i]++;
        }
        return best;
    }

    /** Coins to build the card: 0 by chain, else its coins plus 2 per lacking resource; -1 when a building has its key. */
    private int price(int s, AgesCard card) {
        boolean chained = false;
        for (int id : built.get(s)) {
            var other = AgesCard.byId(id);
            if (other.key.equals(card.key)) return -1;
            chained |= card.chainFrom > 0 && other.chainTo == card.chainFrom;
        }
        return chained ? 0 : card.costCoins + 2 * lacking(s, card.cost);
    }

    private boolean canPlay(int s, AgesCard card) {
        int price = price(s, card);
        return price >= 0 && (price <= coins[s] || freeBuild(s));
    }

    /** Coins for the seat's next stage: stage s of wonder w costs s + 2 of resource (w + s + 1) % 7. */
    private int stagePrice(int s) { return 2 * lacking(s, stage[s] + 2 << 3 * ((wonder[s] + stage[s] + 1) % 7)); }

    private boolean canWonder(int s) { return stage[s] < STAGES && stagePrice(s) <= coins[s]; }

    private int score(int s) {
        int points = war[s] + coins[s] / 3;
        int[] science = new int[5];
        for (int id : built.get(s)) {
            var card = AgesCard.byId(id);
            points += card.vp;
            science[card.science]++;
        }
        for (int i = 0; i < stage[s]; i++) points += reward(wonder[s], i)[0];
        return points + science[1] * science[1] + science[2] * science[2] + science[4] * science[4]
                + 7 * Math.min(science[1], Math.min(science[2], science[4]));
    }

    /** War points the seat takes from its neighbours with extra shields: 1, 3, 5 by age for more, -1 for fewer. */
    private int battle(int s, int extra) {
        int sum = 0;
        for (int n : neighbours(s)) {
            int compared = Integer.compare(shields(s) + extra, shields(n));
            sum += compared > 0 ? 2 * age - 1 : compared < 0 ? -1 : 0;
        }
        return sum;
    }

    @Override
    public String apply(TableSession session, UUID actor, String action, int target, long revision) {
        String error = session.validateTurn(actor, revision);
        if (!error.isEmpty()) return error;
        int s = session.seatOf(actor);
        // While a seat salvages, the turn is its own, so no other seat gets here.
        if (salvager >= 0) {
            if (action.equals("salvage")) {
                if (target < 0 || target >= pile.size() || price(s, AgesCard.byId(pile.get(target))) < 0) return "illegal_move";
                build(s, pile.remove(target));
            } else if (!action.equals("skip")) return "invalid_action";
            salvager = -1;
            proceed(session, s, action);
            return "";
        }
        if (!List.of("play", "wonder", "discard").contains(action)) return "invalid_action";
        if (picks[s] != null) return "already_picked";
        var hand = hands.get(s);
        if (target < 0 || target >= hand.size()) return "illegal_move";
        if (action.equals("play") && !canPlay(s, AgesCard.byId(hand.get(target)))
                || action.equals("wonder") && !canWonder(s)) return "illegal_move";
        picks[s] = new TableGame.Move(action, target);
        if (IntStream.range(0, SEATS).anyMatch(other -> seated[other] && picks[other] == null)) session.changed("picked", s);
        else resolve(session, s);
        return "";
    }

    private void build(int s, int id) {
        built.get(s).add(id);
        coins[s] += AgesCard.byId(id).coins;
    }

    /** Carries out every pick, passes the hands and discards the last cards of an age. */
    private void resolve(TableSession session, int seat) {
        for (int s = 0; s < SEATS; s++) {
            if (picks[s] == null) continue;
            int id = hands.get(s).get(picks[s].target());
            switch (picks[s].type()) {
                case "play" -> {
                    int price = price(s, AgesCard.byId(id));
                    // The free build serves the first play that would cost coins.
                    if (price > 0 && freeBuild(s)) { freeUsed[s] = true; price = 0; }
                    coins[s] -= price;
                    build(s, id);
                }
                case "wonder" -> {
                    coins[s] -= stagePrice(s);
                    int[] reward = reward(wonder[s], stage[s]++);
                    coins[s] += reward[1];
                    if (reward[3] == 2) salvager = s;
                }
                default -> { coins[s] += 3; pile.add(id); }
            }
            hands.get(s).remove(picks[s].target());
            picks[s] = null;
        }
        // Hands pass to the next seat in ages 1 and 3, to the previous one in age 2.
        var old = new ArrayList<>(hands);
        for (int s = 0; s < SEATS; s++) if (seated[s]) hands.set(next(s, age == 2 ? -1 : 1), old.get(s));
        if (hands.get(seat).size() == 1) for (var hand : hands) { pile.addAll(hand); hand.clear(); }
        proceed(session, seat, "round");
    }

    /** Waits for a salvage, else ends the age when hands are empty (war, then the next age or the end). */
    private void proceed(TableSession session, int seat, String event) {
        if (salvager >= 0 && !pile.isEmpty()) {
            session.setTurn(salvager);
            session.changed("salvage", salvager);
            return;
        }
        salvager = -1;
        session.setTurn(-1);
        if (hands.get(seat).isEmpty()) {
            for (int s = 0; s < SEATS; s++) if (seated[s]) {
                war[s] += battle(s, 0);
                for (int n : neighbours(s)) if (shields(s) < shields(n)) defeats[s]++;
            }
            if (age == 3) {
                int best = IntStream.range(0, SEATS).filter(s -> seated[s]).map(this::score).max().orElse(0);
                int[] top = IntStream.range(0, SEATS).filter(s -> seated[s] && score(s) == best).toArray();
                session.finish(top.length == 1 ? top[0] : -1, top.length == 1 ? "played" : "tied", seat);
                return;
            }
            deal(age + 1);
            event = "age";
        }
        session.changed(event, seat);
    }

    @Override
    public void populate(TableSession session, ViewBuild view, UUID recipient) {
        if (session.phase() == TableGame.Phase.LOBBY) return;
        view.counts = IntStream.range(0, SEATS).map(s -> seated[s] ? score(s) : 0).toArray();
        view.ages = new AgesState(IntStream.range(0, SEATS).mapToObj(s -> new AgesState.City(wonder[s], stage[s],
                coins[s], shields(s), war[s], defeats[s], freeUsed[s], built.get(s))).toList());
        // Each seated city shows its wonder in its area of the table.
        view.pieces = IntStream.range(0, SEATS).filter(s -> seated[s]).mapToObj(s -> new TableGame.Piece(900 + s, wonder[s],
                Layouts.seatCenter(s, SEATS)[0], .14, Layouts.seatCenter(s, SEATS)[1], (float) Layouts.seatYaw(s, SEATS),
                .2f, "wonder", "")).toList();
        if (session.phase() == TableGame.Phase.FINISHED) {
            view.buttons = List.of("rematch");
            return;
        }
        int me = session.seatOf(recipient);
        if (me < 0) return;
        view.deckCount = hands.get(me).size();
        var moves = new ArrayList<TableGame.Move>();
        var shown = salvager == me ? pile : hands.get(me);
        for (int i = 0; i < shown.size(); i++) {
            var card = AgesCard.byId(shown.get(i));
            if (salvager == me) {
                if (price(me, card) >= 0) moves.add(new TableGame.Move("salvage", i));
            } else if (salvager < 0 && picks[me] == null) {
                if (canPlay(me, card)) moves.add(new TableGame.Move("play", i));
                if (canWonder(me)) moves.add(new TableGame.Move("wonder", i));
                moves.add(new TableGame.Move("discard", i));
            }
        }
        if (salvager == me) moves.add(new TableGame.Move("skip", -1));
        view.hand = shown.stream().map(id -> id + 1000).toList();
        view.moves = moves;
        view.buttons = moves.stream().map(TableGame.Move::type).distinct().toList();
    }

    /** The position the view shows, for the bot. */
    static AgesGame publicPosition(TableGame.View view) {
        var game = new AgesGame();
        for (int s = 0; s < SEATS; s++) {
            var city = view.ages().cities().get(s);
            game.seated[s] = view.seats().get(s).id() != null;
            game.wonder[s] = city.wonder();
            game.stage[s] = city.stage();
            game.coins[s] = city.coins();
            game.war[s] = city.war();
            game.freeUsed[s] = city.freeUsed();
            game.built.get(s).addAll(city.buildings());
        }
        return game;
    }

    /** Rough worth of a move in points: what it adds to the score, shields and output, less the coins paid. */
    double botValue(int seat, TableGame.Move move, AgesCard card, int deckCount) {
        age = card.age;
        if (move.type().equals("discard")) return 1;
        if (move.type().equals("wonder")) {
            int[] reward = reward(wonder[seat], stage[seat]);
            return .5 + reward[0] + reward[1] / 3.0 + battle(seat, reward[2]) - battle(seat, 0)
                    + (reward[3] > 0 ? 3 : 0) - stagePrice(seat) / 3.0;
        }
        int price = move.type().equals("salvage") || freeBuild(seat) ? 0 : price(seat, card);
        int before = score(seat);
        built.get(seat).add(card.id);
        double value = score(seat) - before + (card.coins - price) / 3.0 + (card.chainTo > 0 ? 1 : 0);
        built.get(seat).removeLast();
        // Output is worth more with more rounds to come.
        int output = card.prodOr || card.special > 0 ? 1 : Integer.bitCount(card.prodRes) * card.prodCount;
        return value + output * ((3 - age) * 6 + deckCount) / 8.0 + battle(seat, card.military) - battle(seat, 0);
    }
}
