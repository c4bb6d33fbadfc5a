// Stand-in for Create's RotatedPillarKineticBlock: the axis that neighbouring shafts suggest for a placed block.
package com.simibubi.create.content.kinetics.base;

import java.util.Set;
import java.util.stream.Collectors;

import com.simibubi.create.content.contraptions.bearing.BearingBlock;

import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.world.item.context.BlockPlaceContext;

public final class RotatedPillarKineticBlock {
    private RotatedPillarKineticBlock() {}

    /** The one axis along which neighbours put a shaft toward the placed block, or null when none or several. */
    public static Axis getPreferredAxis(BlockPlaceContext context) {
        Set<Axis> axes = BearingBlock.shaftSides(context).stream().map(Direction::getAxis).collect(Collectors.toSet());
        return axes.size() == 1 ? axes.iterator().next() : null;
    }
}
