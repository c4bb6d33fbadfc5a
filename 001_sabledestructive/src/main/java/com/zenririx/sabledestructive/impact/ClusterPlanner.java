/*
 * Chooses the set of blocks that break off together when a block is struck. plan reads the seed
 * block and the sub-level containing it, then sizes the cluster from the seed's break speed, the
 * impact speed, the sub-level's bounding-box volume and config dials. It grows the cluster
 * randomly from the seed within a shallow slab reaching into the struck body along the collider
 * motion, limited in radius across the face. Only blocks in the same sub-level whose break speed
 * is close to the seed's are accepted. Any non-empty result starts with the seed.
 */
package com.zenririx.sabledestructive.impact;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public final class ClusterPlanner {

    private ClusterPlanner() {}

    public static List<BlockPos> plan(ServerLevel level, BlockPos seed, double impactSpeed, RandomSource random) {
        // Motion defaults to +Y here, so the cluster grows into the blocks above the seed.
        return plan(level, seed, impactSpeed, random, 0.0, 1.0, 0.0);
    }

    public static List<BlockPos> plan(ServerLevel level, BlockPos seed, double impactSpeed, RandomSource random,
                                      double kx, double ky, double kz) {
        if (level == null || seed == null) return List.of();
        // Guard: block reads may fail while the level is unloading
        BlockState seedState;
        try {
            seedState = level.getBlockState(seed);
        } catch (Throwable t) {
            return List.of();
        }
        if (seedState == null || seedState.isAir()) return List.of();

        if (!ImpactConfig.clusterDetach) {
            return List.of(seed.immutable());
        }

        SubLevel seedParent;
        try {
            seedParent = Sable.HELPER.getContaining(level, seed);
        } catch (Throwable t) {
            // A failed lookup still yields the seed alone, whereas a missing or removed parent
            // below yields an empty list.
            return List.of(seed.immutable());
        }
        if (seedParent == null || seedParent.isRemoved()) return List.of();

        double parentVolume = estimateVolume(seedParent);
        int targetSize = computeTargetSize(seedState, impactSpeed, parentVolume, random);
        if (targetSize <= 1) return List.of(seed.immutable());

        double seedHardness = BlockToughness.getBreakSpeed(seedState);
        double similarity = Math.max(0.0, ImpactConfig.clusterMaterialSimilarity);
        // Neighbours qualify only if their break speed lies in a band around the seed's, e.g. seed
        // 10 with similarity 0.5 gives 5 to 20. Similarity 0 gives 0 to 200 because the divisor is
        // at least 0.05.
        double minMatch = Double.isInfinite(seedHardness) ? Double.POSITIVE_INFINITY : seedHardness * similarity;
        double maxMatch = Double.isInfinite(seedHardness) ? Double.POSITIVE_INFINITY : seedHardness / Math.max(0.05, similarity);

        // Shell direction = opposite of the collider motion.
        double nx = -kx;
        double ny = -ky;
        double nz = -kz;
        double nlen = Math.sqrt(nx * nx + ny * ny + nz * nz);
        // Near-zero motion falls back to n = (0, 1, 0), which makes growth head downward.
        if (nlen < 1.0E-4) { nx = 0; ny = 1; nz = 0; nlen = 1; }
        nx /= nlen; ny /= nlen; nz /= nlen;

        // e.g. targetSize 9 gives a face radius of 1.8 + 3 × 0.75 = 4.05, while the depth limit is
        // random between 1.45 and 2.6.
        double faceRadius = 1.8 + Math.sqrt(targetSize) * 0.75;
        double depthLimit = 1.45 + random.nextDouble() * 1.15;
        double faceRadiusSq = faceRadius * faceRadius;

        HashSet<Long> visited = new HashSet<>(targetSize * 2);
        ArrayList<BlockPos> chosen = new ArrayList<>(targetSize);
        visited.add(seed.asLong());
        chosen.add(seed.immutable());

        // Attempts are capped at 18 per wanted block plus 64, so the result holds fewer than
        // targetSize blocks when candidates run out.
        int maxAttempts = targetSize * 18 + 64;
        int attempts = 0;
        while (chosen.size() < targetSize && attempts < maxAttempts) {
            attempts++;

            // 65% peel near the growing crater rim, 35% keep scattering more broadly.
            int pick = random.nextFloat() < 0.65f
                    ? chosen.size() - 1 - random.nextInt(Math.min(chosen.size(), 4))
                    : random.nextInt(chosen.size());
            pick = Math.max(0, Math.min(chosen.size() - 1, pick));
            BlockPos cur = chosen.get(pick);
            Direction d = pickPeelDirection(random, nx, ny, nz);
            BlockPos next = cur.relative(d);

            double ox = next.getX() - seed.getX();
            double oy = next.getY() - seed.getY();
            double oz = next.getZ() - seed.getZ();
            // depth measures the offset along the collider motion, positive into the struck body;
            // cells deeper than depthLimit or more than 0.35 outward are rejected.
            double depth = -(ox * nx + oy * ny + oz * nz);
            if (depth > depthLimit || depth < -0.35) continue;

            // Keep the growing chunk on the actual struck patch.
            double along = ox * nx + oy * ny + oz * nz;
            double fx = ox - along * nx;
            double fy = oy - along * ny;
            double fz = oz - along * nz;
            double faceDistSq = fx * fx + fy * fy + fz * fz;
            if (faceDistSq > faceRadiusSq) continue;
            double faceNorm = Math.sqrt(faceDistSq) / Math.max(0.5, faceRadius);
            // The rejection chance grows with distance across the face, reaching 28% at the rim,
            // which roughens the edge.
            if (random.nextFloat() < faceNorm * 0.28f) continue;

            long nextKey = next.asLong();
            // Cells are marked visited only after the geometric and rim checks, so a cell that
            // failed the random rim roll can be tried again. A cell rejected by any later check is
            // never retried.
            if (!visited.add(nextKey)) continue;
            if (!level.hasChunkAt(next)) continue;
            // ~12% per-cell skip -> irregular holes
            if (random.nextFloat() < 0.12f) continue;

            BlockState ns;
            try { ns = level.getBlockState(next); } catch (Throwable t) { continue; }
            if (ns == null || ns.isAir()) continue;
            if (ImpactBlockGate.isUnbreakableByImpact(ns)) continue;

            // Per-neighbor parent re-check
            try {
                SubLevel owner = Sable.HELPER.getContaining(level, next);
                // The identity comparison keeps the cluster inside the seed's own sub-level.
                if (owner != seedParent) continue;
            } catch (Throwable t) {
                continue;
            }

            double v = BlockToughness.getBreakSpeed(ns);
            if (Double.isInfinite(v)) continue;
            if (v < minMatch || v > maxMatch) continue;

            chosen.add(next.immutable());
        }

        return chosen;
    }

    private static Direction pickPeelDirection(RandomSource random, double nx, double ny, double nz) {
        // into follows the collider motion. About 12% of picks step back out and 10% push further
        // in. The rest choose evenly among the four sideways directions.
        Direction into = Direction.getNearest((float) -nx, (float) -ny, (float) -nz);
        Direction out = into.getOpposite();
        float roll = random.nextFloat();
        if (roll < 0.12f) return out;       // spit outward occasionally
        if (roll < 0.22f) return into;      // deeper punch occasionally
        Direction[] sides = new Direction[4];
        int n = 0;
        for (Direction d : Direction.values()) {
            if (d == into || d == out) continue;
            sides[n++] = d;
        }
        return sides[random.nextInt(Math.max(1, n))];
    }

    private static double estimateVolume(SubLevel parent) {
        try {
            BoundingBox3dc aabb = parent.boundingBox();
            // A missing box or any failure gives a fallback volume of 8, and a degenerate box
            // gives at least 1.
            if (aabb == null) return 8.0;
            double sx = Math.max(0.0, aabb.maxX() - aabb.minX());
            double sy = Math.max(0.0, aabb.maxY() - aabb.minY());
            double sz = Math.max(0.0, aabb.maxZ() - aabb.minZ());
            return Math.max(1.0, sx * sy * sz);
        } catch (Throwable t) {
            return 8.0;
        }
    }

    private static int computeTargetSize(BlockState seed, double impactSpeed, double parentVolume, RandomSource random) {
        double v = BlockToughness.getBreakSpeed(seed);
        if (Double.isInfinite(v)) return 1;

        // e.g. break speed 9 gives 2 + 1.6 = 3.6. An impact 10 above the minimum adds 0.25. A
        // volume of 990 at scale 1 gives factor 0.65 + 3 × 0.55 = 2.3. With multiplier 1 and no
        // jitter the result is about 8.9, which rounds to 9.
        double base = 2.0 + 1.6 * Math.log10(v + 1.0);
        if (impactSpeed > ImpactConfig.minBreakSpeed) {
            double over = Math.min(60.0, impactSpeed - ImpactConfig.minBreakSpeed);
            base += over / 40.0;
        }
        double volFactor = 0.65 + ImpactConfig.clusterParentVolumeScale * Math.log10(parentVolume + 10.0) * 0.55;
        volFactor = Math.min(3.0, Math.max(0.8, volFactor));
        base *= volFactor;

        // Configurable size dials.
        base *= Math.max(0.1, ImpactConfig.clusterSizeMultiplier);
        double jitter = ImpactConfig.clusterSizeJitter;
        if (jitter > 0.0) {
            base *= 1.0 + (random.nextDouble() * 2.0 - 1.0) * jitter;
        }

        int size = (int) Math.round(base);
        // The configured maximum is applied after the minimum, so it wins if the two conflict, and
        // 1 is the floor either way.
        size = Math.max(ImpactConfig.clusterMinBlocks, size);
        size = Math.min(ImpactConfig.clusterMaxBlocks, size);
        return Math.max(1, size);
    }
}
