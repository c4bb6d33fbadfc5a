// Stand-in for Sable's mass tracker: the mass of a sub-level, summed over its blocks.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyHelper;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.core.BlockPos;

public class MassTracker {
    private final LevelPlot plot;

    MassTracker(LevelPlot plot) {
        this.plot = plot;
    }

    public double getMass() {
        EmbeddedPlotLevelAccessor accessor = plot.getEmbeddedLevelAccessor();
        double mass = 0.0;
        for (BlockPos local : plot.blockPositions()) {
            mass += PhysicsBlockPropertyHelper.getMass(accessor, local, accessor.getBlockState(local));
        }
        return mass;
    }
}
