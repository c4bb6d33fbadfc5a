package dev.brivetro.compactflap.content.blocks.compact_flap_bearing;

import com.simibubi.create.content.contraptions.bearing.MechanicalBearingBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Bearing that swings its flap to one side while exactly one of its two redstone inputs is
 * powered, and back to neutral otherwise.
 */
public class CompactFlapBearingBlockEntity extends MechanicalBearingBlockEntity {

    /** How far, in degrees, the flap swings from neutral toward a powered side. */
    public static final float SWING_ANGLE = 90f;
    /** Degrees the flap moves toward its target each tick. */
    public static final float SWING_SPEED = 15f;

    private boolean assembleNextTick;
    private float targetAngle;

    public CompactFlapBearingBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state) {
        super(type, pos, state);
    }

    /** Assembly waits for the next tick. */
    public void scheduleAssembly() {
        this.assembleNextTick = true;
    }

    /** Left swings to the negative angle, right to the positive one; both or neither is neutral. */
    public void onRedstoneChanged() {
        final BlockState state = this.getBlockState();
        final boolean left = state.getValue(CompactFlapBearingBlock.LEFT_POWERED);
        final boolean right = state.getValue(CompactFlapBearingBlock.RIGHT_POWERED);
        this.targetAngle = left == right ? 0 : (left ? -SWING_ANGLE : SWING_ANGLE);
    }

    @Override
    public void tick() {
        if (this.assembleNextTick) {
            this.assembleNextTick = false;
            this.assemble();
            // Inputs powered before assembly count at once.
            this.onRedstoneChanged();
        }
        this.prevAngle = this.angle;
        if (this.running) {
            this.angle = Mth.approach(this.angle, this.targetAngle, SWING_SPEED);
        }
    }
}
