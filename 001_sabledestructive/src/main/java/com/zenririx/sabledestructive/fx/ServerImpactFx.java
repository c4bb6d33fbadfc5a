/*
 * Sends impact effects from the server to nearby players. An impact inside a sub-level is
 * converted to plot-local coordinates and sent as a SubLevelFxPayload to players within 96 blocks
 * of the sub-level's pose. An impact outside any sub-level spawns dust particles directly at world
 * positions. Falling-dust and shockwave effects follow the same pattern. Every spawning path
 * checks ImpactConfig.effects and draws its count from FxBudget first, so the shared per-tick cap
 * bounds the total; a zero grant sends nothing.
 */
package com.zenririx.sabledestructive.fx;

import com.zenririx.sabledestructive.impact.ImpactConfig;
import com.zenririx.sabledestructive.network.SubLevelFxPayload;
import com.zenririx.sabledestructive.network.WorldImpactFxPayload;
import com.zenririx.sabledestructive.registry.ModParticles;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class ServerImpactFx {
    /**
     * Measured in blocks and compared against squared player distances.
     */
    private static final double VIEW_RANGE = 96.0;

    private ServerImpactFx() {}

    /**
     * The block center is used; resolveSubId decides whether it is treated as sub-level local or
     * world space.
     */
    public static void spawn(ServerLevel level, BlockPos pos, BlockState state,
            double impactSpeed, boolean muted) {
        if (pos == null) return;
        spawnAtPlot(level, resolveSubId(level, pos),
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                impactSpeed, muted);
    }

    public static void spawnAt(ServerLevel level, double cx, double cy, double cz,
            double impactSpeed, boolean muted) {
        // Passing a null subId always selects the world-space dust path.
        spawnAtPlot(level, null, cx, cy, cz, impactSpeed, muted);
    }

    public static void spawnAtPlot(ServerLevel level, UUID subId,
            double lx, double ly, double lz, double impactSpeed, boolean muted) {
        if (level == null || !ImpactConfig.effects) return;
        if (subId != null) {
            // If the point cannot be placed inside the plot bounds, normalizeLocal returns null
            // and the effect is dropped.
            Vec3 local = normalizeLocal(level, subId, lx, ly, lz);
            if (local == null) return;
            lx = local.x;
            ly = local.y;
            lz = local.z;

            // Muted impacts use 6. Otherwise the count is 8 plus a fifth of the speed, capped at
            // 16; for example, speed 30 gives 8 + 6 = 14, and the cap is reached at speed 40.
            int count = muted ? 6 : Math.min(16, 8 + (int) (impactSpeed * 0.2));
            // The payload carries the granted count, which may be lower than the count requested.
            count = FxBudget.tryTake(count);
            if (count <= 0) return;

            sendNear(level, subId, new SubLevelFxPayload(
                subId, SubLevelFxPayload.MODE_BREAK,
                lx, ly, lz, 1.0f, 1.0f, (float) impactSpeed, (short) count));
            return;
        }

        // An exhausted budget exits before the random source and particle type are fetched.
        if (!FxBudget.hasRoom()) return;

        RandomSource random = level.getRandom();
        // A speed of 20 gives 5 + 3 = 8, and the cap of 12 is reached at a speed of about 46.7.
        int dust = muted ? 4 : Math.min(12, 5 + (int) (impactSpeed * 0.15));
        dust = FxBudget.tryTake(dust);

        SimpleParticleType type = ModParticles.DUST.get();
        if (type == null) return;

        for (int i = 0; i < dust; i++) {
            // Each particle gets a random horizontal direction, a speed between 0.04 and 0.14, and
            // a fixed upward 0.05.
            double a = random.nextDouble() * Math.PI * 2.0;
            double sp = 0.04 + random.nextDouble() * 0.10;
            sendWorld(level, type, lx, ly, lz, Math.cos(a) * sp, 0.05, Math.sin(a) * sp);
        }
    }

    /**
     * A point already inside the plot bounds is accepted unchanged. Otherwise it is treated as
     * storage space: its chunk is mapped through toLocal, and X/Z are rebuilt from the local chunk
     * origin plus the in-chunk block offset and the fractional part. Y is kept as is. Returns null
     * on any miss or exception.
     */
    private static Vec3 normalizeLocal(ServerLevel level, UUID subId, double x, double y, double z) {
        try {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) return null;

            SubLevel raw = container.getSubLevel(subId);
            if (!(raw instanceof ServerSubLevel sub) || sub.isRemoved() || sub.getPlot() == null) return null;

            BoundingBox3ic bounds = sub.getPlot().getBoundingBox();
            if (bounds == null) return null;

            Vector3d candidate = new Vector3d(x, y, z);
            if (bounds.contains(candidate)) return new Vec3(x, y, z);

            // Convert a storage-space position into plot-local coordinates.
            BlockPos storage = BlockPos.containing(x, y, z);
            ChunkPos localChunk = sub.getPlot().toLocal(new ChunkPos(storage));
            // For example, x = 37.25 in a storage chunk that maps to local chunk 1 gives 16 +
            // floorMod(37, 16) = 5, plus 0.25, which is 21.25.
            double localX = (localChunk.x << 4) + Math.floorMod(storage.getX(), 16) + (x - Math.floor(x));
            double localZ = (localChunk.z << 4) + Math.floorMod(storage.getZ(), 16) + (z - Math.floor(z));

            Vector3d converted = new Vector3d(localX, y, localZ);
            return bounds.contains(converted) ? new Vec3(localX, y, localZ) : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Only the first block of the cluster produces an effect; an empty states list passes a null
     * state.
     */
    public static void playCluster(ServerLevel level, List<BlockPos> cluster,
            List<BlockState> states, double impactSpeed) {
        if (level == null || cluster == null || cluster.isEmpty() || !ImpactConfig.effects) return;
        BlockPos seed = cluster.get(0);
        spawn(level, seed, states.isEmpty() ? null : states.get(0), impactSpeed, false);
    }

    public static void spawnFallingDust(ServerLevel level, UUID subId,
            double cx, double cy, double cz, double halfX, double halfZ,
            int count, double impactSpeed, boolean impactBurst) {
        if (level == null || !ImpactConfig.effects || subId == null || count <= 0) return;
        // Heavy bursts may request up to 36 and ordinary rims up to 16, before the budget trims
        // the count further.
        int cap = impactBurst ? 36 : 16;
        count = FxBudget.tryTake(Math.min(count, cap));
        if (count <= 0) return;

        sendNear(level, subId, new SubLevelFxPayload(
            subId,
            impactBurst ? SubLevelFxPayload.MODE_RIM_HEAVY : SubLevelFxPayload.MODE_RIM,
            cx, cy, cz, (float) halfX, (float) halfZ, (float) impactSpeed, (short) count));
    }

    public static void spawnShockwave(ServerLevel level, double cx, double cy, double cz,
            double radius, double severity, double impactSpeed) {
        if (level == null || !ImpactConfig.effects) return;
        // Checked before spending budget, so impacts far from every player cost nothing.
        if (!FxBudget.playersNearby(level, cx, cy, cz, 160.0)) return;

        // Scale is 0 when epic effects are disabled, yet the floor of 8 is still charged. For
        // example, radius 6, severity 2 and scale 1 cost 18 + 6 + 10 = 34.
        double configuredScale = ImpactConfig.epicImpactFxEnabled ? ImpactConfig.impactFxScale : 0.0;
        int serverCost = Math.max(8, (int) Math.round((18.0 + radius + severity * 5.0) * configuredScale));
        if (FxBudget.tryTake(serverCost) <= 0) return;

        // A shake strength of 0 is sent when camera shake is disabled.
        float camera = ImpactConfig.cameraShakeEnabled ? (float) ImpactConfig.cameraShakeStrength : 0.0f;
        WorldImpactFxPayload payload = new WorldImpactFxPayload(cx, cy, cz,
            (float) radius, (float) severity, (float) impactSpeed,
            (float) configuredScale, camera, level.getRandom().nextLong());
        for (ServerPlayer p : level.players()) {
            if (p == null || p.isSpectator()) continue;
            // Uses the same 160-block radius as the playersNearby gate above.
            if (p.distanceToSqr(cx, cy, cz) > 160.0 * 160.0) continue;
            PacketDistributor.sendToPlayer(p, payload);
        }
    }

    /**
     * Returns null for missing input, no containing sub-level, a removed sub-level, or a failed
     * lookup; spawnAtPlot treats null as world space.
     */
    public static UUID resolveSubId(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return null;
        try {
            SubLevel sub = Sable.HELPER.getContaining(level, pos);
            if (sub == null || sub.isRemoved()) return null;
            return sub.getUniqueId();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * If the sub-level or its pose cannot be read, havePose stays false and the payload goes to
     * every non-spectator player in the level, with no distance filter.
     */
    private static void sendNear(ServerLevel level, UUID subId, CustomPacketPayload payload) {
        try {
            SubLevel s = null;
            try {
                ServerSubLevelContainer c = SubLevelContainer.getContainer(level);
                if (c != null) s = c.getSubLevel(subId);
            } catch (Throwable ignored) {}
            double px = 0.0, py = 0.0, pz = 0.0;
            boolean havePose = false;
            if (s != null) {
                try {
                    Vector3dc p = s.logicalPose().position();
                    px = p.x(); py = p.y(); pz = p.z();
                    havePose = true;
                } catch (Throwable ignored) {}
            }
            for (ServerPlayer p : level.players()) {
                if (p == null || p.isSpectator()) continue;
                if (havePose && p.distanceToSqr(px, py, pz) > VIEW_RANGE * VIEW_RANGE) continue;
                PacketDistributor.sendToPlayer(p, payload);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Sends per player with the force flag set and a count of 0, so dx, dy and dz act as the
     * particle's motion, scaled by a speed of 1.0.
     */
    private static void sendWorld(ServerLevel level, SimpleParticleType type,
            double x, double y, double z, double dx, double dy, double dz) {
        try {
            for (ServerPlayer p : level.players()) {
                if (p == null || p.isSpectator()) continue;
                if (p.distanceToSqr(x, y, z) > VIEW_RANGE * VIEW_RANGE) continue;
                level.sendParticles(p, type, true, x, y, z, 0, dx, dy, dz, 1.0);
            }
        } catch (Throwable ignored) {}
    }
}
