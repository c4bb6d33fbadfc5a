package com.zenririx.sabledestructive.impact;

import com.zenririx.sabledestructive.SableDestructive;
import com.zenririx.sabledestructive.fx.FxBudget;
import com.zenririx.sabledestructive.fx.ServerImpactFx;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Tracks large Sable sub-levels and detects two events:
 * <ol>
 *   <li><b>Falling dust trails</b> — when a mid/large mass is moving downward
 *       fast enough, spawn a little dust curtain behind it.</li>
 *   <li><b>Ground-strike impacts</b> — when downward velocity stops or drops
 *       sharply (the body hit the ground), spawn a one-shot dust burst at the
 *       impact footprint and try to trigger a shockwave.</li>
 * </ol>
 */
public final class FallingDustTracker {

    private FallingDustTracker() {}

    /** Last-seen vertical velocity keyed by sub-level UUID. */
    private static final Map<UUID, Tracked> TRACKED = new ConcurrentHashMap<>();

    /**
     * One scratch vector per thread, overwritten by each getLinearVelocity call to avoid
     * allocating per sub-level.
     */
    private static final ThreadLocal<Vector3d> VEL = ThreadLocal.withInitial(Vector3d::new);

    /** Game tick of the last {@link #onServerTick} run. */
    private static volatile long lastGameTime = Long.MIN_VALUE;

