/*
 * Answers whether one pixel of a 7 by 7 monochrome menu icon is set, given the icon id, column and
 * row. Each case builds seven strings of seven '0' or '1' characters, row 0 first. Several ids
 * share one pattern, and any unlisted id falls back to the default pattern. No state is kept
 * between calls.
 */
package fr.rallenix.core;

public final class MenuIcons {

  /**
   * Static access only; no instances.
   */
  private MenuIcons() {}

  /**
   * x picks the character within a row and y picks the row, so both must be in 0..6; other values
   * throw an index exception from the array or charAt.
   */
  public static boolean pixel(String id, int x, int y) {
    // Grouped case labels give several ids one shared pattern; a new icon needs either its id
    // added to a group or a new case with seven seven-character rows.
    String[] rows = switch (id) {
      case "join", "add_bot", "draw" -> new String[]{
        "0001000", "0001000", "0001000", "1111111",
        "0001000", "0001000", "0001000"
      };
      case "ready", "start", "skin_apply", "rematch" -> new String[]{
        "0000001", "0000010", "0000100", "1001000",
        "0110000", "0000000", "0000000"
      };
      case "leave", "fx_close", "bots_close", "skin_cancel", "camera_close" -> new String[]{
        "1000001", "0100010", "0010100", "0001000",
        "0010100", "0100010", "1000001"
      };
      case "remove_bot" -> new String[]{
        "0000000", "0000000", "0000000", "1111111",
        "0000000", "0000000", "0000000"
      };
      case "rules" -> new String[]{
        "0111110", "1000001", "0000010", "0001100",
        "0001000", "0000000", "0001000"
      };
      case "history" -> new String[]{
        "0011100", "0100010", "1001001", "1001101",
        "1000001", "0100010", "0011100"
      };
      case "play", "salvage" -> new String[]{
        "0010000", "0011000", "0011100", "0011110",
        "0011100", "0011000", "0010000"
      };
      case "wonder" -> new String[]{
        "0001000", "0011100", "0111110", "1111111",
        "0101010", "0101010", "1111111"
      };
      case "discard" -> new String[]{
        "0011100", "1111111", "0100010", "0101010",
        "0101010", "0100010", "0111110"
      };
      case "pass" -> new String[]{
        "0000100", "0000010", "1111111", "0000010",
        "0000100", "0000000", "0000000"
      };
      case "bots" -> new String[]{
        "0001000", "0111110", "1101011", "1101011",
        "1111111", "1011101", "0111110"
      };
      case "appearance_open", "skin_wood", "skin_felt", "skin_back" ->
        new String[]{
          "0011110", "0100011", "1001001", "1010001",
          "1000101", "0100010", "0011100"
        };
      case "effects", "sway", "fx_volume" -> new String[]{
        "0001000", "0011000", "1111001", "1111010",
        "1111001", "0011000", "0001000"
      };
      case "camera_open", "camera_home", "view" -> new String[]{
        "0011100", "0111110", "1100011", "1011101",
        "1010101", "1011101", "1111111"
      };
      case "camera_next", "look_next" -> new String[]{
        "0001000", "0000100", "0000010", "1111111",
        "0000010", "0000100", "0001000"
      };
      case "camera_previous" -> new String[]{
        "0001000", "0010000", "0100000", "1111111",
        "0100000", "0010000", "0001000"
      };
      // These patterns repeat camera_previous and camera_next, and history_close repeats the leave
      // group, but as separate cases; changing one leaves the other as it is.
      case "history_prev", "domino_left", "history_subject" -> new String[]{
        "0001000", "0010000", "0100000", "1111111",
        "0100000", "0010000", "0001000"
      };
      case "history_next", "domino_right", "history_subject2" -> new String[]{
        "0001000", "0000100", "0000010", "1111111",
        "0000010", "0000100", "0001000"
      };
      case "history_close" -> new String[]{
        "1000001", "0100010", "0010100", "0001000",
        "0010100", "0100010", "1000001"
      };
      case "gallery", "menu" -> new String[]{
        "1101101", "1101101", "0000000", "1101101",
        "1101101", "0000000", "1101101"
      };
      // Unrecognised ids draw this pattern instead of failing; a null id throws
      // NullPointerException, as a switch on a null string does.
      default -> new String[]{
        "0111110", "0100010", "0101010", "0100010",
        "0101010", "0100010", "0111110"
      };
    };
    // Only '1' counts as set; any other character reads as clear.
    return rows[y].charAt(x) == '1';
  }
}
