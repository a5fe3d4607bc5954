/*
 * Immutable snapshot of each city's public Altag state; the lists are copied at construction, so
 * later changes to the caller's lists don't show through.
 */
package fr.rallenix.core;

import java.util.List;

/** Public per-city Altag state. */
public record AgesState(List<City> cities) {
    public AgesState {
        cities = List.copyOf(cities);
    }

    public record City(int wonder, int stage, int coins, int shields, int war,
            int defeats, boolean freeUsed, List<Integer> buildings) {
        public City {
            buildings = List.copyOf(buildings);
        }
    }
}
