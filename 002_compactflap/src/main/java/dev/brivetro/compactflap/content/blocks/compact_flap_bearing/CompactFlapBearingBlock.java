/*
 * Defines a bearing block whose state adds an orientation flag and two redstone input flags, and
 * forwards player and redstone events to its block entity. Placement picks the flag from a usable
 * neighbouring axis or from the player's look direction, then reads power from the side given by
 * getLeftDirection and from its opposite. Neighbour changes and wrench rotations both recompute
 * those flags through getPoweredState and then call the block entity's onRedstoneChanged. On the
 * server, an empty-handed click disassembles a running contraption or else schedules assembly.
 */
package dev.brivetro.compactflap.content.blocks.compact_flap_bearing;

import com.simibubi.create.content.contraptions.bearing.BearingBlock;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import dev.brivetro.compactflap.index.CompactFlapBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class CompactFlapBearingBlock extends BearingBlock implements IBE<CompactFlapBearingBlockEntity> {

    /**
     * Selects which of the two perpendicular orientations the block uses; getLeftDirection and the
     * renderer's roll both read it, and wrenching a face on the shaft axis toggles it.
     */
    public static final BooleanProperty AXIS_ALONG_FIRST_COORDINATE = BooleanProperty.create("axis_along_first");
    /**
     * Cached power of the side from getLeftDirection; neighborChanged compares it with a fresh
     * reading so it can skip updates where nothing changed.
     */
    public static final BooleanProperty LEFT_POWERED = BooleanProperty.create("left_powered");
    public static final BooleanProperty RIGHT_POWERED = BooleanProperty.create("right_powered");

    public CompactFlapBearingBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // All three flags start false, and getStateForPlacement fills in real values when the
        // block is placed.
        this.registerDefaultState(this.defaultBlockState()
                .setValue(AXIS_ALONG_FIRST_COORDINATE, false)
                .setValue(LEFT_POWERED, false)
                .setValue(RIGHT_POWERED, false));
    }

    @Override
    protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos pos,
            final Player player, final InteractionHand hand, final BlockHitResult hitResult) {
        // Refuse interactions for players who cannot build
        if (!player.mayBuild()) {
            return ItemInteractionResult.FAIL;
        }

        // Sneaking clicks are refused before the held item is checked, so they never toggle
        // assembly.
        if (player.isShiftKeyDown()) {
            return ItemInteractionResult.FAIL;
        }

        // Held items fall through to default interaction, so only an empty hand reaches the toggle
        // below.
        if (!stack.isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        // Empty hand toggles the contraption between assembled and disassembled
        if (!level.isClientSide) {
            this.withBlockEntityDo(level, pos, be -> {
                if(be.isRunning()) {
                    be.disassemble();
                    return;
                }
                be.scheduleAssembly();

            });
        }

        // SUCCESS is returned on both sides, although only the server changes the contraption.
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(AXIS_ALONG_FIRST_COORDINATE, LEFT_POWERED, RIGHT_POWERED);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(final BlockPlaceContext context) {
        // The preferred axis comes from the surroundings and may be null; it only replaces the
        // player-based choice when it differs from the shaft axis, because the shaft axis cannot
        // serve as the perpendicular orientation.
        final Axis preferred = RotatedPillarKineticBlock.getPreferredAxis(context);
        BlockState state = super.getStateForPlacement(context);

        // A refusal from the parent placement logic is passed on as null.
        if (state == null) {
            return null;
        }
        final Axis shaftAxis = state.getValue(FACING).getAxis();

        // A player looking east or west sets the flag true, and one looking north or south sets it
        // false.
        boolean axisAlongFirst = context.getHorizontalDirection().getAxis() == Axis.X;
        if (preferred != null && preferred != shaftAxis) {
            axisAlongFirst = preferred == Axis.X;
        }

        state = state.setValue(AXIS_ALONG_FIRST_COORDINATE, axisAlongFirst);
        return this.getPoweredState(context.getLevel(), state, context.getClickedPos());
    }

    @Override
    public void neighborChanged(final BlockState state, final Level level, final BlockPos pos, final Block block, final BlockPos fromPos, final boolean isMoving) {
        if (level.isClientSide) {
            return;
        }

        final BlockState newState = this.getPoweredState(level, state, pos);

        // Only a real change in either flag writes the state and notifies the block entity.
        if (state.getValue(LEFT_POWERED) == newState.getValue(LEFT_POWERED) && state.getValue(RIGHT_POWERED) == newState.getValue(RIGHT_POWERED)) {
            return;
        }
        // UPDATE_CLIENTS alone syncs the new flags to clients without sending further neighbour
        // updates.
        level.setBlock(pos, newState, Block.UPDATE_CLIENTS);
        this.withBlockEntityDo(level, pos, CompactFlapBearingBlockEntity::onRedstoneChanged);
    }

    public BlockState getPoweredState(final Level level, final BlockState state, final BlockPos pos) {
        final Direction left = this.getLeftDirection(state);
        final Direction right = this.getRightDirection(state);

        // Any signal level above zero counts as powered.
        final boolean leftPowered = level.getSignal(pos.relative(left), left) > 0;
        final boolean rightPowered = level.getSignal(pos.relative(right), right) > 0;

        return state.setValue(LEFT_POWERED, leftPowered).setValue(RIGHT_POWERED, rightPowered);
    }

    /**
     * Returns the side used as the left redstone input, derived from the facing and the axis orientation.
     */
    public Direction getLeftDirection(BlockState state) {
        final Direction facing = state.getValue(FACING);
        final boolean axisAlongFirst = state.getValue(AXIS_ALONG_FIRST_COORDINATE);

        // Vertical facings ignore their sign: the flag picks SOUTH or WEST, which makes the right
        // input NORTH or EAST.
        if (facing.getAxis().isVertical()) {
            return axisAlongFirst ? Direction.SOUTH : Direction.WEST;
        }

        final Direction horizontalLeft = facing.getCounterClockWise();
        // Example: facing NORTH with the flag false gives true here, so the left input is WEST and
        // the right input is EAST.
        final boolean horizontalInputPair = axisAlongFirst == (facing.getAxis() == Axis.X);
        if (horizontalInputPair) {
            return horizontalLeft;
        }
        // Otherwise the horizontal side is given a quarter turn about the facing axis, so the
        // inputs lie above and below the block.
        return horizontalLeft.getClockWise(facing.getAxis());
    }

    public Direction getRightDirection(BlockState state) {
        // The two inputs are always opposite sides of the block.
        return this.getLeftDirection(state).getOpposite();
    }

    @Override
    public BlockState getRotatedBlockState(BlockState originalState, Direction targetedFace) {
        // Wrenching a face on the shaft axis keeps the facing and only swaps the orientation flag.
        if (originalState.getValue(FACING).getAxis().equals(targetedFace.getAxis())) {
            return originalState.cycle(AXIS_ALONG_FIRST_COORDINATE);
        }
        BlockState newState = originalState;
        do {
            newState = newState.setValue(FACING, newState.getValue(FACING).getClockWise(targetedFace.getAxis()));
            // A turn about Y moves the facing between X and Z, so the flag is toggled as well;
            // NORTH with false becomes an X facing with true, which keeps the same kind of input
            // pair in getLeftDirection.
            if (targetedFace.getAxis() == Axis.Y) {
                newState = newState.cycle(AXIS_ALONG_FIRST_COORDINATE);
            }
        } while (newState.getValue(FACING).getAxis().equals(targetedFace.getAxis()));
        return newState;
    }

    @Override
    public BlockState updateAfterWrenched(BlockState newState, UseOnContext context) {
        // The input sides may have moved, so the power flags are recomputed before the parent's
        // handling.
        return super.updateAfterWrenched(this.getPoweredState(context.getLevel(), newState, context.getClickedPos()), context);
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
            Level level = context.getLevel();
            BlockPos pos = context.getClickedPos();
            BlockState rotated = this.getRotatedBlockState(state, context.getClickedFace());
            // If the rotated state cannot survive here, the block stays unchanged.
            if (!rotated.canSurvive(level, pos)) {
                return InteractionResult.PASS;
            }
            KineticBlockEntity.switchToBlockState(level, pos, this.updateAfterWrenched(rotated, context));
            // The sound plays only when the stored state now differs from the original.
            if (level.getBlockState(pos) != state) {
                IWrenchable.playRotateSound(level, pos);
            }
            if (!level.isClientSide) {
                // Server-side notification lets the block entity react to inputs that may now be
                // on different sides.
                this.withBlockEntityDo(level, pos, CompactFlapBearingBlockEntity::onRedstoneChanged);
            }
            return InteractionResult.SUCCESS;
        }

    @Override
    public Class<CompactFlapBearingBlockEntity> getBlockEntityClass() {
        return CompactFlapBearingBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CompactFlapBearingBlockEntity> getBlockEntityType() {
        return CompactFlapBlockEntityTypes.COMPACT_FLAP_BEARING.get();
    }

}
