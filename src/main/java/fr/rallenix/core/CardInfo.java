/*
 * Turns a hand id into localized text lines, trying classic cards, then dominoes, then Altag
 * faces, with an empty list for anything else. Every label comes from the given key-to-text
 * function.
 */
package fr.rallenix.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Builds readable player-facing card details. */
public final class CardInfo {
    private CardInfo() {}

    private static String amounts(List<AgesCards.Amount> values, boolean choice,
            Function<String, String> text) {
        // Choice lists join with a slash and fixed lists with commas. Science symbols drop the
        // count, e.g. "2" plus the coins text against the science name alone.
        return String.join(choice ? " / " : ", ", values.stream().map(value -> {
            String name = text.apply("ages." + value.symbol());
            return value.symbol().startsWith("science.") ? name : value.value() + " " + name;
        }).toList());
    }

    public static List<String> describe(int handId, Function<String, String> text) {
        if (ClassicCard.isHand(handId)) {
            int rank = ClassicCard.rank(handId);
            // Ranks up to 10 print as digits; 11–13 map to face names, and any other rank maps to
            // ace.
            String rankId = rank <= 10 ? Integer.toString(rank) : switch (rank) {
                case 11 -> "jack"; case 12 -> "queen";
                case 13 -> "king"; default -> "ace";
            };
            return List.of(text.apply("classic.rank." + rankId) + " · "
                    + text.apply("classic.suit." + ClassicCard.suit(handId)));
        }
        // The 49 domino ids encode both halves in base seven, e.g. offset 23 gives 23 / 7 = 3 and
        // 23 % 7 = 2, shown as 3 | 2.
        if (handId >= DominoGame.BASE && handId <= DominoGame.BASE + 48) return List.of(
                text.apply("game.dominoes") + " · " + (handId - DominoGame.BASE) / 7 + " | "
                        + (handId - DominoGame.BASE) % 7,
                text.apply("help.turn.dominoes"));
        AgesCards.Face face = AgesCards.face(handId);
        if (face == null) return List.of();
        var lines = new ArrayList<String>();
        lines.add(text.apply(face.nameKey()) + " · " + text.apply("ages.age") + " " + face.age());
        lines.add(text.apply("ages.cost") + " : " + (face.cost().isEmpty()
                ? text.apply("ages.free") : amounts(face.cost(), false, text)));
        if (!face.production().isEmpty()) lines.add(text.apply("ages.produces")
                + " : " + amounts(face.production(), face.choice(), text));
        if (!face.gain().isEmpty()) lines.add(amounts(face.gain(), false, text));
        if (face.special() > 0) lines.add(text.apply("ages.special." + face.special()));
        if (face.chainFrom() > 0) lines.add(text.apply("ages.chain") + " " + face.chainFrom());
        if (face.chainTo() > 0) lines.add(text.apply("ages.unlock") + " " + face.chainTo());
        return List.copyOf(lines);
    }
}
