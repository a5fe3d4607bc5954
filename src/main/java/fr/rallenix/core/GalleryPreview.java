/*
 * Drives an animated preview of one game at a time for a gallery, turning focus changes into a
 * list of table pieces for each frame. A caller opens it on a game, reports hovered ids through
 * focus, and asks frame for pieces with a monotonic nanosecond clock; frame swaps games only after
 * the hover has held steady. Each swap snapshots the visible pieces as the outgoing scene, which
 * shrinks during the first half of the transition while the new scene grows during the second.
 * Per-game scenes are pure functions of elapsed seconds, looping every six seconds.
 */
package fr.rallenix.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Shared state for gallery previews.  The candidate must remain stable for a short dwell before its
 * scene is bound, so moving rapidly through the list or grid never creates or reconstructs a
 * full-size board.  The old scene shrinks out while the new one grows in the same world-space box.
 */
public final class GalleryPreview {
    /**
     * A focused id must stay unchanged this long (220 ms) before frame swaps to it.
     */
    public static final long HOVER_NANOS = 220_000_000L;
    /**
     * Full shrink-then-grow length; each half takes 160 ms.
     */
    private static final long TRANSITION_NANOS = 320_000_000L;
    public static final int MAX_PIECES = 68;

    /**
     * Game whose scene is shown or growing in; null while closed.
     */
    private String game;
    private String candidate;
    /**
     * Game of the outgoing snapshot, kept so surfaceGame can report whose assets that shrinking
     * scene still needs.
     */
    private String outgoingGame;
    /**
     * Time the current candidate was first focused, compared against HOVER_NANOS in frame.
     */
    private long candidateAt;
    /**
     * Start of the current transition, set by open and by each swap in frame.
     */
    private long changedAt;
    /**
     * Pieces frozen at the moment of the last swap; emptied once a transition completes.
     */
    private List<TableGame.Piece> outgoing = List.of();

    /**
     * Resets everything first, so an unknown id leaves the preview closed; a valid one starts a
     * transition with no outgoing scene, so the first 160 ms draw nothing and the scene then grows
     * in.
     */
    public void open(String selected, long now) {
        close();
        if (!Games.ids().contains(selected)) return;
        game = selected;
        changedAt = now;
    }

    public void focus(String id, long now) {
        if (game == null) return;
        if (id != null && !Games.ids().contains(id)) id = null;
        // Refocusing the same id keeps its original timestamp, so repeated hover events do not
        // restart the dwell.
        if (Objects.equals(candidate, id)) return;
        candidate = id;
        candidateAt = now;
    }

    public void close() {
        outgoingGame = null;
        candidate = null;
        game = null;
        outgoing = List.of();
        changedAt = 0;
        candidateAt = 0;
    }

    public String game() { return game; }

    /** Game whose assets a renderer must have bound during the old scene's visible transition. */
    public String surfaceGame(long now, boolean reducedMotion) {
        // Only during the shrinking half with a non-empty snapshot does the old game win; with
        // reduced motion no snapshot is ever drawn.
        return !reducedMotion && outgoingGame != null && !outgoing.isEmpty()
                && now - changedAt < TRANSITION_NANOS / 2 ? outgoingGame : game;
    }

    /**
     * Must be called repeatedly with the current time; the swap happens lazily here, not in focus.
     */
    public List<TableGame.Piece> frame(long now, boolean reducedMotion) {
        if (game == null) return List.of();
        if (candidate != null && !candidate.equals(game) && now - candidateAt >= HOVER_NANOS) {
            // Snapshot is taken before game changes, so it captures what was on screen, even a
            // scene that was itself still scaling.
            outgoing = composition(now, reducedMotion);
            outgoingGame = game;
            game = candidate;
            changedAt = now;
        }
        return composition(now, reducedMotion);
    }

    private List<TableGame.Piece> composition(long now, boolean reducedMotion) {
        // Reduced motion skips all scaling and shows a fixed still of the scene at 2.8 seconds.
        if (reducedMotion) return scene(game, 2.8);
        long elapsed = Math.max(0, now - changedAt);
        double transition = Math.min(1, elapsed / (double) TRANSITION_NANOS);
        // Example: 80 ms after a swap, transition is 0.25, so the outgoing pieces are drawn at
        // scale 0.5.
        if (transition < .5 && !outgoing.isEmpty()) return scaled(outgoing, 1 - transition * 2);
        // Scene time is held at zero until the transition ends, so its animation starts only once
        // fully grown.
        List<TableGame.Piece> pieces = scene(game, Math.max(0, elapsed - TRANSITION_NANOS) / 1_000_000_000D);
        // Example: 240 ms in, transition is 0.75 and the new scene is drawn at half scale; before
        // 160 ms the scale is zero and nothing is returned.
        if (transition < 1) return scaled(pieces, Math.max(0, transition * 2 - 1));
        // Clearing here ends the outgoing state, which also makes surfaceGame fall back to game.
        outgoing = List.of();
        return pieces;
    }

