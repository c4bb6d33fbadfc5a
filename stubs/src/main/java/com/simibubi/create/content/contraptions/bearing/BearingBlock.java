// Stand-in for Create's BearingBlock: a directional kinetic block with FACING, placed facing the player unless a neighbouring shaft suggests a facing.
package com.simibubi.create.content.contraptions.bearing;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public abstract class BearingBlock extends Block implements IWrenchable {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    protected BearingBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
        super.createBlockStateDefinition(builder);
    }

    /** The bearing's shaft comes out of its back. */
    public boolean hasShaftTowards(BlockState state, Direction face) {
        return face == state.getValue(FACING).getOpposite();
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction preferred = getPreferredFacing(context);
        if (preferred == null || context.isSecondaryUseActive()) {
            Direction nearest = context.getNearestLookingDirection();
            return defaultBlockState().setValue(FACING, context.isSecondaryUseActive() ? nearest : nearest.getOpposite());
        }
        return defaultBlockState().setValue(FACING, preferred);
    }

    /** Faces away from the one neighbour whose shaft points at this position, if exactly one does. */
    protected Direction getPreferredFacing(BlockPlaceContext context) {
        List<Direction> sides = shaftSides(context);
        return sides.size() == 1 ? sides.get(0).getOpposite() : null;
    }

    /** The sides of the placed position whose neighbour puts a shaft toward it. */
    public static List<Direction> shaftSides(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        List<Direction> sides = new ArrayList<>();
        for (Direction side : Direction.values()) {
            BlockState n = context.getLevel().getBlockState(pos.relative(side));
            if (n.getBlock() instanceof BearingBlock b && b.hasShaftTowards(n, side.getOpposite())) sides.add(side);
        }
        return sides;
    }
}
