/*
 * Exercises the pure helpers behind the screen: lobby tile layout and hit testing, the gallery
 * preview's dwell timing, camera aim, seat fallback, rack picking, appearance encoding, settings
 * and small pixel glyphs and colour codes. None of them needs a table or a running client.
 * PresentationSettings holds static fields, so the settings test sets them and then puts them back
 * before it ends.
 */
package fr.rallenix.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class PresentationTest {
    @Test
    void lobbyLayoutFitsPagesAndHitsTiles() {
        // A 480 by 300 screen gets a 252 by 184 panel at (28, 12) with three columns of 76-wide
        // tiles; at a width of 360 only two columns fit.
        var wide = LobbyLayout.fit(480, 300);
        assertEquals(new LobbyLayout(28, 12, 252, 184, 3), wide);
        assertEquals(2, LobbyLayout.fit(360, 300).columns());
        assertEquals(76, wide.tileWidth());
        // The tenth game opens page 2 in the first tile's place.
        assertEquals(wide.tileX(0), wide.tileX(9));
        // The last argument is the page: the first tile of page 1 is game 9, its third tile is
        // empty and gives -1, and a point outside the panel gives -1 too.
        assertEquals(9, wide.gameAt(wide.tileX(0) + 1, wide.tileY(0) + 1, 1));
        assertEquals(-1, wide.gameAt(wide.tileX(2) + 1, wide.tileY(2) + 1, 1));
        assertEquals(-1, wide.gameAt(0, 0));
        // The close control sits inside the panel's top-right corner.
        assertTrue(wide.closeAt(wide.x() + wide.width() - 10, wide.y() + 10));
    }

    @Test
    void galleryWaitsForTheDwellThenSwapsScenes() {
        var gallery = new GalleryPreview();
        // An unknown game leaves the gallery empty, and chess opened at time 0 draws nothing at
        // 0.1 s but a scene at 1 s.
        gallery.open("poker", 0);
        assertNull(gallery.game());
        gallery.open("chess", 0);
        assertTrue(gallery.frame(100_000_000L, false).isEmpty());
        long shown = 1_000_000_000L;
        assertFalse(gallery.frame(shown, false).isEmpty());
        gallery.focus("war", shown);
        // Focusing war swaps the scene only once a full HOVER_NANOS has passed; one nanosecond
        // earlier chess is still the game.
        gallery.frame(shown + GalleryPreview.HOVER_NANOS - 1, false);
        assertEquals("chess", gallery.game());
        var shrinking = gallery.frame(shown + GalleryPreview.HOVER_NANOS, false);
        assertEquals("war", gallery.game());
        // Just after the swap, surfaceGame still reports chess with false as the second argument
        // but already war with true.
        assertEquals("chess", gallery.surfaceGame(shown + GalleryPreview.HOVER_NANOS + 1, false));
        assertEquals("war", gallery.surfaceGame(shown + GalleryPreview.HOVER_NANOS + 1, true));
        // The old board shrinks out first.
        assertEquals(68, shrinking.size());
        // Every listed game must give a non-empty opening scene no larger than MAX_PIECES.
        for (var id : Games.ids()) {
            gallery.open(id, 0);
            var scene = gallery.frame(0, true);
            assertFalse(scene.isEmpty(), id);
            assertTrue(scene.size() <= GalleryPreview.MAX_PIECES, id);
        }
    }

    @Test
    void cameraAimsFromTheSeatAndClimbsOverPlayers() {
        var two = CameraRig.aim(1, 2, 1, .5, false, 0, 0, -1);
        // Seat 1 of two sits on the -z side, a distance of 1 from the centre at zoom .5.
        assertEquals(-.5, two.eye().z(), 1e-9);
        assertEquals(.16 + .875, two.eye().y(), 1e-9);
        // With four seats the camera targets the centre of the viewer's seat as Layouts places it.
        var four = CameraRig.aim(1, 4, 2, 1, false, 0, 0, -1);
        assertArrayEquals(Layouts.seatCenter(1, 4), new double[]{four.target().x(), four.target().z()}, 1e-9);
        assertEquals(.5, CameraRig.aim(3, 4, 1, 0, true, 0, 0, -1).target().x(), 1e-9);
        assertEquals(.64, CameraRig.aim(0, 2, 1, 0, false, 0, 0, 2).eye().y(), 1e-9);
        var eye = new CameraRig.Point(0, 1, 0);
        var low = new CameraRig.Box(-1, 0, -1, 1, 1.5, 1);
        var high = new CameraRig.Box(-1, 1.5, -1, 1, 2, 1);
        // An eye inside both player boxes climbs above the top of the higher one, 2, to 2.08; with
        // no boxes it stays where it was.
        assertEquals(2.08, CameraRig.avoidPlayers(eye, List.of(high, low)).y(), 1e-9);
        assertEquals(eye, CameraRig.avoidPlayers(eye, List.of()));
    }

    @Test
    void seatsRacksAndSettingsFallBack() {
        assertEquals(2, CameraSeat.resolve(5, 2, 4));
        assertEquals(0, CameraSeat.resolve(-1, -1, 4));
        assertEquals(-1, CameraSeat.updated(1, 0, 1, 4));
        assertEquals(3, CameraSeat.updated(3, 1, 1, 4));
        // A hit on the rack gives its distance, 1.0 here, and a miss gives -1.
        assertEquals(1.0, RackPicking.distance(.5, .5, -.5, 0, 0, 1), 1e-9);
        assertEquals(-1, RackPicking.distance(.5, 2, -.5, 0, 0, 1));
        // A code that decodes to nothing valid falls back to DEFAULT, a valid one such as 29
        // survives a round trip, and the constructor rejects a first field of 3.
        assertEquals(TableAppearance.DEFAULT, TableAppearance.decode(36));
        assertEquals(29, TableAppearance.decode(29).encode());
        assertThrows(IllegalArgumentException.class, () -> new TableAppearance(3, 0, 0));
        // Volume 9 still gives a gain of 1, and fast mode takes a 130 ms animation to halfway;
        // reduced motion jumps straight to the end.
        PresentationSettings.volume = 9;
        PresentationSettings.fast = true;
        assertEquals(1f, PresentationSettings.gain());
        assertEquals(.5, PresentationSettings.progress(130_000_000L), 1e-9);
        PresentationSettings.reduced = true;
        assertEquals(1, PresentationSettings.progress(0));
        // The statics are set to volume 2 with both flags off, since other tests in the same run
        // read them.
        PresentationSettings.volume = 2;
        PresentationSettings.fast = PresentationSettings.reduced = false;
    }

    @Test
    void symbolsIconsAndColours() {
        assertTrue(CardSymbols.pixel("coins", 3, 0));
        assertFalse(CardSymbols.pixel("coins", 7, 0));
        assertFalse(CardSymbols.pixel("unknown", 3, 3));
        assertTrue(MenuIcons.pixel("remove_bot", 0, 3) && !MenuIcons.pixel("remove_bot", 0, 2));
        assertTrue(MenuIcons.pixel("anything", 1, 0) && !MenuIcons.pixel("anything", 0, 0));
        // A resource key gets its colour code, an unknown name falls back to a default colour,
        // translated text is wrapped in its code and closed with the reset code, and carry keeps
        // the last code of the prefix.
        assertEquals("§6", ResourceText.code("ages.coins"));
        assertEquals(0xFFFFCA75, ResourceText.color("coins"));
        assertEquals(0xFFF0E9D8, ResourceText.color("nothing"));
        assertEquals("§cShields§r", ResourceText.translated("ages.shields", key -> "Shields"));
        assertEquals("x", ResourceText.translated("plain", key -> "x"));
        assertEquals("§6x", ResourceText.carry("§aGain §6", "x"));
    }
}
