package fr.rallenix.core;

/** Table geometry in table units: the table spans 0..1 on x and z, centred on (.5, .5). */
public final class Layouts {
    private Layouts() {}

    private static final double SEAT_RADIUS = .28;

    /** Seat 0 faces from +z at yaw 0; the others follow evenly around the table. */
    public static double seatYaw(int seat, int players) {
        return 360.0 * seat / Math.max(1, players);
    }

    /** {x, z} of the seat's area, on the circle the seats stand around. */
    public static double[] seatCenter(int seat, int players) {
        double yaw = Math.toRadians(seatYaw(seat, players));
        return new double[]{.5 + Math.sin(yaw) * SEAT_RADIUS, .5 + Math.cos(yaw) * SEAT_RADIUS};
    }

    /** {x0, z0, stepX, stepZ} of a grid of cells centred on the table: cell (c, r) sits at x0 + c * stepX. */
    public static double[] grid(int columns, int rows, double width, double height, double gap) {
        double stepX = width + gap, stepZ = height + gap;
        return new double[]{.5 - (columns - 1) * stepX / 2, .5 - (rows - 1) * stepZ / 2, stepX, stepZ};
    }
}
