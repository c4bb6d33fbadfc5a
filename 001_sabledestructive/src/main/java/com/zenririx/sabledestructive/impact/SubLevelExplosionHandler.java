/*
 * Applies explosion damage to server sub-levels: when an explosion detonates, every live server
 * sub-level whose world bounding box lies within twice the explosion radius is scanned in its own
 * plot-local coordinates. Each non-air block inside that sphere gets an energy that falls off with
 * squared distance, and BreakResolver decides whether it breaks. The chosen blocks are sorted
 * nearest first and capped by a budget. Each one then rolls an outcome: it is removed without
 * drops behind vanish effects, or it is queued to detach with an outward kick. Failures are caught
 * per sub-level, per block and per outcome, so one bad plot or block never stops the rest.
 */
package com.zenririx.sabledestructive.impact;

import com.zenririx.sabledestructive.SableDestructive;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import java.util.ArrayList;
import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.joml.Vector3d;

/**
 * Routes Minecraft explosions against Sable sub-levels into the breakdown pipeline.
 *
 * <p>This handler runs a bounded block-break pass: only plot-local blocks inside
 * {@code sphere(center, 2 * radius)} are gathered, tested, and capped at
 * {@code maxExplosionBreaks}, nearest first.
 *
 * <p>Block resolution goes through {@link ImpactBlockBreak}/{@link BreakResolver#shouldBreakState},
 * with an equivalent squared speed derived from
 * {@code radius^2 * explosionEnergyMultiplier / (1+d^2) / internalAbsorptionFactor},
 * then {@code 2*energy}.
 */
public final class SubLevelExplosionHandler {

    private SubLevelExplosionHandler() {}

    /**
     * Snapshot of one block that will break; distSq is the sort key, so the nearest blocks survive
     * the budget cut.
     */
    private record BreakTarget(BlockPos pos, BlockState state, double distSq) {}

    /**
     * Event entry point; wraps handle so that no throwable escapes into the explosion that raised
     * the event.
     */
    @SubscribeEvent
    public static void onDetonate(ExplosionEvent.Detonate event) {
        try {
            handle(event);
        } catch (Throwable t) {
            // Safety barrier — the game's explosion pipeline runs this callback.
            SableDestructive.LOGGER.error("[Sable: Destructive] explosion handler threw, swallowing", t);
        }
    }

    private static void handle(ExplosionEvent.Detonate event) {
        if (!ImpactConfig.enabled) return;
        if (!ImpactConfig.handleExplosions) return;

        Level level = event.getLevel();
        if (!(level instanceof ServerLevel serverLevel)) return;

        // If container lookup throws, this level is treated as having no sub-levels.
        ServerSubLevelContainer container;
        try {
            container = SubLevelContainer.getContainer(serverLevel);
        } catch (Throwable t) {
            return;
        }
        if (container == null) return;

        Vec3 centerVec = event.getExplosion().center();
        float power = event.getExplosion().radius();
        // A zero or negative radius does nothing; otherwise the reach is twice the radius, so
        // radius 4 scans out to 8 blocks (reach² 64).
        if (power <= 0.0F) return;
        double reach = power * 2.0;

        Vector3d center = new Vector3d(centerVec.x, centerVec.y, centerVec.z);

        for (SubLevel subLevel : container.getAllSubLevels()) {
            if (subLevel == null || subLevel.isRemoved()) continue;
            if (!(subLevel instanceof ServerSubLevel serverSub)) continue;
            try {
                BoundingBox3dc aabb = subLevel.boundingBox();
                // Cheap rejection using the closest point of the sub-level's world box, before any
                // per-block work is done.
                if (!withinReach(aabb, center, reach * reach)) continue;
                // The explosion counts as internal when its center lies inside the sub-level's
                // world box; energy is then divided by internalAbsorptionFactor instead of 1.
                boolean internal = aabb.contains(center);
                applyToSubLevel(serverLevel, serverSub, center, power, reach, internal);
            } catch (Throwable t) {
                SableDestructive.LOGGER.debug("[Sable: Destructive] skipped unsafe explosion plot: {}",
                        t.toString());
            }
        }
    }

