/*
 * Intersects a ray from origin o along direction d with the plane z = 0.5. It returns the distance
 * along the ray when the hit lands inside a fixed rectangle, and -1 otherwise.
 */
package fr.rallenix.core;

public final class RackPicking {

  private RackPicking() {}

  public static double distance(double ox, double oy, double oz, double dx, double dy, double dz) {
    if (Math.abs(dz) < 1.0e-5) return -1;
    double distance = (0.5 - oz) / dz;
    double height = oy + distance * dy;
    double across = ox + distance * dx;
    // Example: origin (0.5, 0.5, 0) and direction (0, 0, 1) give distance 0.5, height 0.5 and
    // across 0.5, all in range, so the result is 0.5.
    return distance >= 0.05 && distance <= 32 && height >= 0.18 && height <= 1.06
        && across >= 0.08 && across <= 0.92 ? distance : -1;
  }
}
