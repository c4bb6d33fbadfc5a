/*
 * Advances a debris particle by one velocity step in sub-level-local space and corrects it against
 * the sub-level's blocks. resolve first probes the block under the moved particle's lower edge for
 * a floor landing, then checks whether the moved point sits inside a solid block and undoes
 * movement axis by axis. Both helpers read block states and collision shapes from the plot's
 * embedded level accessor. Nothing is stored between calls.
 */
package com.zenririx.sabledestructive.client;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Lightweight sub-level-local axis collision for debris particles.
 */
public final class SubLevelParticleCollision {

    private SubLevelParticleCollision() {}

    /**
     * New local position and velocity after one step, and whether the particle came to rest on a
     * floor.
     */
    public record Result(
            double x,
            double y,
            double z,
            double vx,
            double vy,
            double vz,
            boolean grounded) {}

    public static Result resolve(ClientSubLevel subLevel,
                                 double x, double y, double z,
                                 double vx, double vy, double vz,
                                 double radius, double bounce) {
        // With no live sub-level the particle keeps its position, loses all velocity and is
        // reported as grounded.
        if (subLevel == null || subLevel.isRemoved()) {
            return new Result(x, y, z, 0.0, 0.0, 0.0, true);
        }

        try {
            EmbeddedPlotLevelAccessor level = subLevel.getPlot().getEmbeddedLevelAccessor();
            double nx = x + vx;
            double ny = y + vy;
            double nz = z + vz;

            // The floor is sampled at the bottom of the particle's radius, not at its centre.
            Surface floor = surfaceAt(level, nx, ny - radius, nz);
            // Example: floor top 1.0, radius 0.1, y 1.2, vy -0.3 gives ny 0.9, bottom 0.8 ≤ 1.0
            // and 1.3 ≥ 0.95, so it lands at y 1.101 with vy 0.3 × bounce.
            boolean crossedFloor = floor.solid
                    && vy <= 0.0
                    && ny - radius <= floor.top
                    && y + radius >= floor.top - 0.05;
            if (crossedFloor) {
                // The 0.001 offset keeps the bottom just above the surface.
                ny = floor.top + radius + 0.001;
                vy = Math.abs(vy) * bounce;
                // Landing also damps horizontal speed to 68% per contact.
                vx *= 0.68;
                vz *= 0.68;
                return new Result(nx, ny, nz, vx, vy, vz, true);
            }

            // Undoing x alone is tried first, then z only if the point is still inside; y is never
            // undone by itself. If the point is still inside, the whole step is reverted and
            // vertical speed may only bounce upward.
            if (insideSolid(level, nx, ny, nz)) {
                if (!insideSolid(level, x, ny, nz)) {
                    nx = x;
                    vx = -vx * bounce;
                }
                if (insideSolid(level, nx, ny, nz) && !insideSolid(level, nx, ny, z)) {
                    nz = z;
                    vz = -vz * bounce;
                }
                if (insideSolid(level, nx, ny, nz)) {
                    nx = x;
                    ny = y;
                    nz = z;
                    vx *= -bounce;
                    // Downward speed is zeroed here rather than reflected.
                    vy = Math.max(0.0, vy) * bounce;
                    vz *= -bounce;
                }
            }

            return new Result(nx, ny, nz, vx, vy, vz, false);
        } catch (Throwable ignored) {
            // Any failure during lookup falls back to an unobstructed step.
            return new Result(x + vx, y + vy, z + vz, vx, vy, vz, false);
        }
    }

    private static boolean insideSolid(EmbeddedPlotLevelAccessor level, double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        VoxelShape shape = state.getCollisionShape(level, pos);
        if (shape.isEmpty()) return false;
        double lx = x - pos.getX();
        double ly = y - pos.getY();
        double lz = z - pos.getZ();
        // Only the shape's bounding box is tested, so a point in the open part of a partial block
        // still counts as inside.
        return shape.bounds().contains(lx, ly, lz);
    }

    private static Surface surfaceAt(EmbeddedPlotLevelAccessor level, double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return Surface.EMPTY;
        VoxelShape shape = state.getCollisionShape(level, pos);
        if (shape.isEmpty()) return Surface.EMPTY;
        // The top is the block's y plus the shape's highest point, e.g. 4.5 for a half-height
        // shape at y 4.
        return new Surface(true, pos.getY() + shape.max(Direction.Axis.Y));
    }

    private record Surface(boolean solid, double top) {
        private static final Surface EMPTY = new Surface(false, 0.0);
    }
}
