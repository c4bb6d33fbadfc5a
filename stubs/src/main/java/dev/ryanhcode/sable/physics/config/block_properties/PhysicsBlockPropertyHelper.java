// Stand-in for Sable's PhysicsBlockPropertyHelper: the physics mass of a block, one unit (a tonne) per block and none for air.
package dev.ryanhcode.sable.physics.config.block_properties;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public final class PhysicsBlockPropertyHelper {
    private PhysicsBlockPropertyHelper() {}

    public static double getMass(BlockGetter level, BlockPos pos, BlockState state) {
        return state.isAir() ? 0.0 : 1.0;
    }
}
