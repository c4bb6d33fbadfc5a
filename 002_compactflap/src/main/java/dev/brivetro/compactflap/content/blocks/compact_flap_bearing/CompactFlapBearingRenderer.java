/*
 * Draws the bearing from three cached partial models: two copies of a shaft half and a centre
 * barrel, all spun about the facing axis by the block entity's interpolated angle. Every part gets
 * the same kinetic spin and the roll from applyAxisRoll, which follows the same orientation flag
 * as the block's redstone sides. Shafts are then aimed with rotateToFace, while vertical barrels
 * use separate top and bottom models in place of that rotation.
 */
package dev.brivetro.compactflap.content.blocks.compact_flap_bearing;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.brivetro.compactflap.index.CompactFlapPartialModels;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

public class CompactFlapBearingRenderer extends KineticBlockEntityRenderer<CompactFlapBearingBlockEntity> {

    public CompactFlapBearingRenderer(final BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(final CompactFlapBearingBlockEntity be, final float partialTicks, final PoseStack ms, final MultiBufferSource bufferSource, final int light,
            final int overlay) {
        final BlockState state = be.getBlockState();
        final Direction facing = state.getValue(CompactFlapBearingBlock.FACING);
        final boolean vertical = facing.getAxis().isVertical();
        final boolean axisAlongFirst = state.getValue(CompactFlapBearingBlock.AXIS_ALONG_FIRST_COORDINATE);

        // The angle is converted from degrees to radians, with one tick subtracted from
        // partialTicks before interpolation.
        final float angle = be.getInterpolatedAngle(partialTicks - 1) / 180 * Mth.PI;
        final SuperByteBuffer shaftA = CachedBuffers.partial(CompactFlapPartialModels.DIRECTIONAL_GEARSHIFT_BARREL_SHAFT, state);
        CompactFlapBearingRenderer.transformShaft(shaftA, be, facing, angle, vertical, axisAlongFirst, light);
        // Only the first copy gets a half turn about Z, so the two identical halves point out of
        // opposite sides.
        shaftA.rotateZCentered(Mth.PI);
        shaftA.renderInto(ms, bufferSource.getBuffer(RenderType.solid()));
        final SuperByteBuffer shaftB = CachedBuffers.partial(CompactFlapPartialModels.DIRECTIONAL_GEARSHIFT_BARREL_SHAFT, state);
        CompactFlapBearingRenderer.transformShaft(shaftB, be, facing, angle, vertical, axisAlongFirst, light);
        shaftB.renderInto(ms, bufferSource.getBuffer(RenderType.solid()));

        final SuperByteBuffer barrel = CachedBuffers.partial(getBarrelModel(facing), state);
        CompactFlapBearingRenderer.transformBarrel(barrel, be, facing, angle, vertical, axisAlongFirst,
                light);
        barrel.renderInto(ms, bufferSource.getBuffer(RenderType.solid()));
    }

    private static PartialModel getBarrelModel(final Direction facing) {
        // Up and down facings get their own barrel models, and every horizontal facing shares one
        // that rotateToFace then orients.
        return switch (facing) {
            case UP -> CompactFlapPartialModels.DIRECTIONAL_GEARSHIFT_CENTER_TOP;
            case DOWN -> CompactFlapPartialModels.DIRECTIONAL_GEARSHIFT_CENTER_BOTTOM;
            default -> CompactFlapPartialModels.DIRECTIONAL_GEARSHIFT_CENTER;
        };
    }

    private static void transformShaft(final SuperByteBuffer buffer, final KineticBlockEntity be, final Direction facing, final float angle, final boolean vertical,
            final boolean axisAlongFirst, final int light) {
        kineticRotationTransform(buffer, be, facing.getAxis(), angle, light);
        buffer.center().rotateToFace(facing).uncenter();
        applyAxisRoll(buffer, facing, vertical, axisAlongFirst);
        if (vertical) {
            // Vertical shafts need an extra quarter turn about Z after rotateToFace and the roll.
            buffer.rotateZCenteredDegrees(90f);
        }
        buffer.light(light);
    }

    private static void transformBarrel(final SuperByteBuffer buffer, final KineticBlockEntity be, final Direction facing, final float angle, final boolean vertical,
            final boolean axisAlongFirst, final int light) {
        kineticRotationTransform(buffer, be, facing.getAxis(), angle, light);
        // Vertical barrels skip rotateToFace because their chosen model already matches the
        // facing.
        if (!vertical) {
            buffer.center().rotateToFace(facing).uncenter();
        }
        applyAxisRoll(buffer, facing, vertical, axisAlongFirst);
        buffer.light(light);
    }
    private static void applyAxisRoll(final SuperByteBuffer buffer, final Direction facing, final boolean vertical, final boolean axisAlongFirst) {
        // True exactly when the block's left input is SOUTH or above or below the block; example:
        // facing NORTH with the flag true gives true here, and getLeftDirection then returns a
        // vertical side.
        final boolean rolled = vertical ? axisAlongFirst : (axisAlongFirst != (facing.getAxis() == Axis.X));
        if (rolled) {
            // The quarter turn is about the facing direction, so the model turns around its own
            // shaft.
            buffer.rotateCentered(Mth.HALF_PI, facing);
        }
    }
}
