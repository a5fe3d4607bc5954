/*
 * A validated colour-and-number card with a two-digit id encoding.
 */
package fr.rallenix.core;

/** Card with colour 0–3 and number 0–9. */
public record Card(int color, int number) {
    public Card {
        if (color < 0 || color > 3 || number < 0 || number > 9)
            throw new IllegalArgumentException("Invalid card");
    }

    /** Compact identifier (0–39). */
    public int id() { return color * 10 + number; }

    public static Card fromId(int id) {
        if (id < 0 || id >= 40) throw new IllegalArgumentException("Invalid card ID");
        // Inverse of id(): the tens digit is the colour and the units digit the number, e.g. 23
        // gives colour 2, number 3.
        return new Card(id / 10, id % 10);
    }

    /** Same colour or same number. */
    public boolean matches(Card other) { return color == other.color || number == other.number; }
}
