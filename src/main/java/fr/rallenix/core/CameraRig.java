/*
 * Computes camera eye and target points in table units, with the table surface at height .16.
 * Board variants get a fixed view. Otherwise the eye orbits the seat's centre, or the table centre
 * in mirror mode, and avoidPlayers lifts it out of boxes.
 */
package fr.rallenix.core;

import java.util.List;

/** Pure camera geometry. */
public final class CameraRig {
    private CameraRig() {}

    public record Point(double x, double y, double z) {}
    public record Box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        boolean contains(Point p) {
            return p.x >= minX && p.x <= maxX && p.y >= minY && p.y <= maxY && p.z >= minZ && p.z <= maxZ;
        }
    }
    public record Aim(Point eye, Point target) {}

    public static Aim aim(int viewer, int players, double tableSpan, double zoom, boolean mirror,
            double yawDegrees, double heightOffset, int boardVariant) {
        if (boardVariant >= 0) {
            double unit = boardVariant == 2 ? .48 : .95;
            // Variant 2 puts the eye at (.5, .64, .7976); other variants put it at (.5, 1.11,
            // 1.089).
            return new Aim(new Point(.5, .16 + unit, .5 + unit * .62), new Point(.5, .15, .5));
        }
        double[] center = !mirror && players > 2 ? Layouts.seatCenter(viewer, players) : new double[]{.5, .5};
        double yaw = Math.toRadians((mirror ? 0 : Layouts.seatYaw(viewer, players)) + yawDegrees);
        // Seat views at tables of more than two players ignore the table span.
        double geometryScale = (!mirror && players > 2) ? 1 : tableSpan;
        // Zoom blends linearly: without mirror at two players, zoom 0 gives height 1.25 and
        // distance 1.45 times the span, and zoom 1 gives .5 and .55. The eye never drops below .3
        // above the surface.
        double height = ((mirror ? 2.5 : 1.25) * (1 - zoom) + (mirror ? 1.05 : .5) * zoom) * geometryScale + heightOffset;
        double distance = ((mirror ? 1 : 1.45) * (1 - zoom) + .55 * zoom) * geometryScale;
        return new Aim(new Point(center[0] + Math.sin(yaw) * distance, .16 + Math.max(.3, height),
                center[1] + Math.cos(yaw) * distance), new Point(center[0], .16, center[1]));
    }

    /** Raises the eye above every box that contains it. */
    public static Point avoidPlayers(Point eye, List<Box> blockers) {
        // Lifting the eye out of one box can land it inside another, so passes repeat until
        // nothing changes, bounded by one more than the box count.
        for (int pass = 0; pass <= blockers.size(); pass++) {
            double requiredHeight = eye.y;
            for (var blocker : blockers) if (blocker.contains(eye)) requiredHeight = Math.max(requiredHeight, blocker.maxY + .08);
            if (requiredHeight == eye.y) return eye;
            eye = new Point(eye.x, requiredHeight, eye.z);
        }
        return eye;
    }
}
