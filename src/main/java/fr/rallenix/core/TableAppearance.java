/*
 * A validated table look whose three options pack into one number from 0 to 35.
 */
package fr.rallenix.core;

public record TableAppearance(int wood, int felt, int back) {

  public static final TableAppearance DEFAULT = new TableAppearance(0, 0, 0);

  public TableAppearance {
    if (wood < 0 || wood >= 3 || felt < 0 || felt >= 4 || back < 0 || back >= 3)
      throw new IllegalArgumentException("appearance");
  }

  /**
   * Mixed radix: (2, 3, 1) encodes to 2 + 9 + 12 = 23, and decode(23) returns 23 % 3 = 2, 7 % 4 =
   * 3 and 23 / 12 = 1.
   */
  public int encode() { return wood + 3 * felt + 12 * back; }
  public int surface() { return wood + 3 * felt; }

  public static TableAppearance decode(int value) {
    // Values outside 0..35 give DEFAULT instead of throwing.
    return value >= 0 && value < 36
        ? new TableAppearance(value % 3, (value / 3) % 4, value / 12) : DEFAULT;
  }

  public static TableAppearance of(TableGame.View view) {
    return view.seats().isEmpty() ? DEFAULT : decode(view.seats().getFirst().appearance());
  }
}
