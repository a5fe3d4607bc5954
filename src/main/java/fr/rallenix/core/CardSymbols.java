package fr.rallenix.core;

import java.util.Map;
import java.util.Set;

/** 7×7 glyphs used by Altag; rows are separated by '/'. */
public final class CardSymbols {
    private CardSymbols() {}

    /**
     * Keys match the Amount symbols that AgesCards builds; only science 1, 2 and 4 exist. An
     * unknown symbol has no lit pixels.
     */
    private static final Map<String, String> MASKS = Map.ofEntries(
            Map.entry("resource.0", "0011100/0111110/1111111/0011100/0111110/0001000/0001000"),
            Map.entry("resource.1", "0011100/0111110/1111111/1111111/1111111/1111111/0000000"),
            Map.entry("resource.2", "0000000/1111111/1001001/1111111/1010011/1111111/0000000"),
            Map.entry("resource.3", "0011100/0110110/1100011/1100011/0110110/0011100/0000000"),
            Map.entry("resource.4", "0011100/0010100/0010100/0100010/1000001/1000001/0111110"),
            Map.entry("resource.5", "1111110/1000011/1011101/1000001/1011101/1000001/1111111"),
            Map.entry("resource.6", "1010101/1111111/1010101/1111111/1010101/1111111/1010101"),
            Map.entry("coins", "0011100/0111110/1101011/1101011/1101011/0111110/0011100"),
            Map.entry("points", "0001000/0011100/1111111/0111110/0011100/0110110/1100011"),
            Map.entry("shields", "1111111/1000001/1000001/1000001/0100010/0010100/0001000"),
            Map.entry("science.1", "1111111/1000001/1011101/1000001/1011101/1000001/1111111"),
            Map.entry("science.2", "0010100/0111110/1100011/0101010/1100011/0111110/0010100"),
            Map.entry("science.4", "0001000/0010100/0010100/0100010/0100010/1000001/1111111"),
            Map.entry("special", "0001000/0011100/1111111/0011100/0001000/0000000/0001000"),
            Map.entry("chain", "0111000/1101100/1001110/0110111/0011101/0001011/0001110"));

    public static boolean pixel(String symbol, int x, int y) {
        String mask = MASKS.get(symbol);
        // Each row is 7 characters plus '/', giving a stride of 8. x and y must be 0–6: x = 7
        // reads the separator and gives false, except on the last row, which has none; there x = 7,
        // like y = 7, runs past the string end and throws.
        return mask != null && mask.charAt(y * 8 + x) == '1';
    }

    public static Set<String> symbols() {
        // The set is unmodifiable because it comes from Map.ofEntries.
        return MASKS.keySet();
    }
}
