// Stand-in for Create's KineticBlockEntity: a rotating part's block entity.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntity extends SmartBlockEntity {
    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Sets the new state on the server, keeping the block entity when the block stays the same. */
    public static void switchToBlockState(Level level, BlockPos pos, BlockState state) {
        if (level.isClientSide) return;
        level.setBlock(pos, state, Block.UPDATE_ALL);
    }
}