    private static List<TableGame.Piece> scaled(List<TableGame.Piece> pieces, double scale) {
        if (scale <= 0) return List.of();
        List<TableGame.Piece> result = new ArrayList<>(pieces.size());
        // Copies every field except the last, which becomes empty, so scaled pieces carry no
        // action.
        for (TableGame.Piece p : pieces) result.add(new TableGame.Piece(p.id(), p.card(), p.x(), p.y(), p.z(),
                p.angle(), (float) (p.scale() * scale), p.kind(), ""));
        return List.copyOf(result);
    }

    /**
     * Smoothstep on a value clamped to 0..1: ease(0.25) is 0.15625, ease(0.5) is 0.5.
     */
    private static double ease(double value) {
        double t = Math.max(0, Math.min(1, value));
        return t * t * (3 - 2 * t);
    }

    /**
     * The x and z arguments lie on the table plane; height is fixed, lower for board cells than
     * for pieces.
     */
    private static TableGame.Piece piece(int id, int card, double x, double z, float scale, String kind) {
        return new TableGame.Piece(id, card, x, kind.equals("cell") ? .132 : .15, z, 0, scale, kind, "");
    }

    private static List<TableGame.Piece> scene(String id, double seconds) {
        // Wrapping at six seconds makes every scene loop; each animation below rises in and falls
        // back within that cycle.
        double t = seconds % 6;
        List<TableGame.Piece> pieces = new ArrayList<>();
        switch (id) {
            case "checkers", "chess" -> {
                // Cell ids 0 to 63 and alternating card values 0 and 1 give the checkerboard;
                // moving pieces use ids from 100 up.
                for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++)
                    pieces.add(piece(y * 8 + x, (x + y) % 2, square(x), square(y), .112F, "cell"));
                String kind = id.equals("chess") ? "chess" : "token";
                // Rises from 0 to 1 between 1.0 and 1.8 s and returns to 0 between 4.5 and 5.3 s,
                // sliding the moving piece out and back.
                double jump = ease((t - 1) / .8) * (1 - ease((t - 4.5) / .8));
                if (id.equals("chess")) {
                    pieces.add(piece(100, 1, square(4), square(6 - 2 * jump), .112F, kind));
                    pieces.add(piece(101, -1, square(4), square(1), .112F, kind));
                    pieces.add(piece(102, 6, square(6), square(7), .112F, kind));
                    pieces.add(piece(103, -6, square(6), square(0), .112F, kind));
                } else {
                    pieces.add(piece(100, 1, square(2 + jump), square(5 - jump), .112F, kind));
                    pieces.add(piece(101, -1, square(5), square(2), .112F, kind));
                    pieces.add(piece(102, 2, square(0), square(7), .112F, kind));
                    pieces.add(piece(103, -2, square(7), square(0), .112F, kind));
                }
            }
            case "connect4" -> {
                pieces.add(new TableGame.Piece(100, 0, .5, .18, .5, 0, 1, "connect4_rack", ""));
                for (int i = 0; i < 5; i++) {
                    // Tokens start 0.65 s apart and fall for 0.55 s from height 1.02 to their
                    // slot; a token is not added before its phase begins.
                    double phase = ease((t - i * .65) / .55);
                    int col = new int[]{2, 3, 2, 4, 2}[i];
                    int row = i == 2 ? 1 : i == 4 ? 2 : 0;
                    if (phase > 0) pieces.add(new TableGame.Piece(i, i % 2 == 0 ? 1 : -1,
                            .5 + (col - 3) * .12, 1.02 + (.25 + row * .12 - 1.02) * phase, .5, 0, .1F, "connect4_token", ""));
                }
            }
            case "reversi" -> {
                pieces.add(new TableGame.Piece(100, 0, .5, .14, .5, 0, 1, "reversi_board", ""));
                // Token 0 shows card value -1 until flip passes one half, then 1, while piece 5
                // grows in below the square.
                double flip = ease((t - 1) / .5) * (1 - ease((t - 4.5) / .5));
                for (int i = 0; i < 4; i++) pieces.add(piece(i,
                        i == 0 && flip > .5 ? 1 : i == 0 || i == 3 ? -1 : 1,
                        .45 + (i % 2) * .1, .45 + (i / 2) * .1, .085F, "reversi_token"));
                if (flip > 0) pieces.add(piece(5, 1, .45, .35, (float) (.085 * flip), "reversi_token"));
            }
            case "dominoes" -> {
                for (int i = 0; i < 5; i++) {
                    double phase = ease((t - i * .65) / .55);
                    // Each domino drops 0.12 in height as it scales from zero to full size.
                    if (phase > 0) pieces.add(new TableGame.Piece(i, DominoGame.BASE + i * 7 + i + 1,
                            .16 + i * .17, .16 + (1 - phase) * .12, .5, 0, (float) (.15 * phase), "domino", ""));
                }
            }
            case "memory" -> {
                double[] grid = Layouts.grid(4, 2, .15, .15 * 1.5, .04);
                for (int i = 0; i < 8; i++) {
                    // Cards 0 and 5 turn at 1 s and 2 s; the others wait until 8 s, past the
                    // six-second loop, so they stay face down.
                    double reveal = i == 0 ? 1 : i == 5 ? 2 : 8;
                    double phase = ease((t - reveal) / .4) * (1 - ease((t - 4.8) / .4));
                    boolean front = phase >= .5;
                    float width = (float) (.3 * Math.abs(2 * phase - 1)); // squash to zero mid-turn to fake a flip
                    pieces.add(piece(i, front ? 7 : -1, grid[0] + i % 4 * grid[2], grid[1] + i / 4 * grid[3], width, "card"));
                }
            }
            case "war" -> {
                // Both classic cards slide from the decks toward x 0.62 while growing to scale
                // 0.38, then retract after 4.8 s.
                double reveal = ease((t - .6) / 1.2) * (1 - ease((t - 4.8) / .7));
                pieces.add(piece(0, -1, .28, .3, .32F, "deck"));
                pieces.add(piece(1, -1, .28, .7, .32F, "deck"));
                pieces.add(piece(2, ClassicCard.id(2, 12), .28 + .34 * reveal, .3, (float) (.38 * reveal), "classic"));
                pieces.add(piece(3, ClassicCard.id(0, 11), .28 + .34 * reveal, .7, (float) (.38 * reveal), "classic"));
            }
            case "wonders" -> {
                pieces.add(piece(0, 0, .5, .68, .64F, "wonder"));
                pieces.add(piece(1, 0, .77, .68, .2F, "coin"));
                for (int i = 0; i < 4; i++) {
                    double phase = ease((t - i * .65) / .6);
                    // Before 4.8 s the fan stays open; afterwards it closes over 0.7 s.
                    if (t > 4.8) phase *= 1 - ease((t - 4.8) / .7);
                    pieces.add(new TableGame.Piece(10 + i, new int[]{0, 1, 3, 4}[i], .5 + (i - 1.5) * .18 * phase,
                            .15 + Math.sin(phase * Math.PI) * .12, .68 - .36 * phase, 0, (float) (.28 * phase), "ages", ""));
                }
            }
            default -> {
                pieces.add(piece(0, -1, .28, .45, .32F, "deck"));
                pieces.add(piece(1, 5, .61, .45, .32F, "card"));
                for (int i = 0; i < 4; i++) {
                    // Cards leave the deck 0.28 s apart and travel from x 0.28 to 0.26 plus 0.16
                    // per index.
                    double deal = ease((t - i * .28) / .5) * (1 - ease((t - 5.2) / .8));
                    double action = ease((t - 2.2) / .65) * (1 - ease((t - 4.5) / .7));
                    double x = .28 + (.26 + i * .16 - .28) * deal;
                    double z = .45 + .33 * deal;
                    // On draft the first two cards shift right and pull forward while the rest
                    // shift left; elsewhere only card 2 moves onto the face-up card at x 0.61.
                    if (id.equals("draft")) {
                        x += action * .15 * (i < 2 ? 1 : -1);
                        z -= action * (i < 2 ? .58 : 0);
                    } else if (i == 2) {
                        x += (.61 - x) * action;
                        z += (.45 - z) * action;
                    }
                    int card = id.equals("effects") && i == 2 ? 2 : 5 + i * 10;
                    pieces.add(new TableGame.Piece(10 + i, card, x,
                            .16 + i * .015 + Math.sin(action * Math.PI) * .1, z, 0, .24F, "card", ""));
                }
            }
        }
        return List.copyOf(pieces);
    }

    /**
     * Centers eight cells of width 0.112 on 0.5: index 0 gives 0.108, index 7 gives 0.892;
     * fractional indices place moving pieces between cells.
     */
    private static double square(double index) { return .5 - 3.5 * .112 + index * .112; }
}
