/*
 * Removes an impact-hit block without dropping the block's own item, either directly in the server
 * level or inside a sub-level plot through its accessor. Both paths read the state, skip air and
 * anything the gate marks unbreakable, generate any pending loot-table contents, spill the
 * container at the block's center, set air and, only if that change happened, also clear a snow
 * layer resting directly above. Exceptions at each step are swallowed, so a failing read ends the
 * call quietly and a failing later step leaves the rest to run.
 */
package com.zenririx.sabledestructive.impact;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public final class ImpactBlockBreak {

    private ImpactBlockBreak() {}

    public static void destroyNoBlockDrop(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return;
        }

        // Unloaded chunks are skipped instead of being read through, so an impact never pulls a
        // chunk in just to break a block.
        if (!level.hasChunkAt(pos)) {
            return;
        }

        BlockState state;
        try {
            state = level.getBlockState(pos);
        } catch (Throwable t) {
            return;
        }
        if (state == null || state.isAir() || ImpactBlockGate.isUnbreakableByImpact(state)) {
            return;
        }

        BlockEntity be = null;
        try {
            be = level.getBlockEntity(pos);
        } catch (Throwable ignored) {
        }

        // Loot must be rolled before spilling, otherwise a never-opened loot chest would spill
        // nothing; the order of these two calls matters.
        unpackLootIfNeeded(be);
        spillAndClear(level, pos, be);

        try {
            level.removeBlockEntity(pos);
        } catch (Throwable ignored) {
        }

        try {
            // 18 == UPDATE_CLIENTS | UPDATE_KNOWN_SHAPE.
            if (level.setBlock(pos, Blocks.AIR.defaultBlockState(), 18)) {
                // The snow cover is only cleared when setBlock reports that the block really
                // changed, so a rejected removal leaves snow intact.
                destroySupportedSnowCover(level, pos);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Destroy a block at the given plot-local position while preserving the same impact semantics:
     *  - no normal block item drop
     *  - containers spill their inventory
     *  - supported vanilla snow layers break too
     */
    public static void destroyPlotNoBlockDrop(ServerLevel world, ServerSubLevel sub,
            EmbeddedPlotLevelAccessor accessor, BlockPos plotPos) {
        if (world == null || accessor == null || plotPos == null) {
            return;
        }

        BlockState state;
        try {
            state = accessor.getBlockState(plotPos);
        } catch (Throwable t) {
            return;
        }
        if (state == null || state.isAir() || ImpactBlockGate.isUnbreakableByImpact(state)) {
            return;
        }

        BlockEntity be = null;
        try {
            be = accessor.getBlockEntity(plotPos);
        } catch (Throwable ignored) {
        }

        unpackLootIfNeeded(be);

        // Dropped items are placed at the world-space position of the plot block, so they appear
        // where the moving sub-level is shown rather than at its plot storage coordinates.
        Vec3 worldDrop = plotToWorld(sub, plotPos);
        spillAndClearAt(world, worldDrop, be);

        try {
            // The plot path has no loaded-chunk check; the accessor is trusted to answer for any
            // plot position, and failures are swallowed below.
            if (accessor.setBlock(plotPos, Blocks.AIR.defaultBlockState(), 18)) {
                destroySupportedPlotSnowCover(sub, accessor, plotPos);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void destroySupportedSnowCover(ServerLevel level, BlockPos supportPos) {
        BlockPos coverPos = supportPos.above();
        if (!level.hasChunkAt(coverPos)) {
            return;
        }

        try {
            BlockState cover = level.getBlockState(coverPos);
            if (cover == null || !cover.is(Blocks.SNOW)) {
                return;
            }

            level.setBlock(coverPos, Blocks.AIR.defaultBlockState(), 18);
        } catch (Throwable ignored) {
        }
    }

    private static void destroySupportedPlotSnowCover(ServerSubLevel sub,
            EmbeddedPlotLevelAccessor accessor, BlockPos supportPos) {
        if (sub == null || sub.isRemoved() || sub.getPlot() == null) {
            return;
        }

        BlockPos coverPos = supportPos.above();
        try {
            BoundingBox3ic bounds = sub.getPlot().getBoundingBox();
            if (bounds == null) {
                return;
            }

            // Inclusive bounds test on the plot box: a support block at maxY puts the cover at
            // maxY + 1, which returns here without touching the accessor.
            if (coverPos.getX() < bounds.minX() || coverPos.getX() > bounds.maxX()
                    || coverPos.getY() < bounds.minY() || coverPos.getY() > bounds.maxY()
                    || coverPos.getZ() < bounds.minZ() || coverPos.getZ() > bounds.maxZ()) {
                return;
            }

            BlockState cover = accessor.getBlockState(coverPos);
            if (cover == null || !cover.is(Blocks.SNOW)) {
                return;
            }

            accessor.setBlock(coverPos, Blocks.AIR.defaultBlockState(), 18);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Adds 0.5 per axis to reach the block center, e.g. plot (10, 64, -3) becomes (10.5, 64.5,
     * -2.5) before the logical pose transforms it; a null sub-level or a failing transform returns
     * that untransformed center instead.
     */
    private static Vec3 plotToWorld(ServerSubLevel sub, BlockPos plotPos) {
        try {
            if (sub != null) {
                Pose3d pose = sub.logicalPose();
                Vector3d w = pose.transformPosition(
                        new Vector3d(plotPos.getX() + 0.5, plotPos.getY() + 0.5, plotPos.getZ() + 0.5),
                        new Vector3d());
                return new Vec3(w.x, w.y, w.z);
            }
        } catch (Throwable ignored) {
        }
        return new Vec3(plotPos.getX() + 0.5, plotPos.getY() + 0.5, plotPos.getZ() + 0.5);
    }

    private static void unpackLootIfNeeded(BlockEntity be) {
        if (be == null) {
            return;
        }

        try {
            if (be instanceof RandomizableContainer randomizable) {
                // A null player is passed, so loot is rolled without any player context.
                randomizable.unpackLootTable(null);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void spillAndClear(ServerLevel level, BlockPos pos, BlockEntity be) {
        spillAndClearAt(level, new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), be);
    }

    /**
     * BlockPos.containing floors the point, so the contents drop at the block holding the
     * transformed center; only Container block entities spill. Clearing after the drop leaves
     * nothing for the block's own removal handling to spill a second time.
     */
    private static void spillAndClearAt(ServerLevel level, Vec3 at, BlockEntity be) {
        if (!(be instanceof Container container)) {
            return;
        }

        try {
            Containers.dropContents(level,
                    BlockPos.containing(at.x, at.y, at.z), container);
            container.clearContent();
        } catch (Throwable ignored) {
        }
    }
}
