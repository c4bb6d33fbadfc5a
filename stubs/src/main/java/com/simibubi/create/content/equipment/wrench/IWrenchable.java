// Stand-in for Create's IWrenchable: a block the wrench turns.
package com.simibubi.create.content.equipment.wrench;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface IWrenchable {
    SoundEvent WRENCH_ROTATE = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("create", "wrench_rotate"));

    default InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockState rotated = getRotatedBlockState(state, context.getClickedFace());
        if (!rotated.canSurvive(level, context.getClickedPos())) return InteractionResult.PASS;
        KineticBlockEntity.switchToBlockState(level, context.getClickedPos(), updateAfterWrenched(rotated, context));
        if (level.getBlockState(context.getClickedPos()) != state) playRotateSound(level, context.getClickedPos());
        return InteractionResult.SUCCESS;
    }

    /**
     * Returns the state unchanged, where Create's default turns the block's facing or axis
     * property about the clicked face.
     */
    default BlockState getRotatedBlockState(BlockState originalState, Direction targetedFace) {
        return originalState;
    }

    default BlockState updateAfterWrenched(BlockState newState, UseOnContext context) {
        return newState;
    }

    static void playRotateSound(Level level, BlockPos pos) {
        level.playSound(null, pos, WRENCH_ROTATE, SoundSource.BLOCKS, 1f, 1f);
    }
}