    /** Per-tick sampling of every sub-level in every level. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!ImpactConfig.enabled || !ImpactConfig.fallingDustEnabled) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;

        // Overworld time drives every dimension. If there is no overworld, time stays at 0.
        long gt = server.overworld() != null
            ? server.overworld().getGameTime() : 0L;
        // Called once per tick, before any level spawns effects.
        FxBudget.beginTick(gt);
        lastGameTime = gt;

        for (ServerLevel level : server.getAllLevels()) {
            try {
                tickLevel(level, gt);
            } catch (Throwable t) {
                SableDestructive.LOGGER.debug("[SD] falling dust tick failed: {}", t.toString());
            }
        }

        // Prune stale tracked entries (sub-levels that despawned).
        TRACKED.entrySet().removeIf(e -> e.getValue() == null || gt - e.getValue().lastSeenTick > 40);
    }

    private static void tickLevel(ServerLevel level, long gameTime) {
        ServerSubLevelContainer container;
        try {
            container = SubLevelContainer.getContainer(level);
        } catch (Throwable t) {
            return;
        }
        if (container == null) return;

        Collection<? extends SubLevel> all;
        try {
            all = container.getAllSubLevels();
        } catch (Throwable t) {
            return;
        }
        if (all == null || all.isEmpty()) return;

        SubLevelPhysicsSystem sys;
        try {
            sys = SubLevelPhysicsSystem.get(level);
        } catch (Throwable t) {
            return;
        }
        if (sys == null) return;
        PhysicsPipeline pipeline = sys.getPipeline();
        if (pipeline == null) return;

        Vector3d vel = VEL.get();
        boolean effectsOn = ImpactConfig.effects;

        for (SubLevel sub : all) {
            if (!(sub instanceof ServerSubLevel serverSub)) continue;
            if (serverSub.isRemoved()) continue;

            UUID id;
            try {
                id = serverSub.getUniqueId();
            } catch (Throwable t) {
                continue;
            }
            if (id == null) continue;

            // Gate on size and mass — big structures only.
            BoundingBox3ic pbb;
            try {
                LevelPlot plot = serverSub.getPlot();
                pbb = plot != null ? plot.getBoundingBox() : null;
            } catch (Throwable t) {
                continue;
            }
            if (pbb == null) continue;
            // Bounds are inclusive block coordinates: minX 0, maxX 3 gives a width of 4. Each axis
            // has a floor of 1.
            double sx = Math.max(1.0, pbb.maxX() + 1.0 - pbb.minX());
            double sy = Math.max(1.0, pbb.maxY() + 1.0 - pbb.minY());
            double sz = Math.max(1.0, pbb.maxZ() + 1.0 - pbb.minZ());
            double volume = sx * sy * sz;
            if (volume < ImpactConfig.fallingDustMinVolume) continue;

            double mass;
            try {
                mass = MassLookup.getSubLevelMassKg(serverSub);
            } catch (Throwable t) {
                // Falls back to one unit of mass per block so the mass gate still applies.
                mass = volume; // soft-fallback
            }
            if (mass < ImpactConfig.fallingDustMinMass) continue;

            // Read velocity.
            try {
                pipeline.getLinearVelocity(serverSub, vel);
            } catch (Throwable t) {
                continue;
            }
            if (Double.isNaN(vel.y) || Double.isInfinite(vel.y)) continue;

            Tracked state = TRACKED.computeIfAbsent(id, u -> new Tracked());
            // On first sighting prev equals the current vy and hadHistory is false, so no impact
            // fires on that tick.
            double prevVy = state.initialized ? state.vy : vel.y;
            boolean hadHistory = state.initialized;
            state.vy = vel.y;
            state.lastSeenTick = gameTime;
            state.volume = volume;
            state.mass = mass;
            state.initialized = true;

            double downward = -vel.y; // positive = falling
            // Volume 90 gives log10(100) = 2, so 1.65. Volume 990 gives 2.15, capped to 2.0.
            // Volume 1 gives about 1.17.
            double sizeFactor = Math.min(2.0, 0.65 + Math.log10(volume + 10.0) * 0.5);

            // Sub-level CoM and scale (footprint drives how wide the dust cloud runs).
            double cx, cy, cz;
            try {
                Vector3dc com = serverSub.logicalPose().rotationPoint();
                cx = com.x();
                cy = com.y();
                cz = com.z();
            } catch (Throwable t) {
                // The +1.0 centers on the inclusive block range, and y sits just above the floor.
                cx = (pbb.minX() + pbb.maxX() + 1.0) * 0.5;
                cy = pbb.minY() + 0.15;
                cz = (pbb.minZ() + pbb.maxZ() + 1.0) * 0.5;
            }
            // Half-extent is 35% of the size, clamped to 1.5–12. A width of 10 gives 3.5.
            double halfX = Math.min(12.0, Math.max(1.5, sx * 0.35));
            double halfZ = Math.min(12.0, Math.max(1.5, sz * 0.35));
            // Keeps the emitter near the plot bottom: at most minY + max(0.5, 15% of height).
            cy = Math.min(cy, pbb.minY() + Math.max(0.5, sy * 0.15));

            // stagger is 0–3 from the UUID hash. A trail spawns only on ticks where both this slot
            // and the interval check below hold; both count from the same staggered tick.
            int stagger = id.hashCode() & 3;
            boolean trailSlot = ((gameTime + stagger) & 3L) == 0L;

            // --- Falling dust trail (throttled while fast enough) ----------
            // Gated by a per-sub-level slot and a tick interval so one large
            // mover does not flood particles every tick.
            if (effectsOn && trailSlot
                    && downward >= ImpactConfig.fallingDustTrailSpeed) {
                int interval = Math.max(4, ImpactConfig.fallingDustTrailIntervalTicks);
                if ((gameTime + stagger) % interval == 0L) {
                    int count = Math.max(2, (int) Math.round(
                        ImpactConfig.fallingDustTrailCount * sizeFactor * 0.35));
                    ServerImpactFx.spawnFallingDust(level, id, cx, cy, cz, halfX, halfZ,
                        count, downward, /* impact */ false);
                }
            }

            // --- Impact detection & burst --------------------------------
            if (hadHistory) {
                // Impact signature: downward speed was meaningful, and the
                // body either decelerated "a lot" in one tick or came to
                // rest: vy ~ 0 while prev vy was significantly downward.
                boolean wasFalling = prevVy < -ImpactConfig.fallingDustImpactSpeed;
                // prevVy is negative here. With a factor of 0.5 and prevVy −10, any vy above −5
                // counts as a sharp deceleration.
                boolean decelerated = vel.y > prevVy * ImpactConfig.fallingDustImpactDecel;
                boolean nearlyStopped = Math.abs(vel.y) < ImpactConfig.fallingDustImpactSpeed * 0.3;
                // 12-tick cooldown per sub-level between bursts.
                if (wasFalling && (decelerated || nearlyStopped)
                        && gameTime - state.lastBurstTick > 12) {
                    // Use the larger of the pre-impact descent and the
                    // current downward speed.
                    double impactSpeed = Math.max(downward, -prevVy);
                    state.lastBurstTick = gameTime;
                    if (effectsOn) {
                        int count = Math.max(6, (int) Math.round(
                            ImpactConfig.fallingDustImpactCount * sizeFactor * 0.55));
                        ServerImpactFx.spawnFallingDust(level, id, cx, cy, cz, halfX, halfZ,
                            count, impactSpeed, /* impact */ true);
                    }
                    // Ground shockwave.
                    ShockwaveImpact.tryTrigger(level, serverSub, pbb, mass, volume,
                        impactSpeed, gameTime);
                }
            }
        }
    }

    /** Clears all tracked state, including the shockwave state. */
    public static void clear() {
        TRACKED.clear();
        ShockwaveImpact.clear();
    }

    private static final class Tracked {
        double vy;
        long lastSeenTick;
        /**
         * Starting at MIN_VALUE/4 keeps gameTime − lastBurstTick from overflowing and lets the
         * first impact pass the cooldown.
         */
        long lastBurstTick = Long.MIN_VALUE / 4;
        double volume;
        double mass;
        boolean initialized;
    }
}
