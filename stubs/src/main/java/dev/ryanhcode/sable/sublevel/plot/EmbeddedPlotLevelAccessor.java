// Stand-in for Sable's EmbeddedPlotLevelAccessor: reads and writes a plot's blocks in plot-local coordinates.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EmbeddedPlotLevelAccessor implements BlockGetter {
    private final LevelPlot plot;

    EmbeddedPlotLevelAccessor(LevelPlot plot) {
        this.plot = plot;
    }

    @Override
    public BlockState getBlockState(BlockPos local) {
        return plot.level.getBlockState(plot.toGlobal(local));
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos local) {
        return plot.level.getBlockEntity(plot.toGlobal(local));
    }

    /** Sets the block at a local position in storage; returns whether it changed. */
    public boolean setBlock(BlockPos local, BlockState state, int flags) {
        boolean changed = plot.level.setBlock(plot.toGlobal(local), state, flags);
        if (changed && !state.isAir()) plot.include(local);
        return changed;
    }
}
