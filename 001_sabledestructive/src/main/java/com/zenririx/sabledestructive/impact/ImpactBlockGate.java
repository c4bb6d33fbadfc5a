package com.zenririx.sabledestructive.impact;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Determines whether a block can be destroyed by Sable Destructive impact damage.
 * <p>
 * Null, air, bedrock and any block with an infinite break speed are treated as
 * unbreakable by impact.
 */
public final class ImpactBlockGate {

    private ImpactBlockGate() {}

    /**
     * Returns true for null, air, bedrock and infinite break speed.
     */
    public static boolean isUnbreakableByImpact(BlockState state) {
        if (state == null || state.isAir() || state.is(Blocks.BEDROCK)) {
            return true;
        }
        try {
            return Double.isInfinite(BlockToughness.getBreakSpeed(state));
        } catch (Throwable ignored) {
            // A failed break-speed lookup counts as breakable.
            return false;
        }
    }
}
