package fr.rallenix.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One physical Altag card. A cost packs three bits per resource: octal digit i is the amount of
 * resource i, so 0102 is two of resource 0 and one of resource 2.
 */
final class AgesCard {
    /** Resource bits; index i is symbol "resource.i". 0-3 are raw, 4-6 made goods. */
    static final int[] RES = {1, 2, 4, 8, 16, 32, 64};
    /** Every key has these copies, so an age deck holds 7 cards per player for 2 to 7 players. */
    private static final int[] MINS = {2, 2, 3, 4, 5, 6, 7};
    static final List<AgesCard> ALL = cards();

    private static List<AgesCard> cards() {
        var all = new ArrayList<AgesCard>();
        // key, age, type (0 raw, 1 goods, 2 civic, 3 trade, 4 military, 5 science), cost, costCoins,
        // prodRes, prodCount, prodOr (1 = one of), coins, vp, military, science, special, chainFrom, chainTo
        add(all, "lumber", 1, 0, 0, 0, 0b1, 1, 0, 0, 0, 0, 0, 0, 0, 0);
        add(all, "quarry", 1, 0, 0, 1, 0b110, 1, 1, 0, 0, 0, 0, 0, 0, 0);
        add(all, "loom", 1, 1, 0, 0, 0b1000000, 1, 0, 0, 0, 0, 0, 0, 0, 0);
        add(all, "altar", 1, 2, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 2);
        add(all, "tavern", 1, 3, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0);
        add(all, "palisade", 1, 4, 01, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0);
        add(all, "school", 1, 5, 0100, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1);
        add(all, "sawmill", 2, 0, 0, 1, 0b1, 2, 0, 0, 0, 0, 0, 0, 0, 0);
        add(all, "foundry", 2, 0, 0, 1, 0b1000, 2, 0, 0, 0, 0, 0, 0, 0, 0);
        add(all, "market", 2, 3, 010, 0, 0, 0, 0, 0, 0, 0, 0, 21, 0, 0);
        add(all, "forum", 2, 3, 0200, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0);
        add(all, "statue", 2, 2, 02000, 0, 0, 0, 0, 0, 4, 0, 0, 0, 2, 3);
        add(all, "walls", 2, 4, 030, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0);
        add(all, "library", 2, 5, 01000020, 0, 0, 0, 0, 0, 0, 0, 2, 0, 1, 4);
        add(all, "palace", 3, 2, 01111111, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0);
        add(all, "gardens", 3, 2, 0201, 0, 0, 0, 0, 0, 5, 0, 0, 0, 3, 0);
        add(all, "senate", 3, 2, 0102020, 0, 0, 0, 0, 0, 6, 0, 0, 0, 0, 0);
        add(all, "harbor", 3, 3, 01001001, 0, 0, 0, 0, 4, 3, 0, 0, 0, 0, 0);
        add(all, "fortress", 3, 4, 03100, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0);
        add(all, "observatory", 3, 5, 0112000, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0);
        add(all, "academy", 3, 5, 010200, 0, 0, 0, 0, 0, 0, 0, 1, 0, 4, 0);
        return List.copyOf(all);
    }

    final int id, age, type, cost, costCoins, prodRes, prodCount, coins, vp, military, science, special, chainFrom, chainTo, min;
    final String key;
    final boolean prodOr;

    private AgesCard(int id, String key, int min, int... v) {
        this.id = id;
        this.key = key;
        this.min = min;
        age = v[0]; type = v[1]; cost = v[2]; costCoins = v[3]; prodRes = v[4]; prodCount = v[5];
        prodOr = v[6] == 1; coins = v[7]; vp = v[8]; military = v[9]; science = v[10];
        special = v[11]; chainFrom = v[12]; chainTo = v[13];
    }

    private static void add(List<AgesCard> all, String key, int... values) {
        for (int min : MINS) all.add(new AgesCard(all.size(), key, min, values));
    }

    static AgesCard byId(int id) { return ALL.get(id); }

    /** The amount of one resource (a RES bit) in a packed cost. */
    static int qty(int cost, int res) { return cost >> 3 * Integer.numberOfTrailingZeros(res) & 7; }

    int handId() { return 1000 + id; }
}
