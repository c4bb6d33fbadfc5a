/*
 * Supplies block and subLevel masses in kilograms. Sable's physics helper is tried first, and the
 * authored BlockToughness table is used when that fails; break speed always comes from the table.
 */
package com.zenririx.sabledestructive.impact;

import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyHelper;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Mass provider for blocks and whole subLevels.
 */
public final class MassLookup {

    /** Converts Sable's mass unit to kilograms. */
    private static final double KPG_TO_KG = 1000.0;

    private MassLookup() {}

    public static double getMass(BlockState state) {
        return BlockToughness.getMassKg(state);
    }

    /**
     * Uses Sable's per-position mass when it is positive and finite: a value of 0.5 becomes 500
     * kg. Otherwise, or if the call throws, it uses the table.
     */
    public static double getMass(BlockGetter level, BlockPos pos, BlockState state) {
        if (level != null && pos != null && state != null) {
            try {
                double kpg = PhysicsBlockPropertyHelper.getMass(level, pos, state);
                if (kpg > 0 && !Double.isNaN(kpg) && !Double.isInfinite(kpg)) return kpg * KPG_TO_KG;
            } catch (Throwable ignored) {
                // Fall through to the authored table.
            }
        }
        return BlockToughness.getMassKg(state);
    }

    public static double getBreakSpeed(BlockState state) {
        return BlockToughness.getBreakSpeed(state);
    }

    /**
     * Returns 0.0 instead of throwing for a null or removed subLevel, an unusable mass, or any
     * failure, so callers must treat 0.0 as unknown.
     */
    public static double getSubLevelMassKg(ServerSubLevel subLevel) {
        if (subLevel == null || subLevel.isRemoved()) return 0.0;
        try {
            double kpg = subLevel.getMassTracker().getMass();
            return kpg > 0 && Double.isFinite(kpg) ? kpg * KPG_TO_KG : 0.0;
        } catch (Throwable ignored) {
            return 0.0;
        }
    }
}
