// Stand-in for Create's RotatedPillarKineticBlock: the axis that neighbouring shafts suggest for a placed block.
package com.simibubi.create.content.kinetics.base;

import java.util.HashSet;
import java.util.Set;

import com.simibubi.create.content.contraptions.bearing.BearingBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class RotatedPillarKineticBlock {
    private RotatedPillarKineticBlock() {}

    /** The one axis along which neighbours put a shaft toward the placed block, or null when none or several. */
    public static Axis getPreferredAxis(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Set<Axis> axes = new HashSet<>();
        for (Direction side : Direction.values()) {
            BlockState neighbour = level.getBlockState(pos.relative(side));
            if (neighbour.getBlock() instanceof BearingBlock bearing && bearing.hasShaftTowards(neighbour, side.getOpposite())) {
                axes.add(side.getAxis());
            }
        }
        return axes.size() == 1 ? axes.iterator().next() : null;
    }
}
