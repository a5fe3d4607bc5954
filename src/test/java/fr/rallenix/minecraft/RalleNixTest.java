/*
 * Runs the mod's table, tick and history path end to end in a temporary world folder. A table
 * placed at a key is reused for that key; a bot match driven by serverTick ends, is recorded for
 * Ann, and is written to rallenix/history.bin. A fresh load of that file gives the same page, and
 * a file with a foreign header makes construction throw.
 */
package fr.rallenix.minecraft;

import static org.junit.jupiter.api.Assertions.*;

import fr.rallenix.core.MatchHistory;
import fr.rallenix.core.TableGame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RalleNixTest {
    @Test
    void tickedBotsFinishAMatchThatIsSavedAndLoadedBack(@TempDir Path world) throws Exception {
        var mod = new RalleNix(world);
        var ann = UUID.randomUUID();
        var table = mod.table().place(5L);
        // Placing at the same key returns the same table rather than a new one.
        assertSame(table, mod.table().place(5L));
        table.selectGame("connect4");
        table.join(ann, "Ann");
        table.addBot();
        table.start();
        // Ann takes the bot's turn order: the bot answers on the next tick.
        for (int i = 0; i < 100 && table.phase() == TableGame.Phase.PLAYING; i++) {
            var view = table.view(ann);
            // Ann plays her first legal move when it is her turn; the bot moves only inside
            // serverTick.
            if (view.hasTurnAction()) table.act(ann, view.moves().getFirst().type(), view.moves().getFirst().target(), view.revision());
            mod.serverTick();
        }
        mod.serverTick();
        assertEquals(TableGame.Phase.FINISHED, table.phase());
        var page = mod.history(ann, -1, 0);
        assertEquals("Ann", page.name());
        assertEquals(1, page.played());
        // The page read straight from the file must equal the one kept in memory, and a new
        // RalleNix on the same world sees the match too.
        var loaded = MatchHistory.load(world.resolve("rallenix/history.bin")).page(ann, -1, 0);
        assertEquals(page, loaded);
        assertEquals(table.matchId(), loaded.matches().getFirst().id());
        assertEquals(1, new RalleNix(world).history(ann, 0, 0).played());
    }

    @Test
    void aForeignHistoryFileIsRejected(@TempDir Path world) throws Exception {
        Files.createDirectories(world.resolve("rallenix"));
        // These eight bytes are not a history file the loader accepts, so the constructor fails
        // with an IOException rather than starting empty.
        Files.write(world.resolve("rallenix/history.bin"), new byte[]{1, 2, 3, 4, 0, 0, 0, 0});
        assertThrows(java.io.IOException.class, () -> new RalleNix(world));
    }
}
