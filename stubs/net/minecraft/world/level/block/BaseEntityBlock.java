// Stand-in for Minecraft's BaseEntityBlock, which cannot be had here: only what RalleNix calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class BaseEntityBlock extends BlockBehaviour {
    protected BaseEntityBlock(Properties properties) { super(properties); }
}