    private static void applyToSubLevel(ServerLevel serverLevel, ServerSubLevel subLevel,
                                        Vector3d centerGlobal, float power, double reach, boolean internal) {
        ServerLevelPlot plot = subLevel.getPlot();
        if (plot == null) return;
        BoundingBox3ic bounds = plot.getBoundingBox();
        if (bounds == null) return;

        Pose3d pose = subLevel.logicalPose();
        // Block positions are plot-local, so the explosion center is moved into the sub-level's
        // frame with the inverse of its logical pose.
        Vector3d localCenterD = pose.transformPositionInverse(
                new Vector3d(centerGlobal.x, centerGlobal.y, centerGlobal.z), new Vector3d());
        // A non-finite local center would give meaningless scan bounds, so the sub-level is
        // skipped.
        if (!Double.isFinite(localCenterD.x) || !Double.isFinite(localCenterD.y) || !Double.isFinite(localCenterD.z)) {
            return;
        }

        // The scan box is the plot bounds intersected with a cube around the local center; for
        // example, local x 10.3 with reach 8 gives floor(2.3)=2 to ceil(18.3)=19 before clamping.
        int minX = Math.max(bounds.minX(), (int) Math.floor(localCenterD.x - reach));
        int minY = Math.max(bounds.minY(), (int) Math.floor(localCenterD.y - reach));
        int minZ = Math.max(bounds.minZ(), (int) Math.floor(localCenterD.z - reach));
        int maxX = Math.min(bounds.maxX(), (int) Math.ceil(localCenterD.x + reach));
        int maxY = Math.min(bounds.maxY(), (int) Math.ceil(localCenterD.y + reach));
        int maxZ = Math.min(bounds.maxZ(), (int) Math.ceil(localCenterD.z + reach));
        // An empty intersection means the sphere misses the plot's blocks entirely.
        if (minX > maxX || minY > maxY || minZ > maxZ) return;

        // Energy grows with the radius squared; radius 4 gives 16 × explosionEnergyMultiplier.
        double totalEnergy = power * power * ImpactConfig.explosionEnergyMultiplier;
        double absorb = internal ? ImpactConfig.internalAbsorptionFactor : 1.0;

        EmbeddedPlotLevelAccessor accessor = plot.getEmbeddedLevelAccessor();
        RandomSource random = serverLevel.getRandom();
        ArrayList<BreakTarget> targets = new ArrayList<>();
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

        for (int y = minY; y <= maxY; y++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    double dx = x + 0.5 - localCenterD.x;
                    double dy = y + 0.5 - localCenterD.y;
                    double dz = z + 0.5 - localCenterD.z;
                    double distSq = dx * dx + dy * dy + dz * dz;
                    // The distance is measured to the block center, so the corners of the scan
                    // cube are dropped and only blocks inside the sphere remain.
                    if (distSq > reach * reach) continue;

                    mutable.set(x, y, z);
                    BlockState state;
                    try {
                        // If one block cannot be read, only that block is skipped.
                        state = accessor.getBlockState(mutable);
                    } catch (Throwable t) {
                        continue;
                    }
                    if (state == null || state.isAir()) continue;

                    // Falloff is 1/(1+d²), so the full energy applies at the center; at d²=3 with
                    // radius 4, energy is 16m/4/absorb = 4m/absorb, and the squared speed is
                    // 8m/absorb (v² = 2E for unit mass).
                    double energyHere = totalEnergy / (1.0 + distSq) / absorb;
                    double equivSpeedSq = 2.0 * energyHere;
                    if (BreakResolver.shouldBreakState(state, 0.0, equivSpeedSq)) {
                        // immutable() is required because mutable is reused on every iteration;
                        // storing it directly would leave every target pointing at the last
                        // position scanned.
                        targets.add(new BreakTarget(mutable.immutable(), state, distSq));
                    }
                }
            }
        }

        if (targets.isEmpty()) return;
        // Ascending distance, so the budget below keeps the blocks closest to the blast.
        targets.sort(Comparator.comparingDouble(BreakTarget::distSq));
        int budget = ImpactConfig.maxExplosionBreaks;
        int processed = 0;
        for (BreakTarget t : targets) {
            // Post-increment means a budget of 3 processes exactly the first three targets, and a
            // budget of 0 or less processes none.
            if (processed++ >= budget) break;
            Outcome outcome = BreakResolver.rollOutcome(random);
            try {
                // A failure on one block does not abort the remaining targets.
                applyOutcome(serverLevel, subLevel, accessor, t.pos, t.state, outcome, centerGlobal);
            } catch (Throwable ex) {
                SableDestructive.LOGGER.debug("[Sable: Destructive] explosion outcome failed: {}",
                        ex.toString());
            }
        }
    }

    private static void applyOutcome(ServerLevel serverLevel, ServerSubLevel subLevel,
                                     EmbeddedPlotLevelAccessor accessor, BlockPos pos,
                                     BlockState state, Outcome outcome, Vector3d explosionCenterGlobal) {
        // VANILLA_DROP and VANISH are handled alike here: effects play and the block is removed
        // with no drops.
        switch (outcome) {
            case VANILLA_DROP:
            case VANISH:
                playVanishWorld(serverLevel, subLevel, pos, state, ImpactConfig.minBreakSpeed);
                ImpactBlockBreak.destroyPlotNoBlockDrop(serverLevel, subLevel, accessor, pos);
                break;
            case DETACH:
                // With detaching disabled, a detach roll degrades to a plain vanish.
                if (!ImpactConfig.allowDetach) {
                    playVanishWorld(serverLevel, subLevel, pos, state, ImpactConfig.minBreakSpeed);
                    ImpactBlockBreak.destroyPlotNoBlockDrop(serverLevel, subLevel, accessor, pos);
                    break;
                }
                try {
                    Pose3d pose = subLevel.logicalPose();
                    // The block center is taken to world space so that the kick direction and
                    // spawn point are both world-relative.
                    Vector3d worldPos = pose.transformPosition(
                            new Vector3d(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5),
                            new Vector3d());
                    // Radial direction from the explosion center to this block: the explosion
                    // blows blocks outward regardless of how the ship is moving.
                    Vector3d radial = worldPos.sub(explosionCenterGlobal, new Vector3d());
                    double len = radial.length();
                    // If the block center coincides with the explosion center, the direction is
                    // undefined, so it defaults to straight up.
                    if (len < 1.0e-4) {
                        radial.set(0.0, 1.0, 0.0);
                    } else {
                        radial.div(len);
                    }
                    // The detach queue is given a storage-space position, not the plot-local one.
                    BlockPos storagePos = plotToStorage(subLevel, pos);
                    boolean queued = UniversalImpactCallback.enqueueExplosionDetach(
                            serverLevel, storagePos, state,
                            radial.x, radial.y, radial.z,
                            ImpactConfig.explosionKickSpeed,
                            worldPos.x, worldPos.y, worldPos.z);
                    // If the queue refuses the block, it is still destroyed in place, so every
                    // processed target ends up removed.
                    if (!queued) {
                        playVanishWorld(serverLevel, subLevel, pos, state, ImpactConfig.minBreakSpeed);
                        ImpactBlockBreak.destroyPlotNoBlockDrop(serverLevel, subLevel, accessor, pos);
                    }
                } catch (Throwable ex) {
                    SableDestructive.LOGGER.debug("[Sable: Destructive] explosion detach skipped: {}",
                            ex.toString());
                    playVanishWorld(serverLevel, subLevel, pos, state, ImpactConfig.minBreakSpeed);
                    ImpactBlockBreak.destroyPlotNoBlockDrop(serverLevel, subLevel, accessor, pos);
                }
                break;
        }
    }

    /**
     * Plays world-anchored vanish FX at the block's current world-space center, falling back
     * to the plot position if the transform fails.
     */
    private static void playVanishWorld(ServerLevel serverLevel, ServerSubLevel subLevel,
                                        BlockPos plotPos, BlockState state, double speed) {
        try {
            Vector3d world = subLevel.logicalPose().transformPosition(
                    new Vector3d(plotPos.getX() + 0.5, plotPos.getY() + 0.5, plotPos.getZ() + 0.5),
                    new Vector3d());
            VanishEffect.playAt(serverLevel, world.x, world.y, world.z, state, speed);
        } catch (Throwable ignored) {
            VanishEffect.play(serverLevel, plotPos, state, speed);
        }
    }

    /**
     * Maps the chunk through the plot's toGlobal and keeps the in-chunk offsets and Y; for
     * example, plot x -3 lies in chunk -1 at offset 13, so storage chunk 50 gives 800+13 = 813.
     */
    private static BlockPos plotToStorage(ServerSubLevel subLevel, BlockPos plotPos) {
        ChunkPos plotChunk = new ChunkPos(plotPos);
        ChunkPos storageChunk = subLevel.getPlot().toGlobal(plotChunk);
        int x = (storageChunk.x << 4) + Math.floorMod(plotPos.getX(), 16);
        int z = (storageChunk.z << 4) + Math.floorMod(plotPos.getZ(), 16);
        return new BlockPos(x, plotPos.getY(), z);
    }

    /** Inlined AABB-to-point squared-distance test. */
    private static boolean withinReach(BoundingBox3dc aabb, Vector3d point, double reachSqr) {
        // A missing box is treated as out of reach.
        if (aabb == null) return false;
        // On each axis the gap is zero when the point lies within the box span, otherwise the
        // distance to the nearer face; for a box from 0 to 10 and x=13 the gap is max(-13, max(0,
        // 3)) = 3.
        double dx = Math.max(aabb.minX() - point.x, Math.max(0.0, point.x - aabb.maxX()));
        double dy = Math.max(aabb.minY() - point.y, Math.max(0.0, point.y - aabb.maxY()));
        double dz = Math.max(aabb.minZ() - point.z, Math.max(0.0, point.z - aabb.maxZ()));
        return (dx * dx + dy * dy + dz * dz) <= reachSqr;
    }
}
