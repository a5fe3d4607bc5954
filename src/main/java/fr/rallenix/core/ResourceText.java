/*
 * Maps resource and score keys to two-character formatting codes and matching packed colours, and
 * wraps or carries those codes around text.
 */
package fr.rallenix.core;

import java.util.function.Function;

public final class ResourceText {

  private ResourceText() {}

  public static String code(String key) {
    // Every "ages." is removed first, so "ages.coins" and "coins" share a code; unlisted keys give
    // an empty code.
    return switch (key.replace("ages.", "")) {
      case "resource.0" -> "§a";
      case "resource.1" -> "§7";
      case "resource.2" -> "§c";
      case "resource.3" -> "§9";
      case "resource.4" -> "§b";
      case "resource.5" -> "§e";
      case "resource.6" -> "§d";
      case "coins" -> "§6";
      case "points" -> "§f";
      case "shields" -> "§c";
      case "science.1", "science.2", "science.4" -> "§a";
      default -> "";
    };
  }

  public static int color(String key) {
    return switch (code(key)) {
      case "§a" -> 0xFF80DB92;
      case "§e" -> 0xFFFFE39B;
      case "§c" -> 0xFFFF9390;
      case "§7" -> 0xFFD0D4DD;
      case "§9" -> 0xFF99AFFF;
      case "§b" -> 0xFF88DFEB;
      case "§d" -> 0xFFE7A5E6;
      case "§6" -> 0xFFFFCA75;
      // Keys without a code, and codes not listed here, get this default colour.
      default -> 0xFFF0E9D8;
    };
  }

  public static String translated(String key, Function<String, String> text) {
    var code = code(key);
    // Keys without a code return the plain text; the others are wrapped in their code and "§r".
    return code.isEmpty() ? text.apply(key) : code + text.apply(key) + "§r";
  }

  /**
   * Prefixes the sentence's last code, a '§' and the character after it: "a §cb §eq" gives "§e"
   * plus replacement. A trailing '§' on its own is ignored.
   */
  public static String carry(String sentence, String replacement) {
    String code = "";
    for (int i = 0; i + 1 < sentence.length(); i++)
      if (sentence.charAt(i) == '§') code = sentence.substring(i, i + 2);
    return code + replacement;
  }
}
