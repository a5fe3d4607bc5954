package fr.rallenix.minecraft;

import fr.rallenix.core.BotBatch;
import fr.rallenix.core.MatchHistory;
import fr.rallenix.core.TableGame;
import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The mod's start, called by the host: the table block, the world's match history and the server tick. */
public final class RalleNix {
    private final TableBlock table = new TableBlock(BlockBehaviour.Properties.of());
    private final BotBatch bots = new BotBatch();
    private final Path historyFile;
    private final MatchHistory history;

    public RalleNix(Path worldFolder) throws IOException {
        historyFile = worldFolder.resolve("rallenix").resolve("history.bin");
        history = MatchHistory.load(historyFile);
    }

    public TableBlock table() { return table; }

    /** Lets the bots play within the tick's budget, then records and saves each newly finished match. */
    public void serverTick() throws IOException {
        var tables = table.tables();
        bots.tick(tables, TableGame::botTurn);
        boolean added = false;
        for (var game : tables) {
            // Only a finished table is worth building a view for, every tick.
            if (game.phase() != TableGame.Phase.FINISHED) continue;
            var match = MatchHistory.finished(game.matchId(), game.view(null), System.currentTimeMillis());
            if (match != null && history.add(match)) added = true;
        }
        if (added) history.save(historyFile);
    }

    public MatchHistory.Page history(UUID viewer, int subject, int page) { return history.page(viewer, subject, page); }
}
