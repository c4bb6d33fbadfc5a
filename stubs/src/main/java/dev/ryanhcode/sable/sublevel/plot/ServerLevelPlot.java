// Stand-in for Sable's ServerLevelPlot: a server sub-level's plot, whose blocks can all be destroyed at once.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class ServerLevelPlot extends LevelPlot {
    public ServerLevelPlot(ServerLevel level, ChunkPos origin, int sizeX, int sizeZ) {
        super(level, origin, sizeX, sizeZ);
    }

    /** Sets every block of the plot to air, without drops. */
    public void destroyAllBlocks() {
        for (BlockPos local : blockPositions()) {
            getEmbeddedLevelAccessor().setBlock(local, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
    }
}
