package fr.rallenix.core;

public final class PresentationSettings {

  private PresentationSettings() {}

  public static int volume = 2;
  public static boolean reduced;
  public static boolean fast;

  /**
   * Volume is clamped to 0..4 in quarter steps; the default of 2 gives 0.5.
   */
  public static float gain() { return Math.max(0, Math.min(4, volume)) * 0.25F; }
  public static double speed() { return fast ? 2.0 : 1.0; }

  public static double progress(long elapsed) {
    // Reduced motion jumps straight to the end. Otherwise progress grows linearly, reaching 1.0 at
    // an elapsed time of 5.2e8 ns, or half that when fast; negative times count as 0.
    return reduced ? 1.0 : Math.min(1.0, Math.max(0L, elapsed) / 5.2e8 * speed());
  }
}
