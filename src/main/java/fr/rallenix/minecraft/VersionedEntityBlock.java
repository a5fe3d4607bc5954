/*
 * Base for block types with a block entity, passing properties straight to BaseEntityBlock.
 */
package fr.rallenix.minecraft;

import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class VersionedEntityBlock extends BaseEntityBlock {
    protected VersionedEntityBlock(BlockBehaviour.Properties properties) { super(properties); }
}
