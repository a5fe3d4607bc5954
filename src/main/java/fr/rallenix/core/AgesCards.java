/*
 * Groups the Altag card list into buildings by card key when the class loads. Each card's raw
 * fields become a display Face of symbol amounts, and loading fails if cards sharing a key
 * disagree. Hand-id lookups go through a map built from those groups, and a building's position in
 * the list gives its model number.
 */
package fr.rallenix.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Presentation facts derived from the Altag card list, grouped by card key. */
public final class AgesCards {
    private AgesCards() {}

    public static final int MODEL_BASE = 72;

    public record Amount(String symbol, int value) {}

    /** Labels and art shared by every card with the same key; all of them must have identical rules. */
    public record Face(String key, int age, int family, List<Amount> cost, List<Amount> production,
            boolean choice, List<Amount> gain, int special, int chainFrom, int chainTo) {
        public String nameKey() { return "ages.name." + key; }
        public String model() { return "building_" + key; }
    }

    /**
     * handIds and minimumPlayers are parallel: the n-th entry of each comes from the same card.
     */
    public record Building(Face face, List<Integer> handIds, List<Integer> minimumPlayers) {}

    private static final List<Building> BUILDINGS = build();
    /**
     * Must stay after BUILDINGS: static initializers run in order, and byHand reads BUILDINGS,
     * which would still be null if the two swapped.
     */
    private static final Map<Integer, Building> BY_HAND = byHand();

    public static List<Building> buildings() { return BUILDINGS; }
    public static Face face(int handId) {
        Building building = BY_HAND.get(handId);
        return building == null ? null : building.face();
    }

    public static int modelData(int handId) {
        Building building = BY_HAND.get(handId);
        // Model numbers follow list order, e.g. the third building gives 72 + 2 = 74; unknown hand
        // ids give 0.
        return building == null ? 0 : MODEL_BASE + BUILDINGS.indexOf(building);
    }

    public static String model(int handId) {
        var face = face(handId);
        return face == null ? "card" : face.model();
    }

    private static List<Building> build() {
        // The LinkedHashMap keeps keys in their first-seen order in AgesCard.ALL, which fixes the
        // building order and so the model numbers.
        var groups = new LinkedHashMap<String, List<AgesCard>>();
        for (var card : AgesCard.ALL) groups.computeIfAbsent(card.key, ignored -> new ArrayList<>()).add(card);
        var buildings = new ArrayList<Building>();
        for (var entry : groups.entrySet()) {
            var cards = entry.getValue();
            var face = describe(cards.getFirst());
            // Record equality compares every Face field, lists element by element, so any
            // difference throws during class initialization.
            for (var card : cards) if (!describe(card).equals(face))
                throw new IllegalStateException("Different rules for " + entry.getKey());
            buildings.add(new Building(face, cards.stream().map(AgesCard::handId).toList(),
                    cards.stream().map(card -> card.min).toList()));
        }
        return List.copyOf(buildings);
    }

    private static Map<Integer, Building> byHand() {
        var result = new HashMap<Integer, Building>();
        for (var building : BUILDINGS) for (int id : building.handIds()) result.put(id, building);
        return Map.copyOf(result);
    }

    private static Face describe(AgesCard card) {
        var cost = new ArrayList<Amount>();
        var production = new ArrayList<Amount>();
        var gain = new ArrayList<Amount>();
        // Symbol names carry the resource index, so resource i becomes resource.i. Each resource
        // whose bit is set in prodRes yields prodCount of it.
        for (int i = 0; i < AgesCard.RES.length; i++) {
            int needed = AgesCard.qty(card.cost, AgesCard.RES[i]);
            if (needed > 0) cost.add(new Amount("resource." + i, needed));
            if ((card.prodRes & AgesCard.RES[i]) != 0)
                production.add(new Amount("resource." + i, card.prodCount));
        }
        if (card.costCoins > 0) cost.add(new Amount("coins", card.costCoins));
        if (card.coins > 0) gain.add(new Amount("coins", card.coins));
        if (card.vp > 0) gain.add(new Amount("points", card.vp));
        if (card.military > 0) gain.add(new Amount("shields", card.military));
        if (card.science > 0) gain.add(new Amount("science." + card.science, 1));
        // Special 21 adds one each of resources 0–3 and special 20 one each of resources 4–6; both
        // also mark the production as a choice below.
        if (card.special == 20 || card.special == 21) {
            int from = card.special == 21 ? 0 : 4;
            int to = card.special == 21 ? 4 : 7;
            for (int i = from; i < to; i++) production.add(new Amount("resource." + i, 1));
        }
        return new Face(card.key, card.age, card.type, List.copyOf(cost), List.copyOf(production),
                card.prodOr || card.special == 21 || card.special == 20, List.copyOf(gain),
                card.special, card.chainFrom, card.chainTo);
    }
}
