/*
 * Turns an impact point, given as a block or a plot-space position, into a world-space position
 * for effects. It looks up the sub-level holding the point through three fallbacks. When one is
 * found, the effect is placed just above the floor of that sub-level's world box with random
 * horizontal jitter. Otherwise the block center or the given point is returned unchanged. Every
 * lookup swallows failures and moves on to the next step.
 */
package com.zenririx.sabledestructive.fx;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class ImpactWorldPos {
    private static final ThreadLocal<Vector3d> TMP = ThreadLocal.withInitial(Vector3d::new);

    private ImpactWorldPos() {}

    /**
     * Null inputs return Vec3.ZERO rather than null, so callers always receive a usable vector.
     */
    public static Vec3 of(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return Vec3.ZERO;
        // The block center's X and Z act as plot coordinates for the second lookup if the
        // block-based lookup fails.
        SubLevel sub = resolveSub(level, pos, pos.getX() + 0.5, pos.getZ() + 0.5);
        if (sub != null && !sub.isRemoved()) return nearSub(sub, level.getRandom());
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    public static Vec3 ofPlot(ServerLevel level, BlockPos plotBlockHint, double plotX, double plotY, double plotZ) {
        // Without a level no lookup is possible, so the plot point is returned as is.
        if (level == null) return new Vec3(plotX, plotY, plotZ);

        SubLevel sub = resolveSub(level, plotBlockHint, plotX, plotZ);
        if (sub != null && !sub.isRemoved()) return nearSub(sub, level.getRandom());

        return new Vec3(plotX, plotY, plotZ);
    }

    /**
     * Jitter spans the smaller of 6 blocks and 1.2 times the half extent, centered on the box. For
     * example, halfX 2 gives a span of 2.4, so X lands within 1.2 of the center. Y sits 0.15 above
     * the box floor.
     */
    public static Vec3 nearSub(SubLevel sub, RandomSource random) {
        WorldBox box = worldBox(sub);
        if (box != null) {
            double jx = 0.0;
            double jz = 0.0;
            if (random != null) {
                jx = (random.nextDouble() - 0.5) * Math.min(6.0, box.halfX() * 1.2);
                jz = (random.nextDouble() - 0.5) * Math.min(6.0, box.halfZ() * 1.2);
            }
            return new Vec3(box.centerX() + jx, box.minY + 0.15, box.centerZ() + jz);
        }

        // Reached only when worldBox returns null. Jitter here is up to 1 block either way, and
        // the height is half a block below the pose. If reading the pose also throws, ZERO is
        // returned.
        try {
            Pose3dc pose = sub.logicalPose();
            Vector3dc p = pose.position();
            double jx = random != null ? (random.nextDouble() - 0.5) * 2.0 : 0.0;
            double jz = random != null ? (random.nextDouble() - 0.5) * 2.0 : 0.0;
            return new Vec3(p.x() + jx, p.y() - 0.5, p.z() + jz);
        } catch (Throwable t) {
            return Vec3.ZERO;
        }
    }

    /**
     * World-space bounds of a sub-level.
     *
     * Prefers a box around the pose position sized from the plot bounds (capped at 48 per half extent).
     * Otherwise uses the cached boundingBox() unless its center lies in plot storage, and finally a small
     * box around the pose position.
     */
    public static WorldBox worldBox(SubLevel sub) {
        // A null result makes nearSub fall back to the raw pose position.
        if (sub == null || sub.isRemoved()) return null;

        try {
            Vector3dc posePos = sub.logicalPose().position();
            // Only X and Z are checked for finiteness; a non-finite pose skips straight to the
            // cached box.
            if (posePos != null && Double.isFinite(posePos.x()) && Double.isFinite(posePos.z())) {
                double halfX = 2.0;
                double halfY = 2.0;
                double halfZ = 2.0;

                try {
                    LevelPlot plot = sub.getPlot();
                    BoundingBox3ic pbb = plot != null ? plot.getBoundingBox() : null;
                    if (pbb != null) {
                        // Plot block bounds are inclusive, so adding 1 turns the difference into a
                        // width. For example, minX 0 and maxX 15 give a width of 16 and a half
                        // extent of 8. The floor of 1 keeps the box from collapsing.
                        halfX = Math.max(1.0, (pbb.maxX() + 1.0 - pbb.minX()) * 0.5);
                        halfY = Math.max(1.0, (pbb.maxY() + 1.0 - pbb.minY()) * 0.5);
                        halfZ = Math.max(1.0, (pbb.maxZ() + 1.0 - pbb.minZ()) * 0.5);
                    }
                } catch (Throwable ignored) {
                    // Use small fallback bounds if plot is unavailable.
                }

                // Capping each half extent at 48 keeps a very large plot from producing an
                // oversized world box.
                halfX = Math.min(halfX, 48.0);
                halfY = Math.min(halfY, 48.0);
                halfZ = Math.min(halfZ, 48.0);

                return new WorldBox(
                    posePos.x() - halfX, posePos.y() - halfY, posePos.z() - halfZ,
                    posePos.x() + halfX, posePos.y() + halfY, posePos.z() + halfZ
                );
            }
        } catch (Throwable ignored) {
            // Fall through to cached box.
        }

        BoundingBox3dc cached = null;
        try {
            cached = sub.boundingBox();
        } catch (Throwable ignored) {}

        if (cached != null) {
            // Only the X/Z center is tested, because plot containment is checked in two
            // dimensions.
            double cx = (cached.minX() + cached.maxX()) * 0.5;
            double cz = (cached.minZ() + cached.maxZ()) * 0.5;

            // If cached AABB looks like local plot storage, do not trust it.
            if (!isInsidePlotStorage(sub, cx, cz)) {
                return WorldBox.of(cached);
            }
        }

        return rebuildWorldBoxFromPose(sub);
    }

    /**
     * Last resort: a 4-block cube around the pose. Returns null if the pose cannot be read.
     */
    private static WorldBox rebuildWorldBoxFromPose(SubLevel sub) {
        try {
            Pose3dc pose = sub.logicalPose();
            Vector3dc p = pose.position();
            double half = 2.0;
            return new WorldBox(
                p.x() - half, p.y() - half, p.z() - half,
                p.x() + half, p.y() + half, p.z() + half
            );
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A failed check counts as outside, which means the cached box is used in that case.
     */
    private static boolean isInsidePlotStorage(SubLevel sub, double x, double z) {
        try {
            LevelPlot plot = sub.getPlot();
            return plot != null && plot.contains(x, z);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Tries a block-based containment lookup, then an X/Z lookup, then scans every sub-level for a
     * plot containing the chunk of the hint (or of the plot point when there is no hint). Each
     * step skips removed sub-levels and ignores exceptions. Returns null when all three steps
     * fail.
     */
    private static SubLevel resolveSub(ServerLevel level, BlockPos hint, double plotX, double plotZ) {
        try {
            if (hint != null) {
                SubLevel sub = Sable.HELPER.getContaining(level, hint);
                if (sub != null && !sub.isRemoved()) return sub;
            }
        } catch (Throwable ignored) {}

        try {
            SubLevel sub = Sable.HELPER.getContaining(level, plotX, plotZ);
            if (sub != null && !sub.isRemoved()) return sub;
        } catch (Throwable ignored) {}

        try {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) return null;
            // Y does not affect the chunk, so 0.0 is passed.
            ChunkPos chunk = hint != null ? new ChunkPos(hint) : new ChunkPos(BlockPos.containing(plotX, 0.0, plotZ));
            for (SubLevel sub : container.getAllSubLevels()) {
                if (sub == null || sub.isRemoved()) continue;
                LevelPlot plot = sub.getPlot();
                if (plot != null && plot.contains(chunk)) return sub;
            }
        } catch (Throwable ignored) {}

        return null;
    }

    public static final class WorldBox {
        public final double minX;
        public final double minY;
        public final double minZ;
        public final double maxX;
        public final double maxY;
        public final double maxZ;

        public WorldBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
        }

        public static WorldBox of(BoundingBox3dc bb) {
            return new WorldBox(bb.minX(), bb.minY(), bb.minZ(), bb.maxX(), bb.maxY(), bb.maxZ());
        }

        public double centerX() { return (minX + maxX) * 0.5; }
        public double centerY() { return (minY + maxY) * 0.5; }
        public double centerZ() { return (minZ + maxZ) * 0.5; }
        /**
         * Half extents never drop below 0.5, so nearSub's jitter stays nonzero even for a flat or
         * inverted box.
         */
        public double halfX() { return Math.max(0.5, (maxX - minX) * 0.5); }
        public double halfY() { return Math.max(0.5, (maxY - minY) * 0.5); }
        public double halfZ() { return Math.max(0.5, (maxZ - minZ) * 0.5); }

        /**
         * pad widens every side by the same amount, and the bounds are inclusive.
         */
        public boolean contains(double x, double y, double z, double pad) {
            return x >= minX - pad && x <= maxX + pad
                && y >= minY - pad && y <= maxY + pad
                && z >= minZ - pad && z <= maxZ + pad;
        }
    }
}
