// Stand-in for Create's MechanicalBearingBlockEntity: a bearing that assembles a contraption and turns it; here assembling sets the running state and the angle.
package com.simibubi.create.content.contraptions.bearing;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class MechanicalBearingBlockEntity extends KineticBlockEntity {
    protected boolean running;
    protected float angle;
    protected float prevAngle;

    public MechanicalBearingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean isRunning() { return running; }

    public void assemble() {
        running = true;
        angle = 0;
        prevAngle = 0;
    }

    public void disassemble() {
        running = false;
        angle = 0;
        prevAngle = 0;
    }

    /** The angle in degrees between the last two ticks. */
    public float getInterpolatedAngle(float partialTicks) {
        return Mth.lerp(Mth.clamp(partialTicks, 0f, 1f), prevAngle, angle);
    }
}
