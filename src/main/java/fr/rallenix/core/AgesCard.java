package fr.rallenix.core;

import java.util.List;

// PLACEHOLDER to be written
final class AgesCard {
    static final int[] RES = {1, 2, 4, 8, 16, 32, 64};
    static final List<AgesCard> ALL = List.of();
    final String key = ""; final int age = 0, type = 0, cost = 0, costCoins = 0, prodRes = 0, prodCount = 0, coins = 0, vp = 0, military = 0, science = 0, special = 0, chainFrom = 0, chainTo = 0, min = 0; final boolean prodOr = false;
    static AgesCard byId(int id) { return null; }
    static int qty(int cost, int res) { return 0; }
    int handId() { return 1000; }
}
