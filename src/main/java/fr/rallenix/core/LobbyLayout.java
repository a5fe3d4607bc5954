/*
 * Computes lobby panel geometry from the UI size and answers pointer hit tests against it. fit
 * derives the panel once; the tile, footer and hit methods all read its fields, and tiles are
 * paged three rows at a time so an index maps to its slot on whichever page it falls.
 */
package fr.rallenix.core;

/**
 * Shared responsive lobby geometry: three columns when the panel is wide enough, otherwise two,
 * placed to the left of the sidebar with at most three rows per page.
 */
public record LobbyLayout(int x, int y, int width, int height, int columns) {
    public static LobbyLayout fit(int uiWidth, int uiHeight) {
        // Example: a 640-wide UI gets a 180 sidebar, maximumRight 448, width 252, three columns
        // and x 188.
        int sidebar = uiWidth < 480 ? 128 : 180;
        int maximumRight = uiWidth - sidebar - 12;
        int width = Math.min(252, maximumRight - 20);
        // A 400-wide UI yields width 240 and three columns; a 380-wide one yields 220 and two.
        int columns = width >= 228 ? 3 : 2;
        int rows = Math.min(3, (Games.ids().size() + columns - 1) / columns);
        return new LobbyLayout(maximumRight - width - 8, 12, width, 58 + rows * 42, columns);
    }

    /**
     * Six-pixel gaps surround each tile: width 252 with three columns gives tiles of 76.
     */
    public int tileWidth() { return (width - (columns + 1) * 6) / columns; }
    /**
     * Reducing by pageCapacity first places indices on later pages in the same slots as on the
     * first.
     */
    public int tileX(int index) { return x + 6 + index % pageCapacity() % columns * (tileWidth() + 6); }
    public int tileY(int index) { return y + 26 + index % pageCapacity() / columns * 42; }
    public int pageCapacity() { return columns * 3; }
    public int footerY() { return y + height - 26; }
    public boolean contains(double pointerX, double pointerY) {
        return pointerX >= x && pointerX < x + width && pointerY >= y && pointerY < y + height;
    }
    public boolean closeAt(double pointerX, double pointerY) {
        return pointerX >= x + width - 22 && pointerX < x + width - 4
                && pointerY >= y + 4 && pointerY < y + 22;
    }
    public int gameAt(double pointerX, double pointerY) {
        return gameAt(pointerX, pointerY, 0);
    }
    public int gameAt(double pointerX, double pointerY, int page) {
        // Only the indices of the requested page are tested; the returned index is global, or -1
        // when no 40-pixel-high tile is hit.
        for (int i = page * pageCapacity();
                i < Math.min(Games.ids().size(), (page + 1) * pageCapacity()); i++)
            if (pointerX >= tileX(i) && pointerX < tileX(i) + tileWidth()
                    && pointerY >= tileY(i) && pointerY < tileY(i) + 40) return i;
        return -1;
    }
}
