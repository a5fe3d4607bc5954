package fr.rallenix.minecraft;

import fr.rallenix.core.TableGame;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The table block: one table per placed position (the block position packed in a long). */
public final class TableBlock extends VersionedEntityBlock {
    private final Map<Long, TableGame> tables = new LinkedHashMap<>();

    public TableBlock(BlockBehaviour.Properties properties) { super(properties); }

    /** The table at the position, set up when the block is placed there. */
    public TableGame place(long position) {
        return tables.computeIfAbsent(position, ignored -> new TableGame(new Random()));
    }

    public List<TableGame> tables() { return List.copyOf(tables.values()); }
}
