// Stand-in for Sable's BlockSubLevelCollisionCallback: told of each contact between a block and a sub-level block during the physics step.
package dev.ryanhcode.sable.api.physics.callback;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public interface BlockSubLevelCollisionCallback {
    /**
     * hitBlockPos: the block this side of the contact is about; otherHitBlockPos: the block it touched.
     * Positions of sub-level blocks are their storage positions; impactPosition is the contact point in
     * the hit block's space; impactVelocity the closing speed in blocks per second.
     */
    CollisionResult sable$onCollision(BlockPos hitBlockPos, @Nullable BlockPos otherHitBlockPos,
                                      Vector3d impactPosition, double impactVelocity);

    /** What the callback asks of the contact response: NONE leaves it as it is. */
    enum CollisionResult { NONE }
}
